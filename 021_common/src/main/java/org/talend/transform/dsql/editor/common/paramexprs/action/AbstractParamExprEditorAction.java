/*
 * Base for the parameterized-expression editor actions. It keeps the editor given at construction
 * and gives subclasses access to that editor, its map services and its current selection through
 * these accessors.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public abstract class AbstractParamExprEditorAction extends UpdatableAction {

    private DsqlParamExprEditorApi paramExprEditor;

    protected AbstractParamExprEditorAction(
        DsqlParamExprEditorApi paramExprEditor, String text, int style) {
        super(text, style);
        this.paramExprEditor = paramExprEditor;
    }

    protected DsqlParamExprEditorApi getParamExprEditor() {
        return paramExprEditor;
    }

    protected DsqlMapServices getDsqlMapServices() {
        return paramExprEditor.getDsqlMapServices();
    }

    /**
     * The editor is asked on every call, so the result is the selection at call time, not at
     * construction.
     */
    protected DSQLParamExprDefinition[] getSelectedParamExprs() {
        return paramExprEditor.getSelectedParamExprs();
    }
}
