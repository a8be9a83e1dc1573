// Stand-in for the host's Eclipse GUI helpers: a wizard dialog whose pages scroll when they are larger than the dialog
package com.valtano.gui.eclipse;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class ScrollingWizardDialog extends WizardDialog {

    public ScrollingWizardDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    /**
     * Fits the dialog to the page just shown; a dialog that keeps its size overrides it.
     */
    protected void updateSizeForPage(IWizardPage page) {
        updateSize(page);
    }

    @Override
    public void showPage(IWizardPage page) {
        super.showPage(page);
        updateSizeForPage(page);
    }
}
