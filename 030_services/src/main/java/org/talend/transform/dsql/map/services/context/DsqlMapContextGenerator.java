/*
 * Walks a tree of DSQLMapElem nodes depth first and, for each element that carries a fragment,
 * walks that fragment's query syntax tree to build chains of input contexts. An optional listener
 * is told when each element starts, when each new context is created and when each element
 * finishes. FROM clauses become iteration, recursion, join and group-by contexts, each entered
 * from the previous one. Each context's scope runs from the end of its own definition to the start
 * of the next context, or to the end of its select or query. Only a partial query fragment changes
 * the context passed down to an element's children; elements with a virtual root fragment can have
 * nested virtual fragments generated instead of having their children visited.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.List;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.virtual.NestedVirtualFragmentGenerator;
import org.talend.transform.dsql.map.services.fragments.virtual.RootVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.utils.RangeUtils;

public class DsqlMapContextGenerator {

    /**
     * Services used to look up fragments, to generate virtual elements and to feed the nested
     * virtual fragment generator.
     */
    private DsqlMapServices dsqlMapServices;
    /**
     * Taken from dsqlMapServices once, in the constructor; every fragment lookup for every element
     * goes through it.
     */
    private DsqlFragments fragments;
    /**
     * May be null; every callback is guarded by a null check, and virtual generation is skipped
     * entirely without a listener, since only the listener supplies the
     * VirtualInputContextProvider.
     */
    private DsqlMapContextGenListener listener;
    /**
     * Fetched lazily by getFragmentParser, because only nested virtual fragment generation needs
     * it.
     */
    private DsqlFragmentParser fragmentParser;

    /**
     * Open end used by updateScope when no select or query range can bound the scope. One example
     * is a partial query's FROM, where both the select and the query are null.
     */
    private static final Location NO_LOCATION = new Location(-1, -1);

    public DsqlMapContextGenerator(DsqlMapServices dsqlMapServices, DsqlMapContextGenListener listener) {
        this.dsqlMapServices = dsqlMapServices;
        this.fragments = dsqlMapServices.getDsqlFragments();
        this.listener = listener;
    }

    /**
     * Starts with a null fragment type, so each element's virtual or model fragment is looked up,
     * and with the root's contexts entered from enclosingInputContext.
     */
    public void generateContext(DSQLMapElem mapElem, InputDsqlMapContext enclosingInputContext) {
        visitMapElem(mapElem, enclosingInputContext, null);
    }

    protected boolean hasFragmentNode(DSQLMapElem mapElem, FragmentType fragmentType) {
        // A null type means whatever virtual or model fragment the element has; a non-null type
        // restricts the lookup to that one type.
        return (fragmentType == null) ? fragments.hasVirtualOrModelFragmentNode(mapElem) : fragments.hasFragmentNode(mapElem, fragmentType);
    }

    protected FragmentNode getFragmentNode(DSQLMapElem mapElem, FragmentType fragmentType) {
        return (fragmentType == null) ? fragments.getVirtualOrModelFragmentNode(mapElem) : fragments.getFragmentNode(mapElem, fragmentType);
    }

    /**
     * Per element, the order is: exactly one start call (virtual or plain, when a listener
     * exists), then the fragment visit, then virtual generation and register, then the children,
     * then finishGenerating. Deleted elements return before any listener call.
     */
    protected void visitMapElem(DSQLMapElem mapElem, InputDsqlMapContext currentInputContext,
            FragmentType fragmentType) {

        if (mapElem.isDeleted()) {
            return;
        }

        // don't visit children of virtual nested nodes
        if (fragmentType == null && hasVirtualNestedFragment(mapElem)) {
            // Returns before any listener call, so such elements get neither a start nor a finish
            // notification.
            return;
        }

        VirtualInputContextProvider virtualInputContextProvider = null;
        boolean visitChildren = true;
        // Virtual generation is only attempted on the untyped pass, for elements with children and
        // a VIRTUAL_ROOT fragment, and only when a listener exists to supply the provider.
        if (fragmentType == null && DSQLMapModelUtils.hasChildren(mapElem) && hasVirtualRootFragment(mapElem)
                && listener != null) {
            virtualInputContextProvider = listener.startGeneratingVirtual(mapElem);
        }

        // A null provider, from the listener or from the conditions above, falls back to the plain
        // start call, so a non-null listener sees exactly one start call per visited element.
        if (virtualInputContextProvider == null && listener != null) {
            listener.startGenerating(mapElem);
        }

        InputDsqlMapContext inputContext = currentInputContext;

        // Children inherit the parent's fragment type unless nested virtual fragments are
        // generated below.
        FragmentType childFragType = fragmentType;
        if (hasFragmentNode(mapElem, fragmentType)) {
            FragmentNode fragmentNode = getFragmentNode(mapElem, fragmentType);
            // The returned context differs from the incoming one only for partial queries; it
            // becomes the context that every child is visited with.
            inputContext = visitFragmentNode(mapElem, fragmentNode, inputContext);
        }

        if (virtualInputContextProvider != null) {
            // create virtual children that have been pruned while creating
            // virtual root
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            RootVirtualFragment rootVirtualFragment = fragmentModel.getRootVirtualFragment();

            // Only when this returns true is the generated element read back from the root virtual
            // fragment.
            if (VirtualFragmentUtils.generateMapElemFromVirtualFragment(dsqlMapServices, virtualInputContextProvider, mapElem,
                    rootVirtualFragment)) {
                DSQLMapElem virtualMapElem = rootVirtualFragment.getGeneratedMapElem();
                if (virtualMapElem != null && rootVirtualFragment.isComplex()) {
                    // Existing nested virtual fragments of this element are cleared before new
                    // ones are generated from the complex virtual element.
                    fragments.clearNestedVirtualFragments(mapElem);
                    // A root record element paired with a generated array of records is matched
                    // against the array's item record instead of the array.
                    if (DSQLMapModelUtils.isRoot(mapElem) && mapElem.getElemType() == DSQLMapElemType.RECORD
                            && DSQLMapModelUtils.isArrayOfRecord(virtualMapElem)) {
                        virtualMapElem = ((DSQLMapArray) virtualMapElem).getItem();
                    }
                    // An array element paired with a generated map is matched against the map's
                    // entries instead.
                    if (virtualMapElem.getElemType() == DSQLMapElemType.MAP
                            && mapElem.getElemType() == DSQLMapElemType.ARRAY) {
                        virtualMapElem = ((DSQLMapMap) virtualMapElem).getEntries();
                    }
                    // create virtual nested fragments
                    NestedVirtualFragmentGenerator generator = new NestedVirtualFragmentGenerator(dsqlMapServices,
                            getFragmentParser(), rootVirtualFragment.getUid2model());
                    generator.generate(mapElem, virtualMapElem);
                    childFragType = FragmentType.VIRTUAL_NESTED;
                    // Turns off the child loop below for this element once nested virtual
                    // fragments exist.
                    visitChildren = false;
                }
            }
            // Runs whenever a provider was obtained, whether or not generation succeeded, after
            // the fragment visit and before any child is visited.
            virtualInputContextProvider.register();
        }

        if (visitChildren && DSQLMapModelUtils.hasChildren(mapElem)) {
            // All children get the same inputContext, so contexts entered by one child's fragment
            // never reach its siblings.
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            for (DSQLMapElem child : children) {
                visitMapElem(child, inputContext, childFragType);
            }
        }
        if (listener != null) {
            listener.finishGenerating(mapElem);
        }
    }

    /**
     * Dispatches on the fragment kind. Only PARTIAL_QUERY and CONDITIONAL_PARTIAL_QUERY replace
     * the returned context; every other kind returns the incoming one. Kinds not listed do
     * nothing.
     */
    protected InputDsqlMapContext visitFragmentNode(DSQLMapElem mapElem, FragmentNode fragmentNode,
            InputDsqlMapContext currentInputContext) {

        InputDsqlMapContext inputContext = currentInputContext;

        try {
            switch (fragmentNode.getType()) {
            case FULL_QUERY:
                // A full query's contexts stay inside the query and are not handed to the
                // children.
                visitFullQuery(mapElem, fragmentNode.getQueryNode(), inputContext);
                break;
            case PARTIAL_QUERY:
                inputContext = visitPartialQuery(mapElem, fragmentNode.getPartialQueryNode(), inputContext);
                break;
            case CONDITIONAL_PARTIAL_QUERY:
                inputContext = visitPartialQuery(mapElem, fragmentNode.getConditionalPartialQueryNode(), inputContext);
                break;
            case FULL_EXPRESSION:
                FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
                // currentInputContext still equals inputContext here, because nothing has
                // reassigned it in this branch.
                visitMultiConditionAssignContentNode(mapElem, fragExprNode.getMultiConditionAssignContentNode(),
                        currentInputContext);
                break;
            case PARTIAL_CONDITIONAL_EXPRESSION:
                ConditionalAssignContentNode condAssignContNode = fragmentNode.getConditionalContentNode();
                // A partial conditional expression is only walked when it holds a subquery; plain
                // conditional content creates no context.
                if (condAssignContNode.hasSubQueryNode()) {
                    QueryNode subQuery = condAssignContNode.getSubQueryNode();
                    visitFullQuery(mapElem, subQuery, inputContext);
                }
                break;
            default:
            }
        } catch (DsqlMapContextException e) {
            // Attaches the element whose fragment failed, so the caller can tell which element
            // raised the context error, then rethrows the same exception.
            e.setMapElem(mapElem);
            throw e;
        }
        return inputContext;
    }

    /*
     * Virtual fragment
     */
    protected boolean hasVirtualRootFragment(DSQLMapElem mapElem) {
        return fragments.hasFragmentNode(mapElem, FragmentType.VIRTUAL_ROOT);
    }

    protected boolean hasVirtualNestedFragment(DSQLMapElem mapElem) {
        return fragments.hasFragmentNode(mapElem, FragmentType.VIRTUAL_NESTED);
    }

    protected DsqlFragmentParser getFragmentParser() {
        if (fragmentParser == null) {
            // Cached after the first call, so later generations reuse the same parser.
            fragmentParser = dsqlMapServices.getDsqlFragments().getFragmentParser();
        }
        return fragmentParser;
    }

    /**
     * Each select starts its own context chain from currentInputContext, so contexts from one
     * select's FROM never carry into the next select. The input context is returned unchanged.
     */
    protected InputDsqlMapContext visitFullQuery(DSQLMapElem mapElem, QueryNode queryNode,
            InputDsqlMapContext currentInputContext) {
        List<SelectNode> selectNodes = queryNode.getSelectNodes();
        for (SelectNode selectNode : selectNodes) {
            InputDsqlMapContext inputContext = currentInputContext;
            FromNode fromNode = selectNode.getFromNode();
            if (fromNode != null) {
                inputContext = visitFromNode(mapElem, fromNode, queryNode, selectNode, currentInputContext);
            }

            // The select's content is visited with the last context entered by its FROM, or with
            // the incoming one when there is no FROM.
            visitSelectWhat(mapElem, selectNode, inputContext);
        }
        return currentInputContext;
    }

    protected void visitSelectWhat(DSQLMapElem mapElem, SelectNode selectNode, InputDsqlMapContext currentInputContext) {
        MultiConditionAssignContentNode multiCondAssignNode = selectNode.getMultiConditionAssignContentNode();

        visitMultiConditionAssignContentNode(mapElem, multiCondAssignNode, currentInputContext);
    }

    /**
     * Conditional branches are visited first, then the unconditional content; both kinds may be
     * present, and each is visited with the same context.
     */
    protected void visitMultiConditionAssignContentNode(DSQLMapElem mapElem,
            MultiConditionAssignContentNode multiCondAssignNode, InputDsqlMapContext currentInputContext) {
        if (multiCondAssignNode.hasConditionalAssignContentNodes()) {
            List<ConditionalAssignContentNode> condAssignNodes = multiCondAssignNode.getConditionalAssignContentNodes();
            for (ConditionalAssignContentNode condAssignNode : condAssignNodes) {
                visitAssignContentNode(mapElem, condAssignNode, currentInputContext);
            }
        }

        if (multiCondAssignNode.hasAssignContentNode()) {
            visitAssignContentNode(mapElem, multiCondAssignNode.getAssignContentNode(), currentInputContext);
        }
    }

    protected void visitAssignContentNode(DSQLMapElem mapElem, AssignContentNode assignContentNode,
            InputDsqlMapContext currentInputContext) {
        // Content that is not defined is skipped. Otherwise the checks run in a fixed order,
        // subquery, block, expression, array, and whatever is left is treated as nested
        // multi-condition content.
        if (assignContentNode.isContentDefined()) {
            if (assignContentNode.hasSubQueryNode()) {
                visitFullQuery(mapElem, assignContentNode.getSubQueryNode(), currentInputContext);
            } else if (assignContentNode.hasBlockNode()) {
                visitBlockNode(mapElem, assignContentNode.getBlockNode(), currentInputContext);
            } else if (assignContentNode.hasExpressionNode()) {
                visitExpression(mapElem, assignContentNode.getExpressionNode(), currentInputContext);
            } else if (assignContentNode.hasArrayNode()) {
                visitArrayNode(mapElem, assignContentNode.getArrayNode(), currentInputContext);
            } else {
                visitMultiConditionAssignContentNode(mapElem, assignContentNode.getMultiCondAssignContentNode(),
                        currentInputContext);
            }
        }
    }

    /**
     * Walks the EL expression tree and visits every embedded subquery as a full query with the
     * same context; super.visitExternal keeps the base visitor's result for each external node.
     */
    protected void visitExpression(final DSQLMapElem mapElem, ExpressionNode expressionNode,
            final InputDsqlMapContext currentInputContext) {
        ELNode exprNode = expressionNode.getELNode();
        BaseBooleanExprModelVisitor visitor = new BaseBooleanExprModelVisitor() {
            @Override
            public Boolean visitExternal(ELNode externalNode) {
                if (externalNode instanceof SubQueryELNode) {
                    SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
                    visitFullQuery(mapElem, subQueryELNode.getQueryNode(), currentInputContext);
                }
                return super.visitExternal(externalNode);
            }
        };
        exprNode.accept(visitor);
    }

    protected void visitBlockNode(DSQLMapElem mapElem, BlockNode blockNode, InputDsqlMapContext currentInputContext) {
        List<AssignNode> assignNodes = blockNode.getAssignNodes();
        // Each assignment in the block is visited in order with the same context.
        for (AssignNode assignNode : assignNodes) {
            visitMultiConditionAssignContentNode(mapElem, assignNode.getMultiConditionAssignContentNode(), currentInputContext);
        }
    }

    protected void visitArrayNode(DSQLMapElem mapElem, ArrayNode arrayNode, InputDsqlMapContext currentInputContext) {
        List<ArrayItemNode> itemNodes = arrayNode.getItemNodes();
        // Each array item is visited in order with the same context.
        for (ArrayItemNode itemNode : itemNodes) {
            visitMultiConditionAssignContentNode(mapElem, itemNode.getMultiConditionAssignContentNode(), currentInputContext);
        }
    }

    /**
     * A partial query carries only a FROM, so it is passed with a null query and a null select.
     * Its last context therefore gets an open scope ending at NO_LOCATION.
     */
    protected InputDsqlMapContext visitPartialQuery(DSQLMapElem mapElem, PartialQueryNode partialQueryNode,
            InputDsqlMapContext currentInputContext) {
        if (partialQueryNode.hasFromNode()) {
            return visitFromNode(mapElem, partialQueryNode.getFromNode(), null, null, currentInputContext);
        }
        return currentInputContext;
    }

    /**
     * Sets the scope of the last context in a chain. Example: if the context is defined up to
     * location E and the select has a subquery or the query has several selects, the scope is E to
     * the end of the select's full range. Otherwise it is E to the end of the query when that
     * range is valid, else E to NO_LOCATION. When selectNode is non-null the query must be
     * non-null too, and the context must be an AbstractInputDsqlMapContext for the cast to
     * succeed.
     */
    protected void updateScope(InputDsqlMapContext inputContext, SelectNode selectNode, QueryNode query) {
        Range scope = null;
        Range ctxDefRange = inputContext.getContextDefRange();
        if (selectNode != null && (MaplangModelUtils.hasSubQuery(selectNode) || query.hasMultipleSelectNodes())) {
            Range selectRange = RangeUtils.getFullRange(selectNode);
            scope = new Range(ctxDefRange.getEndLocation(), selectRange.getEndLocation());
        } else {
            if (query != null && query.getRange() != null && query.getRange().isValid()) {
                scope = new Range(ctxDefRange.getEndLocation(), query.getRange().getEndLocation());
            } else {
                scope = new Range(ctxDefRange.getEndLocation(), NO_LOCATION);
            }
        }
        ((AbstractInputDsqlMapContext) inputContext).setScope(scope);
    }

    /**
     * Closes the previous context at the point where the next one's definition begins. Example: an
     * iteration defined over 10..20 followed by a join defined over 30..40 gives the iteration the
     * scope 20..30.
     */
    protected void updateScope(InputDsqlMapContext previousInputContext, InputDsqlMapContext nextInputContext) {
        Range scope = new Range(previousInputContext.getContextDefRange().getEndLocation(), nextInputContext
                .getContextDefRange().getBeginLocation());
        ((AbstractInputDsqlMapContext) previousInputContext).setScope(scope);
    }

    /**
     * Builds the chain in a fixed order: the FROM iteration, its extra multi-iteration parameters,
     * its recursion, then each unnest node with its own parameters and recursion, then the join,
     * then the group by. Each context is entered from the previous one and the last is returned.
     * The first argument of enterIterationContext is true for the FROM node's own parameters and
     * recursion and false for those of unnest nodes.
     */
    protected InputDsqlMapContext visitFromNode(DSQLMapElem mapElem, FromNode fromNode, QueryNode queryNode,
            SelectNode selectNode, InputDsqlMapContext currentInputContext) {
        InputDsqlMapContext inputContext = currentInputContext;
        NestedIterationNode iterNode = fromNode;
        IterParam iterParam = iterNode.getIterParam();
        // The first context is only announced here; its scope is set when the next context is
        // entered, or by updateScope at the end if it stays the last one.
        InputDsqlMapContext newInputContext = inputContext.enterIterationContext(true, mapElem, iterParam, iterNode.getRange());
        notifyOnNewInputContext(mapElem, newInputContext, inputContext);
        inputContext = newInputContext;
        // Every further parameter of a multi-iteration gets its own context, positioned by the
        // parameter's own range rather than the node's.
        if(iterParam.isMultiIter()) {
            while(iterParam.hasNext()) {
                iterParam = iterParam.next();
                newInputContext = inputContext.enterIterationContext(true, mapElem, iterParam, iterParam.getRange());
                inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
            }
        }
        if (iterNode.hasRecursionNode()) {
            RecursionNode recursionNode = iterNode.getRecursionNode();
            // A recursion over the same source path as its iteration creates no extra context.
            if (!recursionNode.getSourceHPath().equals(iterNode.getSourceHPath())) {
                newInputContext = inputContext.enterRecursiveIterationContext(true, mapElem, recursionNode,
                        recursionNode.getRange());
                inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
            }
        }
        // Unnest nodes form a chain; iterNode moves to each unnest in turn until none is left.
        while (iterNode.hasUnnestNode()) {
            iterNode = iterNode.getUnnestNode();
            iterParam = iterNode.getIterParam();
            newInputContext = inputContext
                    .enterIterationContext(false, mapElem, iterParam, iterNode.getRange());
            inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
            if (iterParam.isMultiIter()) {
                while (iterParam.hasNext()) {
                    iterParam = iterParam.next();
                    newInputContext = inputContext.enterIterationContext(false, mapElem, iterParam,
                            iterParam.getRange());
                    inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
                }
            }
            if (iterNode.hasRecursionNode()) {
                RecursionNode recursionNode = iterNode.getRecursionNode();
                if (!recursionNode.getSourceHPath().equals(iterNode.getSourceHPath())) {
                    newInputContext = inputContext.enterRecursiveIterationContext(false, mapElem, recursionNode,
                            recursionNode.getRange());
                    inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
                }
            }
        }

        if (fromNode.hasJoinNode()) {
            JoinNode joinNode = fromNode.getJoinNode();
            newInputContext = inputContext.enterJoinContext(mapElem, joinNode.getSourceNode(), joinNode.getSourceHPath(),
                    joinNode.getAlias(), joinNode.getSourceHPathRange(), joinNode.getRange());
            inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
        }

        if (fromNode.hasGroupByNode()) {
            GroupByNode groupByNode = fromNode.getGroupByNode();
            newInputContext = inputContext.enterGroupByContext(mapElem, groupByNode.getGroupByKeys(),
                    groupByNode.getGroupAs(), groupByNode.getGroupAsAliasRange(), groupByNode.getRange());
            inputContext = updateScopeAndNotify(mapElem, inputContext, newInputContext);
        }

        // Only the final context is given a scope reaching the end of the select or query; earlier
        // ones were closed by updateScopeAndNotify.
        updateScope(inputContext, selectNode, queryNode);

        return inputContext;
    }

    protected InputDsqlMapContext updateScopeAndNotify(DSQLMapElem mapElem, InputDsqlMapContext currentInputContext,
            InputDsqlMapContext newInputContext) {
        // The previous context's scope is set before the listener hears of the new context, so
        // listeners always see it closed.
        updateScope(currentInputContext, newInputContext);
        notifyOnNewInputContext(mapElem, newInputContext, currentInputContext);
        return newInputContext;
    }

    protected void notifyOnNewInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
            InputDsqlMapContext parentInputContext) {
        if (this.listener != null) {
            this.listener.onNewDsqlMapInputContext(mapElem, newInputContext, parentInputContext);
        }
    }

    /**
     * For each element that is not skipped, a non-null listener gets one of the two start calls,
     * zero or more new-context calls and one finish call. Returning null from
     * startGeneratingVirtual makes the generator call startGenerating instead and skip virtual
     * generation.
     */
    public interface DsqlMapContextGenListener {

        void startGenerating(DSQLMapElem mapElem);

        VirtualInputContextProvider startGeneratingVirtual(DSQLMapElem mapElem);

        void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
                InputDsqlMapContext parentInputContext);

        void finishGenerating(DSQLMapElem mapElem);

    }

}
