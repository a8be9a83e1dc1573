package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Node within the dsql script to generate that will generate a block:
 * 
 * <pre>
 * {
 *    assignGenNode1,
 *    assignGenNode2
 * }
 * </pre>
 */
public class DsqlBlockGenNode extends DsqlBaseGenNode {

    private List<DsqlAssignGenNode> assignGenNodes = new ArrayList<>();

    public DsqlBlockGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, FragmentNode fragmentNode,
            DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, fragmentNode, config);
    }

    public void addAssignGenNode(DsqlAssignGenNode assignGenNode) {
        this.assignGenNodes.add(assignGenNode);
    }

    /**
     * Collapses unrolled split entries. The first entry of each original array group takes the
     * place of the whole group, and later entries of that group produce nothing. Entries without
     * an original array keep their position.
     */
    protected List<DsqlAssignGenNode> prepare(List<DsqlAssignGenNode> assignGenNodes) {
        Map<DSQLMapArray, List<DsqlAssignGenNode>> groups = groupUnrolledSplitGenNodes(assignGenNodes);

        List<DsqlAssignGenNode> finalGenNodes = new ArrayList<>();
        Set<DSQLMapArray> visitedOriginalArrays = new HashSet<>();
        for (DsqlAssignGenNode assignGenNode : assignGenNodes) {
            DSQLMapElem mapElem = assignGenNode.getMapElem();
            DSQLMapArray originalArray = getUnrollSplitOriginalArray(mapElem);
            if (originalArray != null) {
                if (!visitedOriginalArrays.contains(originalArray)) {
                    List<DsqlAssignGenNode> assignGenGroup = groups.get(originalArray);
                    // In union context the whole group becomes one union assignment. It is named
                    // after the first entry's field, and the content nodes are added in group
                    // order.
                    if (isUnionContext(assignGenGroup)) {
                        String fieldName = assignGenGroup.get(0).getFieldName();
                        DsqlAssignUnionGenNode unionGenNode = new DsqlAssignUnionGenNode(getDsqlMapInfoProvider(), getDsqlMap(),
                                originalArray, fieldName, getConfig());
                        for (DsqlAssignGenNode genNode : assignGenGroup) {
                            unionGenNode.addAssignContentGenNode(genNode.getAssignContentGenNode());
                        }
                        finalGenNodes.add(unionGenNode);
                    } else {
                        // as there were no child arrays made arround the split (to be able to add the WITH condition) here,
                        // we can add directly the assign statement without checking if there are several assignments for
                        // the same entity field
                        finalGenNodes.add(assignGenGroup.get(0));
                    }
                    // Marking the array only after handling it makes every later entry of the same
                    // group skip output.
                    visitedOriginalArrays.add(originalArray);
                }
            } else {
                finalGenNodes.add(assignGenNode);
            }
        }
        return finalGenNodes;
    }

    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.BLOCK;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        if (getFragmentType() != null) {
            if (getFragmentType() == FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION) {
                // The condition is left out when excluded. A conditional union sets this on its
                // member because it writes the condition itself in front of the union.
                if (!isExcludeCondition()) {
                    // generate condition and "then"
                    generate(buffer, getConditionalFragment(), false, false);
                    // After trailing comments the brace starts on a new line instead of following
                    // a space.
                    if (hasCommentsAtTheEnd(this)) {
                        buffer.newLine();
                    } else {
                        buffer.space();
                    }
                }
            }
        }

        buffer.append("{");
        buffer.newLine();
        buffer.enterSubpart(true);

        // Preparation runs on every generation and builds a new list, leaving the stored entries
        // untouched.
        List<DsqlAssignGenNode> genNodes = prepare(assignGenNodes);

        int size = genNodes.size();
        for (int i = 0; i < size; i++) {

            DsqlAssignGenNode assignGenNode = genNodes.get(i);
            assignGenNode.generate(buffer, monitor);
            // When an entry ends with comments, a line break is added so the comma does not follow
            // the comments.
            if (i < size - 1) {
                DsqlBaseGenNode lastAssignContentGenNode = getLastAssignContentGenNode(assignGenNode);
                if (lastAssignContentGenNode != null) {
                    if (hasCommentsAtTheEnd(lastAssignContentGenNode)) {
                        buffer.newLine();
                    }
                }
            }
            // The last entry gets no comma. Every entry, the last one included, ends with a new
            // line.
            if (i < size - 1) {
                buffer.comma();
            }
            buffer.newLine();
        }

        buffer.exitSubpart(true);
        buffer.append("}");
    }

    /**
     * Determine last gen node used by the assign gen node. The Assign gen node can be a choice between several assign content.
     * 
     * @param assignGenNode Assign gen node.
     * @return Last assign content generation node or null if no last assign content gen node could be found. This may happen for
     * some choices.
     */
    private DsqlBaseGenNode getLastAssignContentGenNode(DsqlAssignGenNode assignGenNode) {
        // Union nodes always give null, so no extra line break is made before their comma.
        if (assignGenNode instanceof DsqlAssignUnionGenNode) {
            // Not supported yet
            return null;
        }
        DsqlBaseGenNode assignContentGenNode = assignGenNode.getAssignContentGenNode();
        if (assignContentGenNode instanceof DsqlChoiceGenNode) {
            return ((DsqlChoiceGenNode) assignContentGenNode).getLastAlternativeGenNode();
        } else if (assignContentGenNode instanceof DsqlLeafGenNode) {
            return assignContentGenNode;
        } else {
            return null;
        }
    }

}
