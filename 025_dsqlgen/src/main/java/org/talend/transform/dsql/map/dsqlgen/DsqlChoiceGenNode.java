/*
 * Writes a choice between alternative gen nodes as an IF / ELSE chain. Alternatives are collected
 * by addAlternativeGenNode and prepared once, lazily, by prepareIfNeeded. Preparation merges
 * alternatives unrolled from the same split array into one DsqlConditionalUnionGenNode. It then
 * orders them: the first IF alternative leads, the other conditioned ones follow in insertion
 * order, and the single unconditioned or ELSE alternative goes last. doGenerate,
 * hasAlternativeWithCondition and getLastAlternativeGenNode all read that cached result, so
 * alternatives added after the first of these calls are not part of the output.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.ConditionType;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Node within the dsql script to generate that will generate a choice between several sub alternatives (i.e.: a list of sub script
 * gen node, each of it will be generated using the if/else or cases construct)
 */
public class DsqlChoiceGenNode extends DsqlBaseGenNode {

    /**
     * Raw alternatives in insertion order, before any union grouping or reordering.
     */
    private List<DsqlBaseGenNode> alternativeGenNodes = new ArrayList<>();

    /**
     * Stays null until prepareIfNeeded runs; null is also the marker that preparation has not
     * happened yet.
     */
    private List<DsqlBaseGenNode> finalAlternativeGenNodes;

    /**
     * The alternative that has no condition or an ELSE condition, or null if there is none; set at
     * the same time as finalAlternativeGenNodes.
     */
    private DsqlBaseGenNode defaultAlternativeGenNode;

