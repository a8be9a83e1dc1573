/*
 * Opens the parameterized-expression definition view and pastes into it one new definition named
 * after the function given at construction. When the argument count is above zero, the definition
 * also gets generated parameter names. onViewActivated casts the view it receives, builds the
 * definition and hands a one-element list to the view's paste operation.
 */
package org.talend.transform.dsql.map.editor.actions;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;
import org.talend.transform.dsql.map.editor.view.OpenDsqlMapEditorView;
import org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefinitionView;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class CreateParameterizedExpressionAction extends OpenDsqlMapEditorView {

    private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.createParamExpr.label");
    private static final String TOOLTIP_LABEL = Messages.getMessage("DsqlMapEditorAction.createParamExpr.tooltip");
    private static final String ARG = "arg";

    private String              functionName;
    private int                 argsNumber = 0;
    
    public CreateParameterizedExpressionAction(DSQLMapElem mapElem, String functionName, int argsNumber) {
        super(LABEL, null);
        this.functionName = functionName;
        this.argsNumber = argsNumber;
    }
    
    @Override
    protected String getToolTipLabel() {
        return TOOLTIP_LABEL;
    }

    @Override
    protected String getViewId() {
        // This id must name the view class that onViewActivated casts to; a view of any other
        // class would make that cast throw ClassCastException.
        return "org.talend.transform.dsql.map.editor.view.paramexprs.DsqlParamExprDefinitionView"; 
    }
    
    @Override
    protected boolean giveFocus() {
        return true; 
    }

    @Override
    protected void onViewActivated(AbstractDsqlMapEditorView view) {
        DsqlParamExprDefinitionView paramExprView = (DsqlParamExprDefinitionView) view;
        DSQLParamExprDefinition paramExprDef = new DSQLParamExprDefinition(functionName);
        // A count of zero or less sets no parameters, so the definition keeps whatever the model
        // gives it by default.
        if (argsNumber > 0) {
            String[] params = genParamters(argsNumber);
            paramExprDef.setParameters(params);
        }
        List<DSQLParamExprDefinition> paramDefs = new ArrayList<>();
        paramDefs.add(paramExprDef);
        paramExprView.getParamExprEditor().getDsqlParamExprOperations().pasteParameterizedExpression(paramDefs);
    }
    
    /**
     * Each name is the prefix followed by its zero-based index, so a count of 3 gives arg0, arg1
     * and arg2.
     */
    private String[] genParamters(int argsNumber) {
        String[] params = new String[argsNumber];
        for (int i = 0; i < argsNumber; i++) {
            params[i] = new StringBuilder(ARG).append(i).toString();
        }
        return params;
    }
    
}
