/*
 * Single-field page that lets the user type a new name and checks it on every edit. Each change
 * recomputes one status: an empty name, a name that does not start with a letter or holds anything
 * but letters, digits and underscores, and a name the owning RenameWizard rejects are errors,
 * while the unchanged default name is accepted. That status sets both the page message and page
 * completion, so Finish is enabled only for an accepted name. The page must belong to a
 * RenameWizard, since validation casts the wizard to that type.
 */
package org.talend.transform.views.wizard;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.views.Messages;

public class RenameWizardPage extends WizardPage {

    /**
     * Shown as the normal message whenever the name is accepted.
     */
    private static final String DESC = Messages.RenameWizardPage_description;

    private Text nameText;

    /**
     * The only status the page tracks; it starts as OK before any text is entered.
     */
    private IStatus nameStatus;

    private final String defaultLabel;

    public RenameWizardPage(final String defaultLabel) {
        super("WizardPage"); //$NON-NLS-1$
        this.defaultLabel = defaultLabel;
        setTitle(Messages.RenameWizardPage_title);
        // With no default label the description appears at once; otherwise it appears after the
        // default name is set and passes validation.
        if (defaultLabel == null) {
            setDescription(DESC);
        } else {
            setDescription(""); //$NON-NLS-1$
        }
        nameStatus = createOkStatus();
    }

    @Override
    public void createControl(final Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(2, false);
        container.setLayout(layout);
        Label nameLab = new Label(container, SWT.NONE);
        nameLab.setText(Messages.RenameWizardPage_lbl);

        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        setControl(container);
        // Listeners are attached before the default is filled in, so setting the default text
        // fires the modify listener and validates once; the page stays incomplete until a check
        // passes.
        addListeners();
        setPageComplete(false);
        setDefaultValues();
    }

    private void setDefaultValues() {
        if (defaultLabel != null) {
            setName(defaultLabel);
        }
    }

    private void addListeners() {
        nameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                checkFieldsValue();
            }
        });
    }

    protected void checkFieldsValue() {
        if (nameText.getText().length() == 0) {
            nameStatus = new Status(IStatus.ERROR, "org.talend.core.repository", IStatus.OK, //$NON-NLS-1$
                    org.talend.core.repository.i18n.Messages.getString("NewFolderWizard.nameEmpty"), null); //$NON-NLS-1$
        } else if (!Pattern.matches("^[a-zA-Z]+[a-zA-Z0-9\\_]*$", nameText.getText())) { //$NON-NLS-1$
            nameStatus = new Status(IStatus.ERROR, "org.talend.core.repository", IStatus.OK, //$NON-NLS-1$
                    org.talend.core.repository.i18n.Messages.getString("NewFolderWizard.nameIncorrect"), null); //$NON-NLS-1$
        } else if ((defaultLabel != null && defaultLabel.equals(nameText.getText()))
                || ((RenameWizard) getWizard()).isValid(nameText.getText())) {
            nameStatus = createOkStatus();
        } else {
            nameStatus = new Status(IStatus.ERROR, "org.talend.core.repository", IStatus.OK, //$NON-NLS-1$
                    org.talend.core.repository.i18n.Messages.getString(
                    "NewFolderWizard.nameInvalid", new Object[] { nameText.getText() }), null); //$NON-NLS-1$
        }
        updatePageStatus();
    }

    private void updatePageStatus() {
        setMessage(findMostSevere());
        // Only an error status blocks completion; an OK status enables Finish.
        setPageComplete(findMostSevere().getSeverity() != IStatus.ERROR);
    }

    private IStatus findMostSevere() {

        return nameStatus;
    }

    private void setMessage(final IStatus status) {
        // This private overload takes a status; the string calls inside it go to the inherited
        // setMessage.
        if (IStatus.ERROR == status.getSeverity()) {
            setErrorMessage(status.getMessage());
            setMessage(""); //$NON-NLS-1$
        } else {
            setMessage(DESC);
            setErrorMessage(null);
        }
    }

    public String getName() {
        return nameText.getText();
    }

    public void setName(final String name) {
        nameText.setText(name);
    }

    /**
     * The message is blank, so for an OK status setMessage shows DESC rather than the status text.
     */
    private static IStatus createOkStatus() {
        return new Status(IStatus.OK, "org.talend.core.repository", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
