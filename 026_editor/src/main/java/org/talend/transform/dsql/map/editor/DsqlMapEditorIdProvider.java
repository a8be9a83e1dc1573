/*
 * Chooses the editor id for workspace items. A file recognised as a DSQL map gets this editor's
 * id; any other file, and every BaseNode, gets null.
 */
package org.talend.transform.dsql.map.editor;

import com.valtano.base.BaseNode;
import com.valtano.base.editor.EditorIdProvider;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

import org.eclipse.core.resources.IFile;

public class DsqlMapEditorIdProvider implements EditorIdProvider {

    /**
     * @see com.valtano.base.editor.EditorIdProvider#getEditorId(com.valtano.base.BaseNode)
     */
    @Override
    public String getEditorId(BaseNode node) {
        return null;
    }

    /**
     * @see com.valtano.base.editor.EditorIdProvider#getEditorId(org.eclipse.core.resources.IFile)
     */
    @Override
    public String getEditorId(IFile file) {
        // The file check is delegated to DsqlMapFileUtils.isDsqlMap.
        if (DsqlMapFileUtils.isDsqlMap(file)) {
            return "org.talend.transform.dsql.map.editor.DsqlMapEditor";
        }

        return null;
    }

}
