/*
 * Base for editor actions: it keeps the editor API passed at construction so that subclasses can
 * reach the editor's operations through getEditor when they run.
 */
package org.talend.transform.dsql.map.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;

public abstract class DsqlMapEditorAction extends UpdatableAction {

    private DsqlMapEditorApi editor;

    protected DsqlMapEditorAction(String text, int style, DsqlMapEditorApi editor) {
        super(text, style);
        this.editor = editor;
    }

    protected DsqlMapEditorApi getEditor() {
        return editor;
    }

}
