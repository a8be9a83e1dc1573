/*
 * Walks a parsed fragment tree. Each fragment first has any variable definitions it holds visited,
 * then goes to one visit method picked by its type; fragment types outside the five listed cases
 * are not descended into. Parameterized content nodes take the same route as full expressions. The
 * class is abstract, so subclasses supply the concrete behaviour by overriding the visit methods.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.List;

import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentNodeVisitorImpl;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;

/**
 * Visitor over the fragment model, dispatching on the type of each {@link FragmentNode}.
 */
public abstract class DsqlModelVisitor extends FragmentNodeVisitorImpl {

    public DsqlModelVisitor() {
        super(false);
    }

    @Override
    public void visitFragmentNode(FragmentNode fragmentNode) {
        // Variable definitions are visited before the typed body, so a subclass sees them first.
        if (fragmentNode.hasVariableNodes()) {
            visitVariablesDefinition(fragmentNode);
        }
        switch (fragmentNode.getType()) {
        case FULL_QUERY:
            visitQueryNode(fragmentNode.getQueryNode());
            break;
        case PARTIAL_QUERY:
            visitPartialQueryNode(fragmentNode.getPartialQueryNode());
            break;
        case CONDITIONAL_PARTIAL_QUERY:
            visitConditionalPartialQuery(fragmentNode.getConditionalPartialQueryNode());
            break;
        case FULL_EXPRESSION:
            visitConditionalAssignHolder(fragmentNode.getFragmentExpressionNode());
            break;
        case PARTIAL_CONDITIONAL_EXPRESSION:
            visitConditionalAssignContentNode(fragmentNode.getConditionalContentNode());
            break;
        // Any other fragment type stops here, and none of its children are visited.
        default:
            // do nothing
            return;
        }
    }

    @Override
    public void visitParamExprContentNode(ParameterizedWithContentNode paramExprContentNode) {
        // Parameterized content takes the same path as a FULL_EXPRESSION body.
        visitConditionalAssignHolder(paramExprContentNode);
    }

    protected void visitVariablesDefinition(FragmentNode fragmentNode) {
        List<AbstractVariableNode> variableNodes = fragmentNode.getVariableNodes();
        for (AbstractVariableNode variableNode : variableNodes) {
            visitVariableNode(variableNode);
        }
    }

}
