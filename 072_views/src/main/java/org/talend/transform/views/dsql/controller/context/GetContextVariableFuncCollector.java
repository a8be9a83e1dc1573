/*
 * Visits one EL expression tree and records every function-call node whose image equals
 * getContextVariable, ignoring case. The caller clears the list with reset before each walk and
 * reads it through getFoundFuncNodes. The overrides make sure if-then-else branches, switch cases
 * and parameterized WITH calls are descended into. The Boolean results are merged with a logical
 * OR, while the collected nodes themselves live only in the list.
 */
package org.talend.transform.views.dsql.controller.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;

/**
 * Visitor for collecting all nodes that call the <em>getContextVariable()</em> function.
 *
 */
public class GetContextVariableFuncCollector extends BaseExprModelVisitor<Boolean> {

    /**
     * Grows across visits until reset is called, so a caller that skips reset would see calls from
     * earlier expressions.
     */
    private List<ELNode> funcNodes = new ArrayList<>();

    public void reset() {
        funcNodes.clear();
    }

    /**
     * Get collected function nodes.
     *
     * @return unmodifiable list of collected nodes
     */
    public List<ELNode> getFoundFuncNodes() {
        return Collections.unmodifiableList(funcNodes);
    }

    @Override
    public Boolean visitIfThenElse(ELNode ifThenElseNode) {
        // All children are visited, so a call in the condition or in either branch is found.
        return visitChildren(ifThenElseNode);
    }

    @Override
    public Boolean visitSwitchCases(ELNode switchNode) {
        /*
         * For case nodes visit their children directly, other nodes are visited as usual
         */
        ELNode child;
        // CASE children are not dispatched through accept; their own children are visited directly
        // instead. Every other child goes through accept. The method returns false whatever it
        // found, since its findings are only stored in the list.
        for (int i = 0, size = switchNode.getChildren().size(); i < size; i++) {
            child = switchNode.getChild(i);
            if (child.getType() == ELNodeType.CASE) {
                visitChildren(child);
            } else {
                child.accept(this);
            }
        }
        return false;
    }

    @Override
    public Boolean visitFunctionCall(ELNode functionNode) {
        // The match compares both names in lower case, so GETCONTEXTVARIABLE also counts. The node
        // is recorded before the base visitor handles it.
        if ("getContextVariable".toLowerCase().equals(functionNode.getImage().toLowerCase())) {
            funcNodes.add(functionNode);
        }
        return super.visitFunctionCall(functionNode);
    }

    @Override
    public Boolean visitExternal(ELNode externalNode) {
        // A parameterized WITH call's children are visited here, so calls used in its arguments
        // are collected before the base handling runs.
        if (externalNode instanceof ParameterizedWithCallNode) {
            visitChildren((ParameterizedWithCallNode) externalNode);
        }
        return super.visitExternal(externalNode);
    }

    @Override
    protected Boolean getDefaultValue() {
        return Boolean.FALSE;
    }

    @Override
    protected Boolean mergeValues(Boolean value1, Boolean value2) {
        // Logical OR of the two results: false only when both are false. For example, false and
        // true merge to true.
        if (!value1 && !value2) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
