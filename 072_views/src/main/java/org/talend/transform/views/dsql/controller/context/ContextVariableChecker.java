/*
 * Walks the parsed main fragment of a DSQL map, and then the content node of each parameterized
 * expression, to find every getContextVariable call whose first argument is a string literal. Each
 * name found is resolved against an IContextManager context into a typed ContextVariable.
 * getContextVariables is the entry point. The visit methods go down the query model (WITH, SET,
 * SELECT with FROM, UNNEST, JOIN, GROUP BY, ORDER BY, OFFSET, LIMIT and the selected content)
 * until they reach EL expression nodes. At each one, visitELNode runs the shared collector and
 * registers the names into one ContextVariables accumulator passed through every call. The
 * collector field is mutable state that is reset before each expression, so its found list only
 * holds the calls of the expression being handled.
 */
package org.talend.transform.views.dsql.controller.context;

import java.util.List;

import org.talend.core.model.process.IContextManager;
import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.LimitNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.OffsetNode;
import org.talend.maplang.mql.parser.model.OrderByNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.views.dsql.controller.DsqlModelCache;

public class ContextVariableChecker {

    /**
     * One collector is reused for every expression of a walk; visitELNode clears it before each
     * use instead of creating a new visitor per node.
     */
    private GetContextVariableFuncCollector funcCollector = new GetContextVariableFuncCollector();

    /**
     * Returns null when the cache holds no main fragment node. It also returns null when the walk
     * registers nothing, because the accumulator only creates its map on the first successful
     * registration. A null contextName makes the accumulator use the manager's default context.
     */
    public List<ContextVariable> getContextVariables(DsqlMapServices dsqlMapServices, DsqlModelCache dsqlModelCache,
            IContextManager contextManager, String contextName) {
        final var dsqlMap = dsqlMapServices.getDsqlMap();
        final var fragmentNode = dsqlModelCache.getMainFragmentNode();
        if (fragmentNode != null) {
            final var contextVariables = new ContextVariables(dsqlMapServices, contextManager, contextName);
            visitFragmentNode(fragmentNode, contextVariables);
            // Parameterized expressions are held apart from the main fragment, so they are walked
            // separately into the same accumulator. A name used both there and in the main query
            // is kept once, because register returns early for names it already holds.
            if (dsqlMap.hasParameterizedExprDefinitions()) {
                final var paramExprNames = dsqlMap.getAllParameterizedExprNames();
                for (final var paramExprName : paramExprNames) {
                    final var paramExprContent = dsqlModelCache.getParamExprContentNode(paramExprName);
                    // A parameterized expression name with no cached content node is skipped
                    // rather than failing the whole walk.
                    if (paramExprContent != null) {
                        visitConditionalAssignHolder(paramExprContent, contextVariables);
                    }
                }
            }
            return contextVariables.getContextVariables();
        }
        return null;
    }

    /**
     * Only FULL_QUERY and FULL_EXPRESSION fragments are walked; any other fragment type adds no
     * variables.
     */
    protected void visitFragmentNode(FragmentNode fragmentNode, ContextVariables contextVariables) {
        final FragmentNode.Type fragmentNodeType = fragmentNode.getType();
        switch (fragmentNodeType) {
        case FULL_QUERY:
            visitFullQuery(fragmentNode.getQueryNode(), contextVariables);
            break;
        case FULL_EXPRESSION:
            visitConditionalAssignHolder(fragmentNode.getFragmentExpressionNode(), contextVariables);
            break;
        default:
            break;
        }
    }

    /**
     * The order WITH, SET, SELECT does not change the result: duplicates are ignored by register
     * and the final list is sorted. The order only affects which occurrence is met first. Each
     * part is guarded by its has-check, so a query without WITH or SET still reaches its SELECT
     * nodes.
     */
    protected void visitFullQuery(QueryNode queryNode, ContextVariables contextVariables) {
        if (queryNode.hasWithNodes()) {
            queryNode.getWithNodes()
                .forEach(withNode -> visitMultiConditionAssignContentNode(withNode.getMultiConditionAssignContentNode(),
                        contextVariables));
        }
        if (queryNode.hasSetNodes()) {
            visitSetNodes(queryNode.getSetNodes(), contextVariables);
        }
        if (queryNode.hasSelectNodes()) {
            final var selectNodes = queryNode.getSelectNodes();
            for (SelectNode selectNode : selectNodes) {
                visitSelectNode(selectNode, contextVariables);
            }
        }
    }

    /**
     * Only the expression of each variable declaration is inspected; the variable's own name is
     * not treated as a context variable.
     */
    protected void visitVarNodes(List<? extends AbstractVariableNode> varNodes, ContextVariables contextVariables) {
        for (AbstractVariableNode varNode : varNodes) {
            visitELNode(varNode.getELNode(), contextVariables);
        }
    }

    protected void visitLetNodes(List<LetNode> letNodes, ContextVariables contextVariables) {
        for (LetNode letNode : letNodes) {
            visitELNode(letNode.getELNode(), contextVariables);
        }
    }

