// Stand-in for the host's core editor: the wizard that creates a structure
package com.valtano.transform.editor;

import com.valtano.transform.struct.StructNode;

public class NewStructSelectWizard extends NewMainNodeWizard {

    public NewStructSelectWizard() {
        super(StructNode.TYPE);
    }

    public static void runWizard() {
        run(new NewStructSelectWizard());
    }
}
