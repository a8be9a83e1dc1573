// Stand-in for the host studio's FolderWizardPage (org.talend.core.repository.ui.wizard.folder): the name of a new
// or renamed repository folder.
package org.talend.core.repository.ui.wizard.folder;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.core.repository.i18n.Messages;

/**
 * getName returns the typed folder name, not the page name that JFace's WizardPage.getName
 * returns, so Wizard.getPage with "FolderWizardPage" does not find this page.
 */
public class FolderWizardPage extends WizardPage {

    private final String defaultLabel;

    private Text nameText;

    public FolderWizardPage(String defaultLabel) {
        super("FolderWizardPage"); //$NON-NLS-1$
        this.defaultLabel = defaultLabel;
        setTitle(Messages.getString("NewFolderWizard.title")); //$NON-NLS-1$
        setDescription(Messages.getString("NewFolderWizard.description")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        new Label(container, SWT.NONE).setText(Messages.getString("NewFolderWizard.name")); //$NON-NLS-1$
        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.setText(defaultLabel == null ? "" : defaultLabel); //$NON-NLS-1$
        nameText.addModifyListener(e -> validate());
        setControl(container);
        validate();
    }

    private void validate() {
        String name = getName();
        String error = null;
        if (name.isEmpty()) {
            error = Messages.getString("NewFolderWizard.nameEmpty"); //$NON-NLS-1$
        } else if (!name.matches("[\\w\\- ]+")) { //$NON-NLS-1$
            error = Messages.getString("NewFolderWizard.nameIncorrect"); //$NON-NLS-1$
        }
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    /** The folder name typed. */
    @Override
    public String getName() {
        return nameText == null ? (defaultLabel == null ? "" : defaultLabel) : nameText.getText().trim(); //$NON-NLS-1$
    }
}
