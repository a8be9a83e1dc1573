/*
 * Supplies the right-click menu for a DSQL script editor. The accessors give the base menu the
 * editor's script, fragments, variables and map context. fillPopupMenu then adds actions based on
 * the edited map element and the current selection. It offers a variable rename or a
 * parameterized-expression reference rename when the selection resolves to one, and indentation
 * when the element holds a DSQL fragment.
 */
package org.talend.transform.dsql.script.editor.viewer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Point;
import org.talend.transform.dsql.editor.common.actions.RenameParamExprCallRefAction;
import org.talend.transform.dsql.editor.common.menu.AbstractDsqlEditorPopupMenu;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.actions.IndentScriptAction;
import org.talend.transform.dsql.script.editor.actions.RenameVariableScriptAction;
import org.talend.transform.dsql.viewer.DsqlScript;

public class DsqlScriptEditorPopupMenu extends AbstractDsqlEditorPopupMenu {

    private DsqlScriptEditor editor;

    public DsqlScriptEditorPopupMenu(DsqlScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    protected DsqlScript getDsqlScript() {
        return editor.getDsqlScript();
    }

    @Override
    protected DsqlFragments getDsqlFragments() {
        return editor.getDsqlFragments();
    }

    @Override
    protected DsqlVariables getDsqlVariables() {
        return editor.getDsqlVariables();
    }

    @Override
    protected DsqlMapContext getDsqlMapContext() {
        return editor.getDsqlMapContext();
    }

    @Override
    protected void fillPopupMenu(IMenuManager menuManager) {
        DSQLMapElem mapElem = editor.getEditedMapElem();
        // With no element under edit, this method adds no actions at all.
        if(mapElem == null) {
            return;
        }

        // The selected range is a Point whose x is the start offset and y the length, and both
        // lookups below use it.
        Point selectedRange = getDocViewer().getViewer().getSelectedRange();

        // The two lookups are independent, so one selection can yield both rename actions.
        String variable = findVariable(mapElem, selectedRange);
        if(variable != null) {
            RenameVariableScriptAction renameAction = new RenameVariableScriptAction(editor, variable);
            menuManager.add(renameAction);
        }

        String paramExprName = getParameterizedExpression(mapElem, selectedRange);
        if(paramExprName != null) {
            RenameParamExprCallRefAction renameAction = new RenameParamExprCallRefAction(editor, mapElem, paramExprName);
            menuManager.add(renameAction);
        }

        // Indentation depends only on the element, not on the selection.
        if(mapElem.hasDsqlFragment()) {
            IndentScriptAction indentScriptAction = new IndentScriptAction(editor);
            menuManager.add(indentScriptAction);
        }
    }

}
