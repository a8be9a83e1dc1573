/*
 * Keeps the tree mapper's selection synchronization in step with an editor preference, so the
 * setting is read from and written to the editor preferences rather than held here.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;

public class DsqlTreeMapperSelectionService extends DefaultTreeMapperSelectionService {


    private DsqlMapEditorApi editor;

    public DsqlTreeMapperSelectionService(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    @Override
    public void init(TreeMapper treeMapper) {
        super.init(treeMapper);
        // Applies a saved "on" preference once the base service is set up.
        if (isSelectionSynchronized()) {
            selectionSynchroChanged(true);
        }
    }


    public boolean isSelectionSynchronized() {
        return editor.getPreferences().getSelectionSynchroPreference();
    }

    @Override
    public void setSelectionSynchronized(boolean sync) {
        // Stores the preference before the base class reacts to the change.
        editor.getPreferences().setSelectionSynchroPreference(sync);
        super.setSelectionSynchronized(sync);
    }

}
