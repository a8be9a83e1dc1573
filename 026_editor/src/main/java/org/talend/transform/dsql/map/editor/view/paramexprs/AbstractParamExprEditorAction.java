/*
 * Base class for parameterized-expression actions. It keeps the editor given at construction and
 * gives subclasses shortcuts to that editor, to the map editor reached through it, and to its
 * selected definitions. Subclasses supply their enabled state and tooltip by overriding
 * UpdatableAction hooks.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public abstract class AbstractParamExprEditorAction extends UpdatableAction {
    
    private DsqlParamExprEditorApi paramExprEditor;

    
    protected AbstractParamExprEditorAction(DsqlParamExprEditorApi paramExprEditor, String text, int style) {
        super(text, style);
        
        this.paramExprEditor = paramExprEditor;
    }

    
    protected DsqlParamExprEditorApi getParamExprEditor() {
        return this.paramExprEditor;
    }
    
    /**
     * Each call delegates again, so the result follows whichever map editor the expression editor
     * is linked to at that moment.
     */
    protected DsqlMapEditorApi getDsqlMapEditor() {
        return this.paramExprEditor.getDsqlMapEditorApi();
    }

    protected DSQLParamExprDefinition[] getSelectedParamExprs() {
        return this.paramExprEditor.getSelectedParamExprs();
    }

}
