// Stand-in for the host's core editor: lets the user choose a sample document of the workspace for a reference
package com.valtano.transform.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.doc.DocRefNode;

public class DocRefSelectionSupport {

    private final Editor _editor;

    public DocRefSelectionSupport(Editor editor, Shell shell) {
        _editor = editor;
    }

    /**
     * The file chosen, added to the reference; null when none is chosen.
     */
    public IFile populateDocRef(DocRefNode docRef, BaseMainNode mainNode, Object context, int direction,
            boolean select, int max) {
        ResourceSelectionDialog dialog = new ResourceSelectionDialog(_editor.getShell(),
                ResourcesPlugin.getWorkspace().getRoot(), "Select a sample document");
        if (dialog.open() != Window.OK || dialog.getResult() == null || dialog.getResult().length == 0
                || !(dialog.getResult()[0] instanceof IFile)) {
            return null;
        }
        IFile file = (IFile) dialog.getResult()[0];
        docRef.addDoc(file);
        return file;
    }
}