    public DsqlChoiceGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem,
            FragmentNode fragmentNode, DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, fragmentNode, config);
    }

    public DsqlChoiceGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, DsqlScriptGenConfig config) {
        super(mapInfoProvider, dsqlMap, mapElem, config);
    }

    public void addAlternativeGenNode(DsqlBaseGenNode alternativeGenNode) {
        this.alternativeGenNodes.add(alternativeGenNode);
    }

    /**
     * Fills targetAltGenNodes with the ordered chain and returns the default alternative, which is
     * also the last entry of that list. The first pass groups split copies; the second pass
     * classifies each node by its condition.
     */
    private DsqlBaseGenNode prepare(List<DsqlBaseGenNode> sourceAltGenNodes, List<DsqlBaseGenNode> targetAltGenNodes) {
        Map<DSQLMapArray, List<DsqlBaseGenNode>> groups = groupUnrolledSplitGenNodes(sourceAltGenNodes);
        List<DsqlBaseGenNode> tempAltGenNodes = new ArrayList<>();
        Set<DSQLMapArray> visitedOriginalArrays = new HashSet<>();
        for (DsqlBaseGenNode altGenNode : sourceAltGenNodes) {
            DSQLMapElem mapElem = altGenNode.getMapElem();
            DSQLMapArray originalArray = getUnrollSplitOriginalArray(mapElem);
            // A non-null original array marks a node unrolled from a split. Only the first member
            // of each group is handled; later members are skipped through visitedOriginalArrays.
            if (originalArray != null) {
                if (!visitedOriginalArrays.contains(originalArray)) {
                    List<DsqlBaseGenNode> altGenGroup = groups.get(originalArray);
                    if (isUnionContext(altGenGroup)) {
                        DsqlBaseGenNode altGenNodeWithCondition = null;
                        // Check if there is a filtering condition
                        for (DsqlBaseGenNode altGenItem : altGenGroup) {
                            // Only one member of a union group may carry a condition, because the
                            // union prints that condition once in front of UNIONALL; a second
                            // conditioned member throws.
                            if (hasCondition(altGenItem)) {
                                if (altGenNodeWithCondition == null) {
                                    altGenNodeWithCondition = altGenItem;
                                } else {
                                    throw new DsqlScriptGenException(
                                            Messages.getMessage("DsqlMapModel.dsqlgen.multiConditionInUnionAll"));
                                }
                            }
                        }

                        DsqlConditionalUnionGenNode unionGenNode = new DsqlConditionalUnionGenNode(getDsqlMapInfoProvider(),
                                getDsqlMap(), originalArray, getConfig());
                        for (DsqlBaseGenNode altGenItem : altGenGroup) {
                            unionGenNode.addAlternativeGenNode(altGenItem);
                        }
                        if (altGenNodeWithCondition != null) {
                            unionGenNode.setAlternativeGenNodeWithCondition(altGenNodeWithCondition);
                        }
                        tempAltGenNodes.add(unionGenNode);
                    } else {
                        // as there were no choice made arround the split (to be able to add the WITH condition) here,
                        // we can add directly the first gen node.
                        tempAltGenNodes.add(altGenGroup.get(0));
                    }
                    visitedOriginalArrays.add(originalArray);
                }
            } else {
                tempAltGenNodes.add(altGenNode);
            }
        }

        // Analyze the conditions and extract else condition that should not be generated
        DsqlBaseGenNode defaultAltGenNode = null;
        DsqlBaseGenNode ifAltGenNode = null;
        for (DsqlBaseGenNode altGenNode : tempAltGenNodes) {
            // Example: the intermediate list [B (ELSE), C (IF), D (IF)] gives ifAltGenNode = C, D
            // goes to the target list, and B becomes the default. The final order is [C, D, B]
            // with indices 0, 1, 2 and size 3.
            if (hasCondition(altGenNode) && !isDefaultCondition(altGenNode)) {
                if (isIfCondition(altGenNode) && ifAltGenNode == null) {
                    ifAltGenNode = altGenNode;
                } else {
                    targetAltGenNodes.add(altGenNode);
                }
            } else {
                // Any node with no condition, or with an ELSE condition, is a default candidate,
                // and only one is allowed per choice.
                if (defaultAltGenNode != null) {
                    throw new DsqlScriptGenException(Messages.getMessage(
                            "DsqlMapModel.dsqlgen.multipleAlternativesWithoutConditions",
                            getDsqlMapInfoProvider().getIdentifyingPath(getMapElem())));
                } else {
                    defaultAltGenNode = altGenNode;
                }
            }
        }

        // The chain must start with an IF, so conditioned alternatives without any IF are
        // rejected. A lone default with no conditioned alternatives still passes.
        if (ifAltGenNode == null && !targetAltGenNodes.isEmpty()) {
            throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.noAlternativeWithIF",
                    getDsqlMapInfoProvider().getIdentifyingPath(getMapElem())));
        }

        if (ifAltGenNode != null) {
            targetAltGenNodes.add(0, ifAltGenNode);
        }
        if (defaultAltGenNode != null) {
            targetAltGenNodes.add(defaultAltGenNode);
        }

        // Numbering runs after the IF node is moved to the front and the default is appended, so
        // the IF node gets index 0 and the default gets size - 1.
        int size = targetAltGenNodes.size();
        int index = 0;
        for (DsqlBaseGenNode node : targetAltGenNodes) {
            node.setAlternativeIndex(index);
            node.setAlternativeSize(size);
            index++;
        }

        return defaultAltGenNode;
    }

    /**
     * A FULL_EXPRESSION counts as an IF when its expression node has a condition. The partial
     * conditional kinds count only when their condition type is IF. A node without a fragment type
     * is judged by the conditioned member of a union; otherwise it is false.
     */
    private boolean isIfCondition(DsqlBaseGenNode genNode) {
        FragmentNode.Type fragmentType = genNode.getFragmentType();
        if (fragmentType != null) {
            switch (fragmentType) {
            case FULL_EXPRESSION:
                return hasCondition(genNode.getFragmentNode().getFragmentExpressionNode());
            case PARTIAL_CONDITIONAL_EXPRESSION:
                // condition is on the expression content node
                if ((genNode.getFragmentNode().getConditionalContentNode().getConditionType() == ConditionType.IF)) {
                    return true;
                } else {
                    return false;
                }
            case CONDITIONAL_PARTIAL_QUERY:
                // condition is on the partial query node
                if ((genNode.getFragmentNode().getConditionalPartialQueryNode().getConditionType() == ConditionType.IF)) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
            }
        } else {
            // check if union gen node:
            if (genNode instanceof DsqlConditionalUnionGenNode) {
                DsqlConditionalUnionGenNode unionGenNode = (DsqlConditionalUnionGenNode) genNode;
                DsqlBaseGenNode altCondUnionGenNode = unionGenNode.getAlternativeGenNodeWithCondition();
                if (altCondUnionGenNode != null) {
                    return isIfCondition(altCondUnionGenNode);
                }
            }
            // Handle unknown fragment
            return false;
        }
    }

    /**
     * Only ELSE condition types count as default for fragment-backed nodes. A node with no
     * fragment type is treated as default unless it is a union whose conditioned member says
     * otherwise, so a union without a conditioned member becomes the default.
     */
    private boolean isDefaultCondition(DsqlBaseGenNode genNode) {
        FragmentNode.Type fragmentType = genNode.getFragmentType();
        if (fragmentType != null) {
            if ((fragmentType == FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION
                    && (genNode.getFragmentNode().getConditionalContentNode().getConditionType() == ConditionType.ELSE))
                    || (fragmentType == FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY && (genNode.getFragmentNode()
                            .getConditionalPartialQueryNode().getConditionType() == ConditionType.ELSE))) {
                return true;
            } else {
                return false;
            }
        } else {
            // check if union gen node:
            if (genNode instanceof DsqlConditionalUnionGenNode) {
                DsqlConditionalUnionGenNode unionGenNode = (DsqlConditionalUnionGenNode) genNode;
                DsqlBaseGenNode altCondUnionGenNode = unionGenNode.getAlternativeGenNodeWithCondition();
                if (altCondUnionGenNode != null) {
                    return isDefaultCondition(altCondUnionGenNode);
                }
            }
            // Handle unknown fragment
            return true;
        }
    }

    /**
     * Tells if the default alternative must consider the else keyword. (will always be true, except if the default alternative is
     * a plain alternative (not a conditional fragment )
     * 
     * @param defaultAltGenNode Default alternative gen node.
     * @return Tells if the else keyword must be generated or not,
     */
    private boolean needElse(DsqlBaseGenNode defaultAltGenNode) {
        // Conditional fragments whose own condition type is already ELSE return false, so no extra
        // ELSE keyword is appended. Plain queries and expressions, and nodes without a fragment
        // type such as unions or nested choices, return true.
        FragmentNode.Type fragmentType = defaultAltGenNode.getFragmentType();
        if (fragmentType != null) {
            switch (fragmentType) {
            case FULL_QUERY:
            case PARTIAL_QUERY:
            case FULL_EXPRESSION:
                return true;

            case CONDITIONAL_PARTIAL_QUERY:
                return defaultAltGenNode.getFragmentNode().getConditionalPartialQueryNode()
                        .getConditionType() != ConditionType.ELSE;

            case PARTIAL_CONDITIONAL_EXPRESSION:
                return defaultAltGenNode.getFragmentNode().getConditionalContentNode()
                        .getConditionType() != ConditionType.ELSE;

            default:
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Triggers preparation, then scans the prepared list rather than the raw one, so union nodes
     * are tested as a whole.
     */
    public boolean hasAlternativeWithCondition() {
        prepareIfNeeded();
        for (DsqlBaseGenNode altGenNode : finalAlternativeGenNodes) {
            if (hasCondition(altGenNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The expression is simply the last index. The result is null when there are no alternatives;
     * DsqlBlockGenNode uses it to decide on a trailing newline.
     */
    public DsqlBaseGenNode getLastAlternativeGenNode() {
        prepareIfNeeded();
        return finalAlternativeGenNodes.isEmpty() ? null
                : finalAlternativeGenNodes.get(0 + finalAlternativeGenNodes.size() - 1);
    }

    private void prepareIfNeeded() {
        if (finalAlternativeGenNodes == null) {
            finalAlternativeGenNodes = new ArrayList<>();
            defaultAlternativeGenNode = prepare(alternativeGenNodes, finalAlternativeGenNodes);
        }
    }

    @Override
    protected ScriptGenBuffer.GenContext getGenContext() {
        return ScriptGenBuffer.GenContext.CHOICE;
    }

    @Override
    protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
        // Preparation must happen before reading finalAlternativeGenNodes and
        // defaultAlternativeGenNode, both of which it sets.
        prepareIfNeeded();

        List<DsqlBaseGenNode> altGenNodes = finalAlternativeGenNodes;
        DsqlBaseGenNode defaultAltGenNode = defaultAlternativeGenNode;
        boolean addCurlyBracket = false;
        if (getFragmentType() != null) {
            switch (getFragmentType()) {
            case PARTIAL_CONDITIONAL_EXPRESSION:
                // generate condition and "then"
                generate(buffer, getConditionalFragment(), false, false);
                if (hasCommentsAtTheEnd(this)) {
                    buffer.newLine();
                } else {
                    buffer.space();
                }
                // Braces are added when the nested choice forms a real chain or a single
                // conditioned branch, so it stays grouped under the outer condition. A single
                // unconditioned alternative is written bare.
                if (altGenNodes.size() > 1 || (altGenNodes.size() == 1 && hasCondition(altGenNodes.get(0)))) {
                    // surround the choice by { }
                    addCurlyBracket = true;
                    buffer.append("{");
                    buffer.newLine();
                    buffer.enterSubpart(true);
                }
                break;

            default:
                break;
            }
        }

        // A size of zero also enters this branch and writes nothing. With exactly one alternative
        // it is written directly, with no ELSE, even when it is the default.
        if (altGenNodes.size() != 1) {
            boolean first = true;
            DsqlBaseGenNode previousGenNode = null;
            // Choice between several (conditional) fragments:
            for (DsqlBaseGenNode alternativeGenNode : altGenNodes) {
                if (!first) {
                    // After a block, which ends with "}", a space keeps the next keyword on the
                    // same line, as in "} ELSE". Other alternatives are separated by a newline.
                    if (previousGenNode instanceof DsqlBlockGenNode) {
                        buffer.space();
                    } else {
                        buffer.newLine();
                    }
                }
                boolean addCurlyBracketOnElse = false;
                if (alternativeGenNode == defaultAltGenNode) {
                    // it is the default alternative (else fragment):
                    if (needElse(defaultAltGenNode)) {
                        buffer.append("else".toUpperCase());
                        buffer.space();
                    }

                    // A default that is itself a choice containing conditions is wrapped in
                    // braces, so its inner IF chain forms one ELSE branch.
                    if (defaultAltGenNode instanceof DsqlChoiceGenNode) {
                        DsqlChoiceGenNode defaultAltChoiceGenNode = (DsqlChoiceGenNode) defaultAltGenNode;
                        if (defaultAltChoiceGenNode.hasAlternativeWithCondition()) {
                            addCurlyBracketOnElse = true;
                            buffer.append("{");
                            buffer.newLine();
                            buffer.enterSubpart(true);
                        }
                    }
                }
                alternativeGenNode.generate(buffer, monitor);
                if (addCurlyBracketOnElse) {
                    buffer.exitSubpart(true);
                    buffer.newLine();
                    buffer.append("}");
                }
                first = false;
                previousGenNode = alternativeGenNode;
            }
        } else {
            // Should be only one choice
            altGenNodes.get(0).generate(buffer, monitor);
        }
        // Closes the brace opened for the partial conditional expression, only when one was opened
        // there.
        if (addCurlyBracket) {
            buffer.exitSubpart(true);
            buffer.newLine();
            buffer.append("}");
        }
    }

}
