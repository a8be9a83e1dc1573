/*
 * A one-field wizard page that checks the typed name with the workspace on every edit and is
 * complete only while the name is valid.
 */
package org.talend.transform.views.wizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.views.Messages;

/**
 * The page of the new file wizard: the name of the file, complete when the workspace accepts it as a
 * file name.
 */
public class FileWizardPage extends WizardPage {

    private Text nameText;

    public FileWizardPage() {
        super("WizardPage"); //$NON-NLS-1$
        setTitle("New File"); //$NON-NLS-1$
        setDescription(Messages.FileWizardPage_description);
    }

    @Override
    public void createControl(final Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout(2, false));
        new Label(container, SWT.NONE).setText("Name"); //$NON-NLS-1$
        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every keystroke checks the name again, so the error message and the page's completion
        // follow the text.
        nameText.addModifyListener(e -> checkName());
        setControl(container);
        // The page starts incomplete, because no modify event has run yet for the empty field.
        setPageComplete(false);
    }

    private void checkName() {
        // The workspace checks the text as a file name, so a name that it rejects for a file
        // blocks the page.
        IStatus status = ResourcesPlugin.getWorkspace().validateName(getName(), IResource.FILE);
        setErrorMessage(status.isOK() ? null : status.getMessage());
        setPageComplete(status.isOK());
    }

    /**
     * Returns the typed text instead of the page name; it must be called only after createControl
     * has made the field.
     */
    public String getName() {
        return nameText.getText();
    }
}
