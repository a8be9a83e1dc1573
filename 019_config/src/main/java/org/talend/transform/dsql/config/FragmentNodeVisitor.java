/*
 * Walks a parsed fragment tree depth first and hands EL expression nodes to an optional callback.
 * visitFragmentNode is the only public entry point: it visits the fragment's variable nodes first,
 * then picks one body branch by fragment type. Each branch descends through query, select, from,
 * iteration, join, group-by and assignment nodes, and every path ends in visitWithElNode or
 * visitElNode, which report a node before descending into its children. The only state is the
 * callback fixed at construction, so the same instance can walk several fragments in turn.
 */
package org.talend.transform.dsql.config;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractMqlNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.BaseQueryELNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.WithELNode;
import org.talend.maplang.mql.parser.model.WithNode;

/**
 * A visitor for {@link org.talend.maplang.fragment.parser.model.FragmentNode} instances.
 * <p>
 * For every {@link ELNode} that is visited, the consumer {@link #elNodeConsumer} will be called.
 */
public class FragmentNodeVisitor {

    /**
     * A callback for each {@link ELNode} that is visited during this {@link FragmentNodeVisitor}.
     */
    private final Consumer<ELNode> elNodeConsumer;

    /**
     * Create a new {@link FragmentNodeVisitor} that will use the given {@code pElNodeConsumer} as a consumer for
     * every {@link ELNode} that is going to be visited.
     * 
     * @param pElNodeConsumer A callback for every {@link ELNode} that is going to be visited; may be null.
     */
    public FragmentNodeVisitor(Consumer<ELNode> pElNodeConsumer) {
        // Stored as given; a null callback makes consume a no-op, so the traversal still runs but
        // reports nothing.
        elNodeConsumer = pElNodeConsumer;
    }

