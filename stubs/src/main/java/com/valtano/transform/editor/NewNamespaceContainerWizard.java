// Stand-in for the host's core editor: the wizard that creates a namespace folder
package com.valtano.transform.editor;

public class NewNamespaceContainerWizard extends NewMainNodeWizard {

    public NewNamespaceContainerWizard() {
        super(-1);
    }

    public static void runWizard() {
        run(new NewNamespaceContainerWizard());
    }
}
