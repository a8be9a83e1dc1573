package org.talend.transform.dsql.mapper.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.mapper.DsqlMapperServices;

/**
 * Common base of the mapper's actions: holds the mapper, which subclasses reach through getEditor
 * to run their operations.
 */
public abstract class DsqlMapperAction extends UpdatableAction {

    private DsqlMapperServices editor;

    protected DsqlMapperAction(String text, int style, DsqlMapperServices editor) {
        super(text, style);
        this.editor = editor;
    }

    protected DsqlMapperServices getEditor() {
        return editor;
    }

}