    /**
     * Variable nodes are visited before the type-specific body, so the callback sees the EL nodes
     * of fragment variables first; types missing from the switch get only their variable nodes
     * visited.
     */
    public void visitFragmentNode(FragmentNode fragmentNode) {
        if (fragmentNode.hasVariableNodes()) {
            visitWithElNodes(fragmentNode.getVariableNodes());
        }
        // Exactly one body getter is used per type, e.g. a FULL_EXPRESSION fragment is walked as a
        // conditional assign holder, while PARTIAL_CONDITIONAL_EXPRESSION goes straight to a
        // single conditional content node.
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
        default:
            // Nothing more to visit for the other types
            break;
        }
    }

    private void visitConditionalAssignHolders(List<? extends AbstractConditionalAssignHolder> conditionalAssignHolders) {
        for (AbstractConditionalAssignHolder conditionalAssignHolder : conditionalAssignHolders) {
            visitConditionalAssignHolder(conditionalAssignHolder);
        }
    }

    /**
     * A holder whose multi-condition content node is null contributes nothing to the walk.
     */
    private void visitConditionalAssignHolder(AbstractConditionalAssignHolder conditionalAssignHolder) {
        MultiConditionAssignContentNode multiConditionAssignContentNode = conditionalAssignHolder
                .getMultiConditionAssignContentNode();
        if (multiConditionAssignContentNode != null) {
            visitMultiConditionAssignContentNode(multiConditionAssignContentNode);
        }
    }

    /**
     * Conditional branches are visited in list order before the plain assign content node, so the
     * callback sees all branch nodes before that content.
     */
    private void visitMultiConditionAssignContentNode(MultiConditionAssignContentNode multiConditionAssignContentNode) {
        if (multiConditionAssignContentNode.hasConditionalAssignContentNodes()) {
            visitConditionAssignContentNodes(multiConditionAssignContentNode.getConditionalAssignContentNodes());
        }
        if (multiConditionAssignContentNode.hasAssignContentNode()) {
            visitAssignContentNode(multiConditionAssignContentNode.getAssignContentNode());
        }
    }

    private void visitConditionAssignContentNodes(List<ConditionalAssignContentNode> conditionalAssignContentNodes) {
        for (ConditionalAssignContentNode assignContentNode : conditionalAssignContentNodes) {
            visitConditionalAssignContentNode(assignContentNode);
        }
    }

    /**
     * The node is walked as a partial query first and its condition EL node afterwards, so the
     * condition is reported after the whole query body.
     */
    private void visitConditionalPartialQuery(ConditionalPartialQueryNode conditionalPartialQueryNode) {
        visitPartialQueryNode(conditionalPartialQueryNode);
        if (conditionalPartialQueryNode.hasConditionNode()) {
            visitElNode(conditionalPartialQueryNode.getConditionNode());
        }
    }

    /**
     * Order of visit is variables, from, order-by, offset, then limit; the same order
     * visitSelectNode uses after its own content.
     */
    private void visitPartialQueryNode(PartialQueryNode partialQueryNode) {
        if (partialQueryNode.hasVarNodes()) {
            List<AbstractMqlNode> varNodes = partialQueryNode.getVarNodes();
            for (AbstractMqlNode varNode : varNodes) {
                // A SetNode carries one EL node, a WithNode is walked as a conditional assign
                // holder, and variable nodes of any other class are skipped.
                if (varNode instanceof SetNode) {
                    visitWithElNode((SetNode) varNode);
                } else if (varNode instanceof WithNode) {
                    visitConditionalAssignHolder((WithNode) varNode);
                }
            }
        }
        if (partialQueryNode.hasFromNode()) {
            visitFromNode(partialQueryNode.getFromNode());
        }
        if (partialQueryNode.hasOrderByNode()) {
            visitWithElNodes(partialQueryNode.getOrderByNodes());
        }
        if (partialQueryNode.hasOffsetNode()) {
            visitWithElNode(partialQueryNode.getOffsetNode());
        }
        if (partialQueryNode.hasLimitNode()) {
            visitWithElNode(partialQueryNode.getLimitNode());
        }
    }

    /**
     * The from node is walked as a nested iteration (source, where, variables, unnest) before its
     * group-by and join parts.
     */
    private void visitFromNode(FromNode fromNode) {
        visitNestedIterationNode(fromNode);
        if (fromNode.hasGroupByNode()) {
            visitGroupByNode(fromNode.getGroupByNode());
        }
        if (fromNode.hasJoinNode()) {
            visitJoinNode(fromNode.getJoinNode());
        }
    }

    /**
     * The unnest node is walked with plain iteration logic, so any unnest it may hold of its own
     * is not followed.
     */
    private void visitNestedIterationNode(NestedIterationNode nestedIterationNode) {
        visitIterationNode(nestedIterationNode);
        if (nestedIterationNode.hasUnnestNode()) {
            visitIterationNode(nestedIterationNode.getUnnestNode());
        }
    }

    private void visitIterationNode(IterationNode iterationNode) {
        visitIterParam(iterationNode.getIterParam());
        if (iterationNode.hasWhereNode()) {
            visitWithElNode(iterationNode.getWhereNode());
        }
        if (iterationNode.hasVarNodes()) {
            visitWithElNodes(iterationNode.getVarNodes());
        }
    }

    /**
     * A join must have a source node and a join condition node, because neither is checked for
     * null before being visited.
     */
    private void visitJoinNode(JoinNode joinNode) {
        visitIterationNode(joinNode);
        visitElNode(joinNode.getSourceNode());
        visitWithElNode(joinNode.getJoinConditionNode());
    }

    /**
     * Group keys are read without a presence check, so the key list must not be null; keys are
     * reported in list order, then having, then variables.
     */
    private void visitGroupByNode(GroupByNode groupByNode) {
        List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
        for (GroupByKeyNode groupByKey : groupByKeys) {
            visitElNode(groupByKey.getELNode());
        }
        if (groupByNode.hasHavingNode()) {
            visitWithElNode(groupByNode.getHavingNode());
        }
        if (groupByNode.hasVarNodes()) {
            visitWithElNodes(groupByNode.getVarNodes());
        }
    }

    /**
     * A null parameter means nothing to visit. For a multi-iteration parameter the chain is
     * followed through next(): with three chained parameters, the first source is visited before
     * the loop and the loop visits the second and third; reassigning the local parameter does not
     * touch the caller's reference.
     */
    private void visitIterParam(IterParam iterParam) {
        if (iterParam == null) {
            return;
        }
        visitElNode(iterParam.getSourceNode());
        if (iterParam.isMultiIter()) {
            while ((iterParam.hasNext())) {
                iterParam = iterParam.next();
                visitElNode(iterParam.getSourceNode());
            }
        }
    }

    /**
     * Reached from a full-query fragment and recursively from sub-queries in assignments and query
     * EL nodes, so nested queries are walked by the same rules: variables, parameterized with
     * nodes, then each select.
     */
    private void visitQueryNode(QueryNode queryNode) {
        if (queryNode.hasVarNodes()) {
            List<AbstractMqlNode> varNodes = queryNode.getVarNodes();
            for (AbstractMqlNode varNode : varNodes) {
                if (varNode instanceof SetNode) {
                    visitWithElNode((SetNode) varNode);
                } else if (varNode instanceof WithNode) {
                    visitConditionalAssignHolder((WithNode) varNode);
                }
            }
        }
        if (queryNode.hasParameterizedWithNodes()) {
            visitConditionalAssignHolders(queryNode.getParameterizedWithNodes());
        }
        if (queryNode.hasSelectNodes()) {
            visitSelectNodes(queryNode.getSelectNodes());
        }
    }

    private void visitSelectNodes(List<SelectNode> selectNodes) {
        for (SelectNode selectNode : selectNodes) {
            visitSelectNode(selectNode);
        }
    }

    private void visitSelectNode(SelectNode selectNode) {
        visitConditionalAssignHolder(selectNode);
        if (selectNode.hasFromNode()) {
            visitFromNode(selectNode.getFromNode());
        }
        if (selectNode.hasOrderByNode()) {
            visitWithElNodes(selectNode.getOrderByNodes());
        }
        if (selectNode.hasOffsetNode()) {
            visitWithElNode(selectNode.getOffsetNode());
        }
        if (selectNode.hasLimitNode()) {
            visitWithElNode(selectNode.getLimitNode());
        }
    }

    /**
     * Content before condition, the same order visitConditionalPartialQuery uses.
     */
    private void visitConditionalAssignContentNode(ConditionalAssignContentNode conditionalContentNode) {
        visitAssignContentNode(conditionalContentNode);
        if (conditionalContentNode.hasConditionNode()) {
            visitElNode(conditionalContentNode.getConditionNode());
        }
    }

    /**
     * Each kind of content is checked independently, so a node holding several kinds has all of
     * them visited in the order array, expression, block, sub-query, multi-condition; the last two
     * recurse back into the query and multi-condition visits, which covers nesting of any depth.
     */
    private void visitAssignContentNode(AssignContentNode assignContentNode) {
        if (assignContentNode.hasArrayNode()) {
            visitArrayNode(assignContentNode.getArrayNode());
        }
        if (assignContentNode.hasExpressionNode()) {
            visitWithElNode(assignContentNode.getExpressionNode());
        }
        if (assignContentNode.hasBlockNode()) {
            visitBlockNode(assignContentNode.getBlockNode());
        }
        if (assignContentNode.hasSubQueryNode()) {
            visitQueryNode(assignContentNode.getSubQueryNode());
        }
        if (assignContentNode.hasMultiConditionAssignContentNode()) {
            visitMultiConditionAssignContentNode(assignContentNode.getMultiCondAssignContentNode());
        }
    }

    private void visitArrayNode(ArrayNode arrayNode) {
        if (arrayNode.hasItemNodes()) {
            visitConditionalAssignHolders(arrayNode.getItemNodes());
        }
    }

    private void visitBlockNode(BlockNode blockNode) {
        if (blockNode.hasMqlNodes()) {
            visitConditionalAssignHolders(blockNode.getAssignNodes());
        }
    }

    private void visitWithElNodes(List<? extends WithELNode> withElNodes) {
        for (WithELNode withElNode : withElNodes) {
            visitWithElNode(withElNode);
        }
    }

    /**
     * Entries whose EL node is null are skipped, so the callback never receives null from this
     * path.
     */
    private void visitWithElNode(WithELNode withElNode) {
        ELNode elNode = withElNode.getELNode();
        if (elNode != null) {
            visitElNode(elNode);
        }
    }

    /**
     * Pre-order: the node is reported before its children, which then go through visitElNodes and
     * may not be reported themselves.
     */
    private void visitElNode(ELNode elNode) {
        consume(elNode);
        if (elNode.hasChildren()) {
            visitElNodes(elNode.getChildren());
        }
    }

    /**
     * Three child kinds are not reported themselves, only what they contain: the query of a query
     * EL node, the predicates of a path node and the parameters of a parameterized with call. A
     * path child with two predicates yields callbacks for those two predicates and their children,
     * not for the path node; every other child is reported and descended into.
     */
    private void visitElNodes(List<ELNode> children) {
        for (ELNode child : children) {
            if (child instanceof BaseQueryELNode) {
                visit((BaseQueryELNode) child);
            } else if (child instanceof HPathNodeWithPredicates) {
                visit((HPathNodeWithPredicates) child);
            } else if (child instanceof MqlParameterizedWithCallNode) {
                visit((MqlParameterizedWithCallNode) child);
            } else {
                // consume this node and visit its children
                visitElNode(child);
            }
        }
    }

    /**
     * A query EL node without a query node adds nothing to the walk.
     */
    private void visit(BaseQueryELNode queryElNode) {
        if (queryElNode.hasQueryNode()) {
            visitQueryNode(queryElNode.getQueryNode());
        }
    }

    private void visit(HPathNodeWithPredicates hpathNodeWithPredicates) {
        visitElNodes(hpathNodeWithPredicates.getPredicates());
    }

    /**
     * The parameter array is wrapped in a fixed-size list view so the parameters get the same
     * child dispatch as any other children.
     */
    private void visit(MqlParameterizedWithCallNode mqlParameterizedWithCallNode) {
        if (mqlParameterizedWithCallNode.hasParameterNodes()) {
            visitElNodes(Arrays.asList(mqlParameterizedWithCallNode.getParameterNodes()));
        }
    }

    /**
     * Only place where the callback is invoked; every reported node passes through here.
     */
    private void consume(ELNode elNode) {
        if (elNodeConsumer != null) {
            elNodeConsumer.accept(elNode);
        }
    }

}
