// Stand-in for the host's core editor: the page choosing how a structure is made (existing, new, imported)
package com.valtano.transform.editor;

import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StructSelectWizardPage extends WizardSelectionPage {

    public StructSelectWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        setControl(new Composite(parent, SWT.NONE));
    }
}
