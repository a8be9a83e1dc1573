// Stand-in for the host's core editor: the wizard that creates an empty structure
package com.valtano.transform.editor;

import org.eclipse.jface.wizard.Wizard;

public class NewStructWizard extends Wizard {

    @Override
    public boolean performFinish() {
        return true;
    }
}
