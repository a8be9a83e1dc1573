// Stand-in for the host's DSQL map editor hooks: opens a DSQL map file in its editor
package com.valtano.transform.editor.dsql;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

import com.valtano.transform.editor.Editor;

public class DsqlMapPopupMenu {

    public static final String DSQL_MAP_EDITOR_ID = "org.talend.transform.dsql.map.editor.DsqlMapEditor";

    public static void openDsqlMap(IFile file) {
        openDsqlMap(file, true);
    }

    /**
     * Opens the file with the DSQL map editor of the active page; activate brings it to the front.
     */
    public static void openDsqlMap(IFile file, boolean activate) {
        IWorkbenchPage page = Editor.getOrCreateEditor().getWorkbenchPage();
        if (page == null) {
            return;
        }
        try {
            IDE.openEditor(page, file, DSQL_MAP_EDITOR_ID, activate);
        } catch (PartInitException e) {
            Editor.getOrCreateEditor().showError(e);
        }
    }
}