    protected void visitSetNodes(List<SetNode> setNodes, ContextVariables contextVariables) {
        for (SetNode setNode : setNodes) {
            visitELNode(setNode.getELNode(), contextVariables);
        }
    }

    protected void visitOrderByNodes(List<OrderByNode> orderByNodes, ContextVariables contextVariables) {
        for (OrderByNode orderByNode : orderByNodes) {
            visitOrderByNode(orderByNode, contextVariables);
        }
    }

    protected void visitOrderByNode(OrderByNode orderByNode, ContextVariables contextVariables) {
        visitELNode(orderByNode.getELNode(), contextVariables);
    }

    protected void visitOffsetNode(OffsetNode offsetNode, ContextVariables contextVariables) {
        visitELNode(offsetNode.getELNode(), contextVariables);
    }

    protected void visitLimitNode(LimitNode limitNode, ContextVariables contextVariables) {
        visitELNode(limitNode.getELNode(), contextVariables);
    }

    protected void visitSelectWhat(SelectNode selectNode, ContextVariables contextVariables) {
        visitConditionalAssignHolder(selectNode, contextVariables);
    }

    protected void visitConditionalAssignHolder(AbstractConditionalAssignHolder conditionalAssignHolder,
            ContextVariables contextVariables) {
        visitMultiConditionAssignContentNode(conditionalAssignHolder.getMultiConditionAssignContentNode(), contextVariables);
    }

