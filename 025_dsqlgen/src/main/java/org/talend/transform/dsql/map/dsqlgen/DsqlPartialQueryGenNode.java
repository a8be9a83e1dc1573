/*
 * Writes a partial query into a ScriptGenBuffer: the element's DSQL fragment with variable
 * definitions removed, then SELECT (with ENTRY when this is a map entry), then whatever the child
 * select-content node generates. For a conditional partial query, the condition part is adapted
 * and written first, unless it is excluded, followed by the query part. The query is wrapped in
 * parentheses only when the buffer is indented and the parentheses flag is on.
 * setSelectContentGenNode must be called before generation; without it the node writes "[]"
 * instead of a query.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Generation node for partial queries.
 */
public class DsqlPartialQueryGenNode extends DsqlBaseGenNode implements QueryGenNode {

    /**
     * select statement
     */
    private DsqlBaseGenNode selectContentGenNode;

    /**
     * Defaults to true, but doGenerate also requires an indented buffer, so a top-level query is
     * never wrapped whatever this flag says.
     */
    private boolean addParenthesesOnQuery = true;

    /**
     * When true, SELECT is followed by ENTRY in both branches of doGenerate.
     */
    private boolean mapEntry = false;

    public DsqlPartialQueryGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem,
                                   FragmentNode fragmentNode, DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, fragmentNode, config);
    }

    @Override
    public void setAddParenthesesOnQuery(boolean addParenthesesOnQuery) {
        this.addParenthesesOnQuery = addParenthesesOnQuery;
    }

    @Override
    public boolean addParenthesesOnQuery() {
        return this.addParenthesesOnQuery;
    }

    public boolean isMapEntry() {
        return mapEntry;
    }

    public void setMapEntry(boolean mapEntry) {
        this.mapEntry = mapEntry;
    }

    public void setSelectContentGenNode(DsqlBaseGenNode selectContentGenNode) {
        this.selectContentGenNode = selectContentGenNode;
    }

    public boolean hasSelectContentGenNode() {
        if (selectContentGenNode != null) {
            return true;
        }
        return false;
    }

    @Override
    protected FragmentNode.Type getFragmentType() {
        // Without a fragment node the type falls back to PARTIAL_QUERY, so the conditional branch,
        // which dereferences the fragment node, is only reached when one exists.
        return this.getFragmentNode() == null ? FragmentNode.Type.PARTIAL_QUERY : super.getFragmentType();
    }

    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.PARTIAL_QUERY;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        // No select content means no query at all, so an empty-array placeholder is written and
        // nothing else.
        if (selectContentGenNode == null) {
            buffer.append("[]");
            return;
        }

        DSQLMapElem mapElem = getMapElem();

        // For example, an indented buffer with the flag left at true gives "(", a new line, the
        // query in a subpart, a new line, ")"; if either one is false, the query is written bare.
        boolean needParentheses = buffer.isIndented() && addParenthesesOnQuery();
        FragmentNode fragmentNode = getFragmentNode();
        switch (getFragmentType()) {
            case PARTIAL_QUERY: {
                if (needParentheses) {
                    buffer.append("(");
                    buffer.newLine();
                    // Paired with exitSubpart(true) below; both are guarded by the same
                    // needParentheses, so subpart entry and exit stay balanced.
                    buffer.enterSubpart(true);
                }

                // With no element or no fragment, only the SELECT part is written.
                if (mapElem != null && mapElem.hasDsqlFragment()) {
                    String cleanedFragment =
                            DsqlGenUtils.removeVariablesDefinition(mapElem.getDsqlFragment(), fragmentNode);

                    generate(buffer, cleanedFragment, false, false);
                    buffer.newLine();
                }
                buffer.append(SELECT);
                if (isMapEntry()) {
                    buffer.space();
                    buffer.append(ENTRY);
                }
                buffer.space();
                selectContentGenNode.generate(buffer, monitor);

                if (needParentheses) {
                    buffer.exitSubpart(true);
                    buffer.newLine();
                    buffer.append(")");
                }

                break;
            }
            case CONDITIONAL_PARTIAL_QUERY: {
                ConditionalPartialQueryNode conditionalPartialQueryNode = fragmentNode.getConditionalPartialQueryNode();
                String dsqlFragment = mapElem.getDsqlFragment();

                String[] parts =
                        DsqlGenUtils.extractCondition(dsqlFragment, null, conditionalPartialQueryNode);

                // extractCondition returns three strings: the condition text, the whitespace that
                // follows it, and the partial query text.
                String conditionStr = parts[0];
                String interSpace = parts[1];
                String partialQueryStr = parts[2];

                // handle condition part
                if (!isExcludeCondition()) {
                    String adaptedCondition = adaptCondition(conditionStr, conditionalPartialQueryNode);
                    adaptedCondition = DsqlGenUtils.removeVariablesDefinition(adaptedCondition, fragmentNode);
                    buffer.append(adaptedCondition);
                    handleInterSpace(buffer, interSpace);
                }

                // handle partial query part
                if (needParentheses) {
                    buffer.append("(");
                    buffer.newLine();
                    buffer.enterSubpart(true);
                }

                generate(buffer, partialQueryStr, false, false);
                buffer.newLine();
                buffer.append(SELECT);
                if (isMapEntry()) {
                    buffer.space();
                    buffer.append(ENTRY);
                }
                buffer.space();
                selectContentGenNode.generate(buffer, monitor);

                if (needParentheses) {
                    buffer.exitSubpart(true);
                    buffer.newLine();
                    buffer.append(")");
                }

                break;
            }
            // Any other fragment type fails generation, and the element's identifying path is
            // included in the message.
            default:
                throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedFragmentType",
                        getFragmentType(), getDsqlMapInfoProvider().getIdentifyingPath(mapElem)));
        }
    }

}
