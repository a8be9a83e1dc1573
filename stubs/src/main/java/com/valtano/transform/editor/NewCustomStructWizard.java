// Stand-in for the host's core editor: the wizard that creates a structure of a kind given by a plug-in
package com.valtano.transform.editor;

import org.eclipse.jface.wizard.Wizard;

public class NewCustomStructWizard extends Wizard {

    @Override
    public boolean performFinish() {
        return true;
    }
}
