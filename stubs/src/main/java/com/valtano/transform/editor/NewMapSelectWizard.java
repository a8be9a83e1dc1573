// Stand-in for the host's core editor: the wizard that creates a map
package com.valtano.transform.editor;

import com.valtano.transform.map.MapNode;

public class NewMapSelectWizard extends NewMainNodeWizard {

    public NewMapSelectWizard() {
        super(MapNode.TYPE);
    }

    public static void runWizard() {
        run(new NewMapSelectWizard());
    }
}