    /**
     * The conditional branches are visited first and the unconditional assignment afterwards.
     * Either part may be absent, and each is checked with its has-method before it is read.
     */
    protected void visitMultiConditionAssignContentNode(MultiConditionAssignContentNode multiCondAssignContentNode,
            ContextVariables contextVariables) {
        if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
            final var conditionalAssignContentNodes = multiCondAssignContentNode.getConditionalAssignContentNodes();
            for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
                visitConditionalAssignContentNode(condAssignContentNode, contextVariables);
            }
        }
        if (multiCondAssignContentNode.hasAssignContentNode()) {
            visitAssignContentNode(multiCondAssignContentNode.getAssignContentNode(), contextVariables);
        }
    }

    /**
     * A branch may have no condition node, in which case only its assigned content is walked. The
     * branch is itself passed as an AssignContentNode, so its content goes through the same
     * dispatch as an unconditional assignment.
     */
    protected void visitConditionalAssignContentNode(ConditionalAssignContentNode condAssignContentNode,
            ContextVariables contextVariables) {
        final var conditionNode = condAssignContentNode.getConditionNode();
        if (conditionNode != null) {
            visitELNode(conditionNode, contextVariables);
        }
        visitAssignContentNode(condAssignContentNode, contextVariables);
    }

    /**
     * Only the first kind of content present is visited, tested in the order array, expression,
     * block, subquery, nested multi-condition. A subquery goes back into visitFullQuery, and a
     * nested multi-condition goes back into visitMultiConditionAssignContentNode, so nesting of
     * any depth is covered by recursion.
     */
    protected void visitAssignContentNode(AssignContentNode assignContentNode, ContextVariables contextVariables) {
        if (assignContentNode.hasArrayNode()) {
            visitArrayNode(assignContentNode.getArrayNode(), contextVariables);
        } else if (assignContentNode.hasExpressionNode()) {
            visitELNode(assignContentNode.getExpressionNode().getELNode(), contextVariables);
        } else if (assignContentNode.hasBlockNode()) {
            visitBlockNode(assignContentNode.getBlockNode(), contextVariables);
        } else if (assignContentNode.hasSubQueryNode()) {
            visitFullQuery(assignContentNode.getSubQueryNode(), contextVariables);
        } else if (assignContentNode.hasMultiConditionAssignContentNode()) {
            visitMultiConditionAssignContentNode(assignContentNode.getMultiCondAssignContentNode(), contextVariables);
        }
    }

    protected void visitArrayNode(ArrayNode arrayNode, ContextVariables contextVariables) {
        if (arrayNode.hasItemNodes()) {
            visitConditionalAssignHolders(arrayNode.getItemNodes(), contextVariables);
        }
    }

    /**
     * The guard tests hasMqlNodes, but only the block's assign nodes are walked.
     */
    protected void visitBlockNode(BlockNode blockNode, ContextVariables contextVariables) {
        if (blockNode.hasMqlNodes()) {
            visitConditionalAssignHolders(blockNode.getAssignNodes(), contextVariables);
        }
    }

    protected void visitConditionalAssignHolders(List<? extends AbstractConditionalAssignHolder> conditionalAssignHolders,
            ContextVariables contextVariables) {
        for (AbstractConditionalAssignHolder conditionalAssignHolder : conditionalAssignHolders) {
            visitConditionalAssignHolder(conditionalAssignHolder, contextVariables);
        }
    }

    /**
     * FROM, ORDER BY, OFFSET and LIMIT are checked before the selected content. FROM is tested for
     * null, while the other clauses use their has-methods.
     */
    protected void visitSelectNode(SelectNode selectNode, ContextVariables contextVariables) {
        final var fromNode = selectNode.getFromNode();
        if (fromNode != null) {
            visitFromNode(fromNode, contextVariables);
        }
        if (selectNode.hasOrderByNode()) {
            visitOrderByNodes(selectNode.getOrderByNodes(), contextVariables);
        }
        if (selectNode.hasOffsetNode()) {
            visitOffsetNode(selectNode.getOffsetNode(), contextVariables);
        }
        if (selectNode.hasLimitNode()) {
            visitLimitNode(selectNode.getLimitNode(), contextVariables);
        }
        visitSelectWhat(selectNode, contextVariables);
    }

    /**
     * Visits, in this order: the FROM iteration sources, variables and WHERE; then each UNNEST in
     * the chain; then the JOIN source, condition, variables and WHERE; and last the GROUP BY keys,
     * HAVING and variables.
     */
    protected void visitFromNode(FromNode fromNode, ContextVariables contextVariables) {
        visitIterParam(fromNode.getIterParam(), contextVariables);
        if (fromNode.hasVarNodes()) {
            visitVarNodes(fromNode.getVarNodes(), contextVariables);
        }
        if (fromNode.hasWhereNode()) {
            visitELNode(fromNode.getWhereNode().getELNode(), contextVariables);
        }
        UnnestNode unnestNode = fromNode.getUnnestNode();
        // UNNEST nodes form a linked chain through getUnnestNode. For example, FROM a UNNEST b
        // UNNEST c visits a's clauses, then b's, then c's, and stops when the next link is null.
        while (unnestNode != null) {
            visitIterParam(unnestNode.getIterParam(), contextVariables);
            if (unnestNode.hasVarNodes()) {
                visitVarNodes(unnestNode.getVarNodes(), contextVariables);
            }
            if (unnestNode.hasWhereNode()) {
                visitELNode(unnestNode.getWhereNode().getELNode(), contextVariables);
            }
            unnestNode = unnestNode.getUnnestNode();
        }
        if (fromNode.hasJoinNode()) {
            final var joinNode = fromNode.getJoinNode();
            // The join's source and condition are always visited once a join exists; only its
            // variables and WHERE are optional.
            visitELNode(joinNode.getSourceNode(), contextVariables);
            visitELNode(joinNode.getJoinConditionNode().getELNode(), contextVariables);
            if (joinNode.hasVarNodes()) {
                visitVarNodes(joinNode.getVarNodes(), contextVariables);
            }
            if (joinNode.hasWhereNode()) {
                visitELNode(joinNode.getWhereNode().getELNode(), contextVariables);
            }
        }
        if (fromNode.hasGroupByNode()) {
            final var groupByNode = fromNode.getGroupByNode();
            // Every grouping key expression is scanned, since any of them may call
            // getContextVariable.
            final List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
            for (GroupByKeyNode groupByKey : groupByKeys) {
                visitELNode(groupByKey.getELNode(), contextVariables);
            }
            if (groupByNode.hasHavingNode()) {
                visitELNode(groupByNode.getHavingNode().getELNode(), contextVariables);
            }
            if (groupByNode.hasVarNodes()) {
                visitVarNodes(groupByNode.getVarNodes(), contextVariables);
            }
        }
    }

    /**
     * The first source is always visited. A multi-iteration parameter is a chain followed with
     * hasNext and next, reusing the parameter variable as the cursor. For example, a chain of
     * three parameters visits three source nodes.
     */
    protected void visitIterParam(IterParam iterParam, ContextVariables contextVariables) {
        visitELNode(iterParam.getSourceNode(), contextVariables);
        if (iterParam.isMultiIter()) {
            while (iterParam.hasNext()) {
                iterParam = iterParam.next();
                visitELNode(iterParam.getSourceNode(), contextVariables);
            }
        }
    }

    /**
     * Clears the previous expression's findings, lets the collector walk this tree, then reads
     * each matching call's first child as the variable name. Only string literals are registered,
     * so a call whose name is built from another expression adds nothing.
     */
    protected void visitELNode(ELNode elNode, ContextVariables contextVariables) {
        funcCollector.reset();
        elNode.accept(funcCollector);
        final var funcNodes = funcCollector.getFoundFuncNodes();
        if (!funcNodes.isEmpty()) {
            for (ELNode funcNode : funcNodes) {
                // A call with no arguments carries no name to look up.
                if (!funcNode.hasChildren()) {
                    continue;
                }
                final var nameNode = funcNode.getChild(0);
                if (MaplangModelUtils.isStringLiteral(nameNode)) {
                    final var image = nameNode.getImage();
                    // Quotes are removed only when present, so a quoted literal such as "host"
                    // registers as host, and an image without quotes is used as it is.
                    final var name = ExprValueUtils.hasQuotes(image) ? ExprValueUtils.unQuote(image) : image;
                    contextVariables.register(name);
                }
            }
        }
    }
}
