/*
 * Opens the parameterized-expression definition view and selects one named definition in it. The
 * name given at construction is kept until the view is activated, then resolved against the
 * editor's DSQL map and set as the tree viewer's selection.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;
import org.talend.transform.dsql.map.editor.view.OpenDsqlMapEditorView;
import org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefinitionView;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class GoToParamExprDefinitionAction extends OpenDsqlMapEditorView
{

    private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.goToParamExprDef");

    private String paramExprName;

    public GoToParamExprDefinitionAction(String paramExprName) {
        super(LABEL, null);
        this.paramExprName = paramExprName;
    }

    @Override
    protected String getViewId() {
        // The ID equals the fully qualified name of DsqlParamExprDefinitionView, which the cast in
        // onViewActivated relies on.
        return "org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefinitionView";
    }

    @Override
    protected boolean giveFocus() {
        return true;
    }

    @Override
    protected void onViewActivated(AbstractDsqlMapEditorView view) {
        DsqlParamExprDefinitionView paramExprView = (DsqlParamExprDefinitionView) view;
        // The lookup happens at activation rather than construction, so it uses the map as it
        // stands when the view opens.
        DSQLParamExprDefinition paramExprDef = paramExprView.getDsqlMapEditorApi().getDsqlMap()
                .getParameterizedExprDefinition(paramExprName);
        paramExprView.getParamExprEditor().getParamExprTreeViewer().setSelection(new StructuredSelection(paramExprDef));
    }

}
