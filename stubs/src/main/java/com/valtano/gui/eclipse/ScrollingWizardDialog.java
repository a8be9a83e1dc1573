// Stand-in for the host's Eclipse GUI helpers: a wizard dialog whose pages scroll when they are larger than the dialog
package com.valtano.gui.eclipse;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ScrollingWizardDialog extends WizardDialog {

    public ScrollingWizardDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }
}
