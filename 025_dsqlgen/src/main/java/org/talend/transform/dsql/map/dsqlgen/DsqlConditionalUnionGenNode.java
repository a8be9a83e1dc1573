/*
 * Writes a UNION ALL sub-query over alternatives unrolled from one split array, optionally
 * preceded by one filtering condition. DsqlChoiceGenNode.prepare builds it: it adds every group
 * member and marks at most one of them as the conditioned one. doGenerate writes that condition
 * text, then "(", the union query through printUnionAllQuery, and ")".
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.WithCondition;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Union gen node with a filtering/specific condition applied for the union
 * 
 * UNIONALL ( SELECT e1...WHERE condition1.....
 * 
 * ,
 * 
 * SELECT e2 .... WHERE condition2 ...
 * 
 * )
 */
public class DsqlConditionalUnionGenNode extends DsqlBaseGenNode {

    /**
     * Every member of the split group, including the one with the condition.
     */
    private List<DsqlBaseGenNode> alternativeGenNodes = new ArrayList<>();

    /**
     * Null when no group member carries a condition; otherwise this node is also one of
     * alternativeGenNodes.
     */
    private DsqlBaseGenNode altGenNodeWithCondition;

    public DsqlConditionalUnionGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem,
            DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, config);
    }

    public void addAlternativeGenNode(DsqlBaseGenNode genNode) {
        alternativeGenNodes.add(genNode);
    }

    public void setAlternativeGenNodeWithCondition(DsqlBaseGenNode genNode) {
        this.altGenNodeWithCondition = genNode;
    }

    public boolean hasCondition() {
        if (altGenNodeWithCondition != null) {
            return true;
        }
        return false;
    }

    public DsqlBaseGenNode getAlternativeGenNodeWithCondition() {
        return altGenNodeWithCondition;
    }

    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.UNION;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        if (altGenNodeWithCondition != null) {
            altGenNodeWithCondition.setExcludeCondition(true); // the condition will be displayed before the UNIONALL
            // The condition is cut out of the raw fragment text according to the fragment kind.
            // parts[0] holds the condition and parts[1] the spacing that followed it.
            String fragment = altGenNodeWithCondition.getMapElem().getDsqlFragment();
            FragmentNode fragmentNode = altGenNodeWithCondition.getFragmentNode();
            String[] parts = null;
            switch (altGenNodeWithCondition.getFragmentType()) {
            case CONDITIONAL_PARTIAL_QUERY:
                parts = DsqlGenUtils.extractCondition(fragment, null,
                        fragmentNode.getConditionalPartialQueryNode());
                break;

            case FULL_EXPRESSION:
                parts = DsqlGenUtils.extractCondition(fragment, null,
                        fragmentNode.getFragmentExpressionNode());
                break;

            case PARTIAL_CONDITIONAL_EXPRESSION:
                parts = DsqlGenUtils.extractCondition(fragment, null,
                        fragmentNode.getConditionalContentNode());
                break;

            default:
                break;

            }

            // Other fragment kinds leave parts null, so nothing is written before the opening
            // parenthesis.
            if (parts != null) {
                String conditionStr = parts[0];
                String interSpace = parts[1];
                WithCondition withCondition = getWithCondition(fragmentNode);
                // The condition is rewritten using the fragment's WITH condition, and variable
                // definitions are removed before it is written.
                String adaptedCondStr = adaptCondition(conditionStr, withCondition);

                adaptedCondStr = DsqlGenUtils.removeVariablesDefinition(adaptedCondStr, fragmentNode);
                buffer.append(adaptedCondStr);
                handleInterSpace(buffer, interSpace);
            }
        }

        // Whatever the outer context, the members are printed as a parenthesised UNION ALL
        // sub-query.
        buffer.append("(");
        buffer.enterSubpart(true);

        // the alternativeGenNode always generate code in unionall query part context, so it will generate each time the
        // unionall despite the general context. An UNION ALL(...) SUB query is generated.
        printUnionAllQuery(buffer, alternativeGenNodes, false, monitor);

        buffer.exitSubpart(true);
        buffer.newLine();
        buffer.append(")");

    }

}
