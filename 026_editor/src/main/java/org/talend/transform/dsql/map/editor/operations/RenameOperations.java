/*
 * Builds undoable edits that rename either a variable or a group-as alias inside the DSQL fragment
 * text of map elements. A variable rename asks the variables service which elements reference the
 * old name, converts each reference's line/column range into character offsets, splices the new
 * name into each fragment, and groups one SetFragmentOperation per element under a composite
 * rooted at the elements' common ancestor. A group-as rename walks the parsed fragment tree of an
 * element and then of every descendant, collecting offsets where an expression path starts with
 * the alias or where the alias is declared. Both kinds share the same offset-based text splicing.
 * After dispose clears the API and undo context, none of the builders may be called.
 */
package org.talend.transform.dsql.map.editor.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.swt.graphics.Point;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.LimitNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.OffsetNode;
import org.talend.maplang.mql.parser.model.OrderByNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.utils.HPathNodeCollector;
import org.talend.transform.dsql.map.editor.variables.DsqlVariables;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class RenameOperations {

    /**
     * Supplies the variable references and parsed fragment trees, and is handed to every operation
     * built here.
     */
    private DsqlMapApi dsqlMapApi;

    /**
     * Undo context attached to every operation this class creates.
     */
    private IUndoContext undoContext;

    public RenameOperations(DsqlMapApi dsqlMapApi, IUndoContext undoContext) {
        super();
        this.dsqlMapApi = dsqlMapApi;
        this.undoContext = undoContext;
    }


    /**
     * Returns null when no element references oldName. mapElem only becomes the composite's focus
     * element; its own fragment is edited only if it is in the referencing set.
     */
    public DsqlOperation renameVariable(DSQLMapElem mapElem, String oldName, String newName) {
        Set<DSQLMapElem> mapElements = dsqlMapApi.getDsqlVariables().getMapElementsWithVariableReferences(oldName);
        if (mapElements != null && !mapElements.isEmpty()) {
            return createRenameOperation(oldName, newName, mapElem, mapElements);
        } else {
            return null;
        }
    }


    /**
     * The root is folded pairwise over the set: for elements A, B and C it is the common ancestor
     * of (common ancestor of A and B) and C. Returns null for a null or empty set.
     */
    protected CompositeDsqlOperation createRenameOperation(String oldName, String newName, DSQLMapElem mapElem,
            Set<DSQLMapElem> mapElements) {
        CompositeDsqlOperation renameOperation = null;
        if (mapElements != null && !mapElements.isEmpty()) {
            DSQLMapElem rootMapElem = null;
            List<SetFragmentOperation> renameOperations = new ArrayList<SetFragmentOperation>();
            for (DSQLMapElem mapElement : mapElements) {
                // The first element seeds the fold, so a single referencing element is its own
                // root.
                if (rootMapElem == null) {
                    rootMapElem = mapElement;
                } else {
                    rootMapElem = DsqlMapEditorUtils.getCommonAncestor(rootMapElem, mapElement);
                }
                SetFragmentOperation op = createRenameOperation(oldName, newName, mapElement);
                renameOperations.add(op);
            }
            // The composite is created only after the loop because its root is known only once
            // every element has been folded in.
            renameOperation = new CompositeDsqlOperation(dsqlMapApi, undoContext,
                    Messages.getMessage("DsqlOperations.rename.variable"), rootMapElem);
            renameOperation.setFocusElem(mapElem);
            for (SetFragmentOperation op : renameOperations) {
                renameOperation.add(op);
            }
        }
        return renameOperation;
    }


    protected SetFragmentOperation createRenameOperation(String oldName, String newName, DSQLMapElem mapElem) {
        List<Point> replaceOffsetList = getReplaceOffsetListForVariable(mapElem, oldName);
        return createRenameOperation(replaceOffsetList, newName, mapElem);
    }


    /**
     * The fragment is loaded into a DsqlScript only to translate line/column locations into
     * character offsets. Each resulting Point holds the begin offset in x and the exclusive end
     * offset in y, both relative to the unmodified fragment.
     */
    protected List<Point> getReplaceOffsetListForVariable(DSQLMapElem mapElem, String variable) {
        String fragment = mapElem.getDsqlFragment();
        DsqlScript script = new DsqlScript();
        script.setScript(fragment);
        List<Point> replaceOffsetList = new ArrayList<Point>();
        List<DsqlVariables.VariableReference> variableReferences = dsqlMapApi.getDsqlVariables().getVariableReferences(mapElem, variable);
        for (DsqlVariables.VariableReference varRef : variableReferences) {
            Range varRange = varRef.getRange();
            Point offsets = getOffsets(script, varRange);
            replaceOffsetList.add(offsets);
        }
        return replaceOffsetList;
    }


    /**
     * All offsets index the original fragment, so they are sorted by begin offset and the text is
     * rebuilt left to right in a single pass. Example: fragment "a+a", offsets (0,1) and (2,3),
     * newName "bb": "bb" is appended and index becomes 1, then "+" and "bb" are appended and index
     * becomes 3, so the result is "bb+bb". The sort reorders the caller's list in place.
     */
    protected SetFragmentOperation createRenameOperation(List<Point> replaceOffsetList, String newName, DSQLMapElem mapElem) {
        String fragment = mapElem.getDsqlFragment();
        Collections.sort(replaceOffsetList, new Comparator<Point>() {

            @Override
            public int compare(Point o1, Point o2) {
                return o1.x - o2.x;
            }
        });
        StringBuilder buf = new StringBuilder();
        int index = 0;
        for (Iterator<Point> iter = replaceOffsetList.iterator(); iter.hasNext();) {
            Point replaceOffsets = iter.next();
            int oldBeginOffset = replaceOffsets.x;
            // When a reference begins exactly where the previous one ended, no text lies between
            // them and nothing is copied.
            if (oldBeginOffset > index) {
                buf.append(fragment.substring(index, oldBeginOffset));
            }
            buf.append(newName);
            index = replaceOffsets.y;
        }
        // The tail after the last reference is copied only if text remains; when a reference ends
        // the fragment, index equals its length and nothing is appended.
        if (index <= fragment.length() - 1) {
            buf.append(fragment.substring(index));
        }
        String updatedFragment = buf.toString();
        // The operation receives both the original and the rebuilt fragment text.
        return new SetFragmentOperation(dsqlMapApi, undoContext, mapElem, fragment, updatedFragment);
    }


    protected Point getOffsets(DsqlScript dsqlScript, Range range) {
        Location loc1 = range.getBeginLocation();
        Location loc2 = range.getEndLocation();

        return new Point(dsqlScript.getOffset(loc1.getLine() - 1, loc1.getColumn() - 1),
                dsqlScript.getOffset(loc2.getLine() - 1, loc2.getColumn()));
    }


    /**
     * Always returns a composite rooted at mapElem, even when no occurrence is found; it covers
     * mapElem and its whole subtree.
     */
    public DsqlOperation renameGroupAsAlias(DSQLMapElem mapElem, String oldName, String newName) {
        CompositeDsqlOperation renameOperation = new CompositeDsqlOperation(dsqlMapApi, undoContext,
                Messages.getMessage("DsqlOperations.rename.groupas"), mapElem);
        renameOperation.setFocusElem(mapElem);
        populateRenameOperation(renameOperation, mapElem, oldName, newName);
        return renameOperation;
    }

    /**
     * The cheap textual check gates only the tree walk of this element. Children are visited
     * either way, since the alias can be referenced in nested elements even when this fragment
     * does not mention it.
     */
    protected void populateRenameOperation(CompositeDsqlOperation renameOperation, DSQLMapElem mapElem, String oldName,
            String newName) {
        if (dsqlMapApi.getDsqlFragments().hasFragmentNode(mapElem)
                && hasPossibleReferenceToGroupAsAlias(mapElem, oldName)) {
            FragmentNode fragmentNode = dsqlMapApi.getDsqlFragments().getFragmentNode(mapElem);
            populateRenameOperation(renameOperation, mapElem, fragmentNode, oldName, newName);
        }
        visitMapElem(renameOperation, mapElem, oldName, newName);
    }



    /**
     * Adds at most one SetFragmentOperation per element, covering all of that element's alias
     * occurrences.
     */
    protected void populateRenameOperation(CompositeDsqlOperation renameOperation, DSQLMapElem mapElem, FragmentNode fragmentNode,
            String oldName, String newName) {
        AliasReferences references = getGroupAsAliasReferences(mapElem, fragmentNode, oldName);
        if (!references.isEmpty()) {
            SetFragmentOperation operation = createRenameOperation(references.getAliasOffsetList(), newName, mapElem);
            renameOperation.add(operation);
        }
    }

    /**
     * The accumulator is built from this element's fragment, so every recorded offset is relative
     * to that fragment's text.
     */
    protected AliasReferences getGroupAsAliasReferences(DSQLMapElem mapElem, FragmentNode fragmentNode, String alias) {
        AliasReferences references = new AliasReferences(mapElem, alias);
        visitFragmentNode(references, fragmentNode);
        return references;
    }


    /**
     * Dispatches on the fragment's shape; any other fragment type contributes no references.
     */
    protected void visitFragmentNode(AliasReferences references, FragmentNode fragmentNode) {
        switch (fragmentNode.getType()) {
            case FULL_QUERY:
                visitFullQuery(references, fragmentNode.getQueryNode());
                break;
            case PARTIAL_QUERY:
                visitPartialQuery(references, fragmentNode.getPartialQueryNode());
                break;
            case CONDITIONAL_PARTIAL_QUERY:
                visitConditionalPartialQuery(references, fragmentNode.getConditionalPartialQueryNode());
                break;
            case FULL_EXPRESSION:
                visitConditionalAssignHolder(references, fragmentNode.getFragmentExpressionNode());
                break;
            case PARTIAL_CONDITIONAL_EXPRESSION:
                visitPartialConditionalExpression(references, fragmentNode.getConditionalContentNode());
                break;
            default:
                // Nothing to do...
        }
    }

    protected void visitConditionalAssignHolder(AliasReferences references,
            AbstractConditionalAssignHolder conditionalAssignHolder) {
        visitMultiConditionAssignContentNode(references, conditionalAssignHolder.getMultiConditionAssignContentNode());
    }

    protected void visitPartialConditionalExpression(AliasReferences references,
            ConditionalAssignContentNode condAssignContentNode) {
        visitConditionalAssignContentNode(references, condAssignContentNode);
    }

    /**
     * The condition expression is searched before the query body. The node itself is then passed
     * on as the partial query to walk.
     */
    protected void visitConditionalPartialQuery(AliasReferences references,
            ConditionalPartialQueryNode conditionalPartialQueryNode) {
        if (conditionalPartialQueryNode.hasConditionNode()) {
            visitELNode(references, conditionalPartialQueryNode.getConditionNode());
        }
        visitPartialQuery(references, conditionalPartialQueryNode);
    }

    /**
     * A missing condition is skipped, but the assigned content is always searched.
     */
    protected void visitConditionalAssignContentNode(AliasReferences references,
            ConditionalAssignContentNode condAssignContentNode) {
        ELNode conditionNode = condAssignContentNode.getConditionNode();
        if (conditionNode != null) {
            visitELNode(references, conditionNode);
        }
        visitAssignContentNode(references, condAssignContentNode);
    }


    /**
     * Every conditional branch is searched first, then the unconditional content when present.
     */
    protected void visitMultiConditionAssignContentNode(AliasReferences references,
            MultiConditionAssignContentNode multiCondAssignContentNode) {
        if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
            List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiCondAssignContentNode
                    .getConditionalAssignContentNodes();
            for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
                visitConditionalAssignContentNode(references, condAssignContentNode);
            }
        }
        if (multiCondAssignContentNode.hasAssignContentNode()) {
            visitAssignContentNode(references, multiCondAssignContentNode.getAssignContentNode());
        }

    }


    /**
     * The branches are exclusive. Block content is not searched, so alias uses inside a block node
     * are left unchanged.
     */
    protected void visitAssignContentNode(AliasReferences references, AssignContentNode assignContentNode) {
        if (assignContentNode.hasExpressionNode()) {
            visitELNode(references, assignContentNode.getExpressionNode().getELNode());
        } else if (assignContentNode.hasBlockNode()) {
            // Do nothing...
        } else if (assignContentNode.hasSubQueryNode()) {
            visitFullQuery(references, assignContentNode.getSubQueryNode());
        } else if (assignContentNode.hasMultiConditionAssignContentNode()) {
            visitMultiConditionAssignContentNode(references, assignContentNode.getMultiCondAssignContentNode());
        }

    }


    /**
     * Searches the with clauses, then the set nodes, then every select in order.
     */
    protected void visitFullQuery(AliasReferences references, QueryNode queryNode) {
        if (queryNode.hasWithNodes()) {
            queryNode.getWithNodes().forEach(withNode -> visitMultiConditionAssignContentNode(references,
                    withNode.getMultiConditionAssignContentNode()));
        }
        if (queryNode.hasSetNodes()) {
            visitSetNodes(references, queryNode.getSetNodes());
        }
        if (queryNode.hasSelectNodes()) {
            List<SelectNode> selectNodes = queryNode.getSelectNodes();
            for (SelectNode selectNode : selectNodes) {
                visitSelectNode(references, selectNode);
            }
        }
    }

    /**
     * Searches the from clause with its group-by, unnest and join parts, then order by, offset and
     * limit, and finally the selected content.
     */
    protected void visitSelectNode(AliasReferences references, SelectNode selectNode) {
        FromNode fromNode = selectNode.getFromNode();
        if (fromNode != null) {
            visitFromNode(references, fromNode);
        }
        if (selectNode.hasOrderByNode()) {
            visitOrderByNodes(references, selectNode.getOrderByNodes());
        }
        if (selectNode.hasOffsetNode()) {
            visitOffsetNode(references, selectNode.getOffsetNode());
        }
        if (selectNode.hasLimitNode()) {
            visitLimitNode(references, selectNode.getLimitNode());
        }
        visitSelectWhat(references, selectNode);
    }


    /**
     * Group-by keys, having, lets and sets are always searched. When this group-by declares the
     * alias being renamed, the declaration is recorded and the flag turns off the search of the
     * iteration source, the from lets, sets and where, the unnest chain and the join. When the
     * alias does not match, those clauses are searched too.
     */
    protected void visitFromNode(AliasReferences references, FromNode fromNode) {
        boolean visitFromUnnestJoinClauses = true;
        if (fromNode.hasGroupByNode()) {
            GroupByNode groupByNode = fromNode.getGroupByNode();
            List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
            for (GroupByKeyNode groupByKey : groupByKeys) {
                visitELNode(references, groupByKey.getELNode());
            }
            if (groupByNode.hasHavingNode()) {
                visitELNode(references, groupByNode.getHavingNode().getELNode());
            }
            if (groupByNode.hasLetNodes()) {
                visitLetNodes(references, groupByNode.getLetNodes());
            }
            if (groupByNode.hasSetNodes()) {
                visitSetNodes(references, groupByNode.getSetNodes());
            }
            // Only the begin location of the declaration is kept; the end offset is derived from
            // the alias length in addAliasOffset.
            if (groupByNode.hasGroupAs() && groupByNode.getGroupAs().equals(references.getAlias())) {
                // We found the GroupAs alias!
                references.addAliasOffset(groupByNode.getGroupAsAliasRange().getBeginLocation());
                visitFromUnnestJoinClauses = false;
            }
        }
        if (visitFromUnnestJoinClauses) {
            visitIterParam(references, fromNode.getIterParam());
            if (fromNode.hasLetNodes()) {
                visitLetNodes(references, fromNode.getLetNodes());
            }
            if (fromNode.hasSetNodes()) {
                visitSetNodes(references, fromNode.getSetNodes());
            }
            if (fromNode.hasWhereNode()) {
                visitELNode(references, fromNode.getWhereNode().getELNode());
            }
            // Unnest clauses form a linked chain through getUnnestNode; each link is searched
            // until the chain ends with null.
            UnnestNode unnestNode = fromNode.getUnnestNode();
            while (unnestNode != null) {
                visitIterParam(references, unnestNode.getIterParam());
                if (unnestNode.hasLetNodes()) {
                    visitLetNodes(references, unnestNode.getLetNodes());
                }
                if (unnestNode.hasSetNodes()) {
                    visitSetNodes(references, unnestNode.getSetNodes());
                }
                if (unnestNode.hasWhereNode()) {
                    visitELNode(references, unnestNode.getWhereNode().getELNode());
                }
                unnestNode = unnestNode.getUnnestNode();
            }
            // For a join, searches the source expression, the join condition, then its lets, sets
            // and where.
            if (fromNode.hasJoinNode()) {
                JoinNode joinNode = fromNode.getJoinNode();
                visitELNode(references, joinNode.getSourceNode());
                visitELNode(references, joinNode.getJoinConditionNode().getELNode());
                if (joinNode.hasLetNodes()) {
                    visitLetNodes(references, joinNode.getLetNodes());
                }
                if (joinNode.hasSetNodes()) {
                    visitSetNodes(references, joinNode.getSetNodes());
                }
                if (joinNode.hasWhereNode()) {
                    visitELNode(references, joinNode.getWhereNode().getELNode());
                }
            }
        }
    }


    /**
     * Multi-iteration parameters form a linked chain. The first source is searched before the loop
     * and each next() step searches the following one, so each source is visited once.
     */
    protected void visitIterParam(AliasReferences references, IterParam iterParam) {
        visitELNode(references, iterParam.getSourceNode());
        if (iterParam.isMultiIter()) {
            while (iterParam.hasNext()) {
                iterParam = iterParam.next();
                visitELNode(references, iterParam.getSourceNode());
            }
        }
    }


    /**
     * Each let expression is searched independently; an empty list adds nothing.
     */
    protected void visitLetNodes(AliasReferences references, List<LetNode> letNodes) {
        for (LetNode letNode : letNodes) {
            visitELNode(references, letNode.getELNode());
        }
    }

    protected void visitSetNodes(AliasReferences references, List<SetNode> setNodes) {
        for (SetNode setNode : setNodes) {
            visitELNode(references, setNode.getELNode());
        }
    }


    protected void visitOrderByNodes(AliasReferences references, List<OrderByNode> orderByNodes) {
        for (OrderByNode orderByNode : orderByNodes) {
            visitOrderByNode(references, orderByNode);
        }
    }

    protected void visitOrderByNode(AliasReferences references, OrderByNode orderByNode) {
        visitELNode(references, orderByNode.getELNode());
    }

    protected void visitOffsetNode(AliasReferences references, OffsetNode offsetNode) {
        visitELNode(references, offsetNode.getELNode());
    }

    protected void visitLimitNode(AliasReferences references, LimitNode limitNode) {
        visitELNode(references, limitNode.getELNode());
    }


    protected void visitSelectWhat(AliasReferences references, SelectNode selectNode) {
        visitConditionalAssignHolder(references, selectNode);
    }


    /**
     * Same clause order as a full query's select, without the selected content. Set nodes are
     * searched inline in the same way visitSetNodes does.
     */
    protected void visitPartialQuery(AliasReferences references, PartialQueryNode partialQueryNode) {
        if (partialQueryNode.hasWithNodes()) {
            partialQueryNode.getWithNodes().forEach(withNode -> visitMultiConditionAssignContentNode(references,
                    withNode.getMultiConditionAssignContentNode()));
        }
        if (partialQueryNode.hasSetNodes()) {
            for (SetNode setNode : partialQueryNode.getSetNodes()) {
                visitELNode(references, setNode.getELNode());
            }
        }
        if (partialQueryNode.hasFromNode()) {
            visitFromNode(references, partialQueryNode.getFromNode());
        }
        if (partialQueryNode.hasOrderByNode()) {
            visitOrderByNodes(references, partialQueryNode.getOrderByNodes());
        }
        if (partialQueryNode.hasOffsetNode()) {
            visitOffsetNode(references, partialQueryNode.getOffsetNode());
        }
        if (partialQueryNode.hasLimitNode()) {
            visitLimitNode(references, partialQueryNode.getLimitNode());
        }
    }

    /**
     * Collects every path node in the expression, using the ALL conditional visit policy, and
     * records those whose first segment is the alias. Because addAliasOffset spans only the alias
     * length, only that leading segment is replaced: for alias "g" and path "g.items", just the
     * "g" changes.
     */
    protected void visitELNode(AliasReferences references, ELNode elNode) {
        String alias = references.getAlias();
        HPathNodeCollector collector = new HPathNodeCollector(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL);
        elNode.accept(collector);
        if (collector.hasPathNodes()) {
            List<ELNode> pathNodes = collector.getPathNodes();
            for (ELNode pathNode : pathNodes) {
                String path = pathNode.getImage();
                if (MqlUtils.isFirstSegmentOf(alias, path)) {
                    references.addAliasOffset(pathNode.getRange().getBeginLocation());
                }
            }
        }
    }



    /**
     * A plain substring test, so it can report true for fragments that merely contain the alias
     * characters elsewhere; that only costs a tree walk that finds nothing. A null fragment gives
     * false.
     */
    protected boolean hasPossibleReferenceToGroupAsAlias(DSQLMapElem mapElem, String alias) {
        // Only a simple textual check on the fragment
        String fragment = mapElem.getDsqlFragment();
        if (fragment != null && fragment.contains(alias)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Splits are unrolled so their inner elements are visited too. Each child goes back through
     * populateRenameOperation, which visits its own children, so the whole subtree is walked
     * depth-first.
     */
    protected void visitMapElem(CompositeDsqlOperation renameOperation, DSQLMapElem mapElem, String oldName, String newName) {
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            for (DSQLMapElem child : children) {
                populateRenameOperation(renameOperation, child, oldName, newName);
            }
        }
    }

    /**
     * Drops both references; any builder called afterwards would dereference a null API.
     */
    public void dispose() {
        this.undoContext = null;
        this.dsqlMapApi = null;
    }

    /**
     * Per-element accumulator of alias occurrences. The script is built from the element's
     * fragment at construction, the same text that createRenameOperation later splices, so the
     * offsets line up.
     */
    private static class AliasReferences {
        private String alias;
        private DsqlScript script;
        private List<Point> aliasOffsetList;

        public AliasReferences(DSQLMapElem mapElem, String alias) {
            super();
            this.alias = alias;
            this.script = new DsqlScript();
            this.script.setScript(mapElem.getDsqlFragment());
            this.aliasOffsetList = new ArrayList<Point>();
        }

        public String getAlias() {
            return alias;
        }

        public void addAliasOffset(Location beginLoc) {
            int offset1 = script.getOffset(beginLoc.getLine() - 1, beginLoc.getColumn() - 1);
            int offset2 = offset1 + alias.length();
            Point offsets = new Point(offset1, offset2);
            aliasOffsetList.add(offsets);
        }

        public boolean isEmpty() {
            return aliasOffsetList.isEmpty();
        }

        /**
         * Returns the live list, which createRenameOperation sorts in place.
         */
        public List<Point> getAliasOffsetList() {
            return aliasOffsetList;
        }
    }


}
