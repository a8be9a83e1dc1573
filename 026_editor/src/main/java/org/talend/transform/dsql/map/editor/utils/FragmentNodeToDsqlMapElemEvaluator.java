package org.talend.transform.dsql.map.editor.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.impl.MqlAggregationContextEvaluator;
import org.talend.maplang.mql.interpreter.impl.mqlfunction.AggregationContext;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextException;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.variables.DsqlVariable;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

/**
 * Implements visitor to interpret parsed Fragment nodes to build DSQLMapElem object.
 */
public class FragmentNodeToDsqlMapElemEvaluator {

    /**
     * Index handed to initContext when an evaluation starts without an explicit parent input
     * context.
     */
    private static final int PARENT_CONTEXT_INDEX = -1;

    /**
     * Name of the record field whose type becomes the value type of a map built by a map-entry
     * SELECT.
     */
    private static final String MAP_VALUE = "value";

    /** DSQL Map API. */
    private DsqlMapApi dsqlMapApi;

    /** Map of variables for their previously evaluated expression */
    private Map<String, DSQLMapElem> temporaryVariables = new HashMap<>();

    /** the factory. */
    private DSQLMapElemFactory factory;

    /** The map member where the evaluation is performed */
    private DSQLMapElem holder;

    /** the instance used to merge to selected expression. */
    private DsqlMapElemMergeStrategy mergeStrategy;

    /**
     * Constructor of the expression evaluator.
     * 
     * @param dsqlMapApi the dsqlMap API
     */
    public FragmentNodeToDsqlMapElemEvaluator(DsqlMapApi dsqlMapApi) {
		this.dsqlMapApi = dsqlMapApi;
		this.factory = dsqlMapApi.getDsqlMap().getFactory();
		this.mergeStrategy = new DsqlMapElemMergeStrategy(factory);
    }

    /**
     * Returns null when the fragment has neither an expression node nor a query node. A query here
     * is evaluated without a parent context and not as a variable.
     */
    public DSQLMapElem getDsqlMapElem(FragmentNode fragmentNode, DSQLMapElem outputMapElem) {
        DSQLMapElem dsqlMapElem = null;
        if (fragmentNode.hasFragmentExpressionNode()) {
            dsqlMapElem = getDsqlMapElem(fragmentNode.getFragmentExpressionNode(), outputMapElem);
        } else if (fragmentNode.hasQueryNode()) {
            dsqlMapElem = getDsqlMapElem(fragmentNode.getQueryNode(), outputMapElem, null, false);
        }
        return dsqlMapElem;
    }

	/**
	 * Entry point of the interpreter. That method evaluates the conditional assign to compute a
	 * {@link DSQLMapElem} object for the expression given in paramter.
	 * 
	 * @param conditionalAssignHolder the conditional assign holder (select node, let node, ...)
	 * @param outputMapElem the output map element for root context
	 * 
	 * @return a {@link DSQLMapElem}
	 */
	private DSQLMapElem getDsqlMapElem(AbstractConditionalAssignHolder conditionalAssignHolder, DSQLMapElem outputMapElem) {
		// holder is instance state, overwritten by every entry point and read by all later context
		// lookups. One evaluator must therefore not run two evaluations at the same time.
		this.holder = outputMapElem;
        // init input context provider
        InternalDsqlInputContextProvider contextProvider = new InternalDsqlInputContextProvider(this.dsqlMapApi);
		// The conditional assign holder is evaluated with no explicit parent input context. Its
		// provider is initialised from PARENT_CONTEXT_INDEX instead.
		contextProvider.initContext(PARENT_CONTEXT_INDEX);
        // init DSQLMapElem builder
        InternalDsqlMapElemBuilder dsqlMapElemBuilder = new InternalDsqlMapElemBuilder(factory);
        // visit the conditional assign tree
		visitConditionalAssignHolder(conditionalAssignHolder, dsqlMapElemBuilder, contextProvider);
        // get the resulting DSQLMapElem object
        return dsqlMapElemBuilder.getRootDsqlMapElem();
    }

    /**
     * Entry point of the interpretation. That method evaluates a query node of the fragment
     * expression language grammar to find the {@link DSQLMapElem} corresponding into the
     * dsqlSchema.
     * 
     * @param queryNode the query node object
     * @param outputMapElem the output map element for root context
     * @param parentInputContext the parent input context to use while evaluating sub query
     * @param isVariable specify if the query is a variable assignment query
     * 
     * @return a DSQLMapElem object
     */
	public DSQLMapElem getDsqlMapElem(QueryNode queryNode, DSQLMapElem outputMapElem, InputDsqlMapContext parentInputContext,
			boolean isVariable) {
		this.holder = outputMapElem;
        // check parent context parameter
        if (isVariable && parentInputContext == null) {
            // A variable assignment query must have a parent input context. The check fails before
            // any node is visited.
            throw new FragmentNodeToDsqlMapElemEvalException(
                    Messages.getMessage("FragmentNodeToDsqlMapElemEvaluator.parentInputContextMissing")); //$NON-NLS-1$
        }
        // init input context provider
        InternalDsqlInputContextProvider contextProvider = new InternalDsqlInputContextProvider(this.dsqlMapApi);
        contextProvider.initContext(parentInputContext, isVariable);
        // init DSQLMapElem builder
        InternalDsqlMapElemBuilder dsqlMapElemBuilder = new InternalDsqlMapElemBuilder(factory);
        // visit the query tree
        visitQueryNode(queryNode, dsqlMapElemBuilder, contextProvider);
        // get the resulting DSQLMapElem object
        return dsqlMapElemBuilder.getRootDsqlMapElem();
    }

	public DSQLMapElem getDsqlMapElem(WithNode withNode, DSQLMapElem outputMapElem, InputDsqlMapContext parentInputContext) {
		this.holder = outputMapElem;
		// check parent context
        if (parentInputContext == null) {
            throw new FragmentNodeToDsqlMapElemEvalException(
                    Messages.getMessage("FragmentNodeToDsqlMapElemEvaluator.parentInputContextMissing")); //$NON-NLS-1$
        }
        InternalDsqlMapElemBuilder dsqlMapElemBuilder = new InternalDsqlMapElemBuilder(factory);
        InternalDsqlInputContextProvider contextProvider = new InternalDsqlInputContextProvider(this.dsqlMapApi);
        contextProvider.initContext(parentInputContext, true);
        visitWithNode(withNode, parentInputContext, dsqlMapElemBuilder, contextProvider);
        return dsqlMapElemBuilder.getRootDsqlMapElem();
    }

	protected void visitQueryNode(QueryNode queryNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder,
			InternalDsqlInputContextProvider contextProvider) {
        // manage with node list
        if (queryNode.hasWithNodes()) {
            visitWithNodes(queryNode.getWithNodes(), contextProvider);
        }

        // manage all set nodes
        if (queryNode.hasSetNodes()) {
            visitSetNodes(queryNode.getSetNodes(), contextProvider);
        }

        queryNode.hasParameterizedWithNodes();

        // visit select nodes if there are several (union all) else visit the first select
        // node
        if (queryNode.hasMultipleSelectNodes()) {
            visitUnionAll(queryNode, dsqlMapElemBuilder, contextProvider);
        } else {
            // There is only one SELECT node within the query
			InternalDsqlInputContextProvider ctxProvider = new InternalDsqlInputContextProvider(this.dsqlMapApi);
			// A single SELECT gets its own provider seeded from the current internal context.
			// Iteration, join and group-by contexts entered for it therefore go on that provider.
			ctxProvider.initContext(contextProvider.getCurrentInternalContext());
            visitSelectNode(queryNode.getFirstSelectNode(), dsqlMapElemBuilder, ctxProvider);
        }
    }

	protected void visitWithNodes(List<WithNode> withNodes, InternalDsqlInputContextProvider contextProvider) {
		// All WITH nodes share the parent input context of the current holder, looked up once
		// before the loop.
		InputDsqlMapContext parentInputContext = dsqlMapApi.getDsqlMapContext().getParentInputContext(holder);
		// evaluate variable for each with node
		withNodes.stream().forEach(withNode -> {
			// Each WITH node gets its own builder, so results of different variables never mix.
			InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
			visitWithNode(withNode, parentInputContext, builder, contextProvider);
		});
    }

	protected void visitWithNode(
			WithNode withNode, InputDsqlMapContext parentInputContext, InternalDsqlMapElemBuilder builder,
			InternalDsqlInputContextProvider contextProvider) {
		// Each WITH variable is evaluated in a fresh provider entered on the parent input context
		// of holder.
		InternalDsqlInputContextProvider withCtxProvider = new InternalDsqlInputContextProvider(this.dsqlMapApi);
		withCtxProvider.enterVariableContext(parentInputContext);
		// evaluate var value
		visitConditionalAssignHolder(withNode, builder, withCtxProvider);
		// store variable and its data map type
		this.temporaryVariables.put(withNode.getVariable(), builder.getRootDsqlMapElem());
    }

	protected void visitSetNodes(List<SetNode> setNodes, InternalDsqlInputContextProvider contextProvider) {
		setNodes.stream().forEach(setNode -> visitVariableNode(setNode, contextProvider));
    }

	protected void visitLetNodes(List<LetNode> letNodes, InternalDsqlInputContextProvider contextProvider) {
		letNodes.stream().forEach(letNode -> visitVariableNode(letNode, contextProvider));
    }

	/**
	 * Evaluate variable value and try to resolve the type.
	 * 
	 * @param variableNode the parsed variable tree
	 */
	private void visitVariableNode(AbstractVariableNode variableNode, InternalDsqlInputContextProvider contextProvider) {
		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		// Unlike visitWithNode, which uses a fresh provider, the variable context is entered on
		// the provider passed in.
		InputDsqlMapContext parentInputContext = contextProvider.getInputContext(holder, variableNode.getELNode().getFullRange());
		contextProvider.enterVariableContext(parentInputContext);
		// evaluate assignment statement
		this.visitELNodeForAssign(variableNode.getELNode(), builder, contextProvider);
		// store variable and its data map type
		this.temporaryVariables.put(variableNode.getVariable(), builder.getRootDsqlMapElem());
	}

    protected void visitUnionAll(
			QueryNode queryNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {

        DSQLMapElem item = null;
		for (SelectNode selectNode : queryNode.getSelectNodes()) {
			InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
			InternalDsqlInputContextProvider ctxProvider = new InternalDsqlInputContextProvider(this.dsqlMapApi);
            // Each SELECT of the union starts from the same current context, so contexts entered
            // by one SELECT are not seen by the next.
            ctxProvider.initContext(contextProvider.getCurrentInternalContext());
            visitSelectNode(selectNode, builder, ctxProvider);
            // merge result object
            DSQLMapElem currentItem = builder.getRootDsqlMapElem();
            if (currentItem != null) {
                if (item == null) {
                    item = currentItem;
                } else {
                    // Each SELECT of a UNION ALL yields its own array, so both sides are unwrapped
                    // to their item type before merging. For example, array<record{a}> and
                    // array<record{b}> merge as record{a} with record{b}, and the merged item is
                    // wrapped in one array below.
                    if (currentItem instanceof DSQLMapArray) {
                        currentItem = ((DSQLMapArray) currentItem).getItem();
                    }
                    if (item instanceof DSQLMapArray) {
                        item = ((DSQLMapArray) item).getItem();
                    }
                    item = this.mergeStrategy.merge(item, currentItem);
                }
            }
        }
        // add DSQLMapElem
        dsqlMapElemBuilder.enterArray();
        // If every SELECT produced nothing, item is still null here and the array is given a null
        // item.
        dsqlMapElemBuilder.visitDsqlMapElem(item);
        dsqlMapElemBuilder.exitArray();
    }

    /**
     * builtArrayOrMap is true when the FROM chain opened an array or map on dsqlMapElemBuilder.
     * This method then adds the SELECT result inside it and closes it.
     */
    protected void visitSelectNode(SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {

        // boolean indicating that the map element returned by DsqlMapElemEvaluator
        // should be added in array or map
        boolean builtArrayOrMap = false;

        // manage FROM statement
        if (selectNode.hasFromNode()) {
            builtArrayOrMap = visitFromNode(selectNode.getFromNode(), selectNode, dsqlMapElemBuilder, contextProvider);
        }

        InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
        // manage the "select what"
        visitSelectWhat(selectNode, builder, contextProvider);
        // get DSQLMapElem
        DSQLMapElem dsqlMapElem = builder.getRootDsqlMapElem();

        // add select what in the dsqlMapElemBuilder.
        if (builtArrayOrMap) {
			// A map-entry SELECT must produce a record. Only its "value" field becomes the map's
			// value type; the other fields are not used.
			if (selectNode.isMapEntry()) {
				if (dsqlMapElem instanceof DSQLMapRecord) {
            		// get value field and add it into the map
					DSQLMapElem value = ((DSQLMapRecord) dsqlMapElem).getField(MAP_VALUE);
					dsqlMapElemBuilder.visitDsqlMapElem(value);
					// This closes the map that collect() opened with enterMap(). The exit calls
					// here must match the enter call made by whichever branch of visitFromNode
					// returned true.
					dsqlMapElemBuilder.exitMap();
				} else {
					throw new FragmentNodeToDsqlMapElemEvalException(
							Messages.getMessage("InternalDsqlMapElemBuilder.invalidDsqlMapElemType", //$NON-NLS-1$
									dsqlMapElem == null ? null : dsqlMapElem.getElemType(), DSQLMapElemType.RECORD));
				}
			} else {
				// add result into the array
				dsqlMapElemBuilder.visitDsqlMapElem(dsqlMapElem);
				dsqlMapElemBuilder.exitArray();
			}
        } else {
            dsqlMapElemBuilder.visitDsqlMapElem(dsqlMapElem);
        }
    }

    protected boolean visitFromNode(
			FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder,
			InternalDsqlInputContextProvider contextProvider) {
        // manage sources
        IterParam iterParam = fromNode.getIterParam();
        enterIterContext(iterParam, fromNode.getRange(), contextProvider);
        // The first iteration parameter is entered before the loop. next() then enters each
        // following parameter in order, so later sources see the earlier ones.
        if (iterParam.isMultiIter()) {
            while (iterParam.hasNext()) {
                iterParam = iterParam.next();
                enterIterContext(iterParam, fromNode.getRange(), contextProvider);
            }
        }
        // evaluate let node detected in fromWhere node
        if (fromNode.hasLetNodes()) {
            visitLetNodes(fromNode.getLetNodes(), contextProvider);
        }
        // evaluate set node detected in fromWhere node
        if (fromNode.hasSetNodes()) {
            visitSetNodes(fromNode.getSetNodes(), contextProvider);
        }

        // visit FROM ... WHERE statement to manage sources, filter and joins
        return visitFromWhere(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
    }

	protected boolean visitFromWhere(
			FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder,
			InternalDsqlInputContextProvider contextProvider) {
        // FROM ... WHERE handling starts with the UNNEST chain of the FROM node.
        return visitUnnest(fromNode.getUnnestNode(), fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
    }

	protected boolean visitJoin(
			FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder,
			InternalDsqlInputContextProvider contextProvider) {
        // manage the JOIN clause
        if (fromNode.hasJoinNode()) {
            enterJoinContext(fromNode.getJoinNode(), contextProvider);
        }
        // The JOIN context, if any, is entered after all UNNEST contexts and before the result
        // wrapper is chosen.
        return collect(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
    }

	protected boolean collect(
			FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder,
			InternalDsqlInputContextProvider contextProvider) {
        // manage the GROUP BY clause
        if (fromNode.hasGroupByNode()) {
            if (selectNode.isMapEntry()) {
                enterGroupByContext(fromNode.getGroupByNode(), contextProvider);
                dsqlMapElemBuilder.enterMap();
                return true;
            }
            // Otherwise GROUP BY produces an array, whatever the aggregation context of the SELECT.
            return visitGroupBy(fromNode.getGroupByNode(), dsqlMapElemBuilder, contextProvider);
        } else {
			// evaluate aggregation context
			AggregationContext aggregationContext = new MqlAggregationContextEvaluator(dsqlMapApi.getDsqlInterpreterContext())
					.getAggregationContext(selectNode);
            // A map-entry SELECT builds a map. A SELECT whose aggregation context is not full
            // builds an array. With a full aggregation context, no wrapper is opened and false is
            // returned, so the SELECT result is added as it is.
            if (selectNode.isMapEntry()) {
                dsqlMapElemBuilder.enterMap();
                return true;
            } else if (!aggregationContext.isFull()) {
                dsqlMapElemBuilder.enterArray();
                return true;
            }
        }
        return false;
    }

	protected boolean visitGroupBy(
			GroupByNode groupby, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
        // enter GROUP BY context
        enterGroupByContext(groupby, contextProvider);
        dsqlMapElemBuilder.enterArray();
        return true;
    }

	/**
	 * Nested UNNEST clauses are walked recursively, and each one enters its iteration context in
	 * turn. The recursion ends at the first null unnest node, which goes on to the JOIN and then
	 * to collect().
	 */
	protected boolean visitUnnest(
			UnnestNode unnestNode, FromNode fromNode, SelectNode selectNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
        boolean arrayOrMap = false;

        if (unnestNode != null) {
            // there is another unnest clause
            IterParam iterParam = unnestNode.getIterParam();
            enterIterContext(iterParam, unnestNode.getRange(), contextProvider);
            if (iterParam.isMultiIter()) {
                while (iterParam.hasNext()) {
                    iterParam = iterParam.next();
                    enterIterContext(iterParam, unnestNode.getRange(), contextProvider);
                }
            }
            // evaluate let node detected in fromWhere node
            if (unnestNode.hasLetNodes()) {
                visitLetNodes(unnestNode.getLetNodes(), contextProvider);
            }
            // evaluate set node detected in fromWhere node
            if (unnestNode.hasSetNodes()) {
                visitSetNodes(unnestNode.getSetNodes(), contextProvider);
            }
            arrayOrMap = visitUnnestWhere(unnestNode, fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
        } else {
            // no more unnest found---> there's a join clause
            arrayOrMap = visitJoin(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
        }

        return arrayOrMap;
    }

	protected boolean visitUnnestWhere(
			UnnestNode unnestNode, FromNode fromNode, SelectNode selectNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
        return visitUnnest(unnestNode.getUnnestNode(), fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
    }

    protected void visitSelectWhat(
			SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
        visitConditionalAssignHolder(selectNode, dsqlMapElemBuilder, contextProvider);
    }

	/**
	 * Try to evaluate the {@link DSQLMapElem} object for a conditional assign
	 * content node.
	 * 
	 * @param conditionalAssignHolder the conditional assign holder
	 */
	protected void visitConditionalAssignHolder(AbstractConditionalAssignHolder conditionalAssignHolder,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {

        // A holder without a multi-condition assign node adds nothing to the builder.
        MultiConditionAssignContentNode multiCondAssignContentNode = conditionalAssignHolder.getMultiConditionAssignContentNode();
        // visit nested conditional assign node if it is not null
        if (multiCondAssignContentNode != null) {
            visitMultiConditionAssignContentNode(multiCondAssignContentNode, dsqlMapElemBuilder, contextProvider);
        }
    }

	/**
	 * Try to evaluate the {@link DSQLMapElem} object for a multi condition assign
	 * content node.
	 * 
	 * @param multiCondAssignContentNode the multi conditional assign content node
	 */
	protected void visitMultiConditionAssignContentNode(MultiConditionAssignContentNode multiCondAssignContentNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
        DSQLMapElem elem = null;
		// merge alternatives elements
        if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiCondAssignContentNode
					.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
				InternalDsqlMapElemBuilder altBuilder = new InternalDsqlMapElemBuilder(factory);
				visitAssignContentNode(condAssignContentNode, altBuilder, contextProvider);
				// get map element
				DSQLMapElem alter = altBuilder.getRootDsqlMapElem();
				if (alter != null) {
					if (elem == null) {
						elem = alter;
					} else {
                        // merge tree with previous one
                        elem = this.mergeStrategy.merge(elem, alter);
                    }
                }
            }
        }
        // manage the assign content node
        if (multiCondAssignContentNode.hasAssignContentNode()) {
			InternalDsqlMapElemBuilder contentBuilder = new InternalDsqlMapElemBuilder(factory);
			visitAssignContentNode(multiCondAssignContentNode.getAssignContentNode(), contentBuilder, contextProvider);
			// get the resulting DSQLMapElem object
			DSQLMapElem mapElem = contentBuilder.getRootDsqlMapElem();
			if (mapElem != null) {
                if (elem == null) {
					elem = mapElem;
				} else {
                    elem = this.mergeStrategy.merge(elem, mapElem);
                }
            }
        }
		// build next dsqlMapElem
		if (elem != null) {
			dsqlMapElemBuilder.visitDsqlMapElem(elem);
		}
    }

    /**
     * Try to evaluate the {@link DSQLMapElem} object for an assign content node.
     * 
     * @param assignContentNode the assign content node
     */
	protected void visitAssignContentNode(AssignContentNode assignContentNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
        // evaluate the expression contained into the assign content node
        if (assignContentNode.hasExpressionNode()) {
			visitELNodeForAssign(assignContentNode.getExpressionNode().getELNode(), dsqlMapElemBuilder, contextProvider);
        } else if (assignContentNode.hasBlockNode()) {
			visitBlockNode(assignContentNode.getBlockNode(), dsqlMapElemBuilder, contextProvider);
        } else if (assignContentNode.hasSubQueryNode()) {
			// visit sub query to evaluate its DSQLMapElem tree
			visitQueryNode(assignContentNode.getSubQueryNode(), dsqlMapElemBuilder, contextProvider);
        } else if (assignContentNode.hasMultiConditionAssignContentNode()) {
			visitMultiConditionAssignContentNode(assignContentNode.getMultiCondAssignContentNode(), dsqlMapElemBuilder, contextProvider);
        } else if (assignContentNode.hasArrayNode()) {
			// visit the array node to construct the corresponding dsqlMapElem tree.
			visitArrayNode(assignContentNode.getArrayNode(), dsqlMapElemBuilder, contextProvider);
        }
    }

	/**
	 * Try to evaluate the {@link DSQLMapElem} for the array assignment given as
	 * parameter.
	 * 
	 * @param arrayNode the array node object
	 */
	protected void visitArrayNode(
			ArrayNode arrayNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		InternalDsqlMapElemBuilder itemBuilder = null;
		DSQLMapElem elem = null;
		dsqlMapElemBuilder.enterArray();
		// All array items are merged into a single item type. When every item evaluates to
		// nothing, the array is given a null item.
		if (arrayNode.hasItemNodes()) {
			// visit each item node of the array node
			for (ArrayItemNode arrayItemNode : arrayNode.getItemNodes()) {
				// temp dsqlMapElemBuilder
				itemBuilder = new InternalDsqlMapElemBuilder(factory);
				// visit arrayItemNode object
				visitConditionalAssignHolder(arrayItemNode, itemBuilder, contextProvider);
				DSQLMapElem item = itemBuilder.getRootDsqlMapElem();
				if (item != null) {
					if (elem == null) {
						elem = item;
					} else {
						// merge with elem
						elem = this.mergeStrategy.merge(elem, item);
					}
				}
			}
		} else {
			// if no elements in the array node list -> set default mapString
			elem = factory.mapString();
        }
		dsqlMapElemBuilder.visitDsqlMapElem(elem);
		dsqlMapElemBuilder.exitArray();
    }

    protected void visitBlockNode(
			BlockNode blockNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		// LET and SET nodes inside the block are evaluated in the order they appear, so a field
		// assignment sees only the variables defined above it.
		dsqlMapElemBuilder.enterRecord();
		blockNode.getMqlNodes().forEach(mqlNode -> {
        	if (mqlNode instanceof AssignNode) {
				AssignNode assignNode = (AssignNode) mqlNode;
				// Assignments without a target field name add no field to the record.
				if (assignNode.getTargetFieldName() != null) {
					InternalDsqlMapElemBuilder fieldBuilder = new InternalDsqlMapElemBuilder(factory);
					// visit multi condition assign node
					visitMultiConditionAssignContentNode(assignNode.getMultiConditionAssignContentNode(), fieldBuilder, contextProvider);
					// get map element
					DSQLMapElemBase<?> mapElem = (DSQLMapElemBase<?>) fieldBuilder.getRootDsqlMapElem();
					if (mapElem != null) {
						// The field is renamed on a copy, so the element built by fieldBuilder
						// keeps its own name.
						DSQLMapElemBase<?> field = (DSQLMapElemBase<?>) copy(mapElem);
						// set field name
						if (assignNode.getTargetFieldName() != null) {
        					field.setName(assignNode.getTargetFieldName());
                        }
						// add the field into the built record
						dsqlMapElemBuilder.enterField(field, field.isNullable(), field.isMandatory());
						dsqlMapElemBuilder.exitField();
					}
				}
			} else if (mqlNode instanceof LetNode) {
				// evaluate variable node detected in block node
				visitVariableNode((LetNode) mqlNode, contextProvider);
			} else if (mqlNode instanceof SetNode) {
				// evaluate variable node detected in block node
				visitVariableNode((SetNode) mqlNode, contextProvider);
			}
        });
		dsqlMapElemBuilder.exitRecord();
    }

    /**
     * Try to evaluate {@link DSQLMapElem} object corresponding to an expression given in paramater
     * of the visit method.
     * 
     * @param elNode the expression to evaluate
     */
	protected void visitELNodeForAssign(ELNode elNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder,
			InternalDsqlInputContextProvider contextProvider) {
		DSQLMapElemBase<?> dsqlMapElem = null;
		// get input context
		InputDsqlMapContext inputCtx = contextProvider.getInputContext(holder, elNode.getFullRange());
		// Without an input context for the expression range, nothing is evaluated and nothing is
		// added to the builder.
		if (inputCtx != null) {
			DsqlMapElemExpressionEvaluator exprEvaluator = new DsqlMapElemExpressionEvaluator(this.dsqlMapApi, inputCtx) {

							@Override
                public DSQLMapElem visitVariable(ELNode variable) {
                    // A variable is resolved first from temporaryVariables, using the name of its
                    // first definition. If the variable is not defined, or has not been evaluated
                    // yet, the default resolution applies.
                    if (variable != null) {
                        String variableName = variable.getImage();
                        if (dsqlMapApi.getDsqlVariables().isDefined(variableName)) {
                            DsqlVariable var = dsqlMapApi.getDsqlVariables().getVariables(variableName).get(0);
                            DSQLMapElem varDsqlMapElem = temporaryVariables.get(var.getName());
                            if (varDsqlMapElem != null) {
                                return varDsqlMapElem;
                            }
                        }
                    }
                    return super.visitVariable(variable);
                }
            };
            // set the path evaluation option
            exprEvaluator.setEvalPathOption(InputDsqlMapContext.ALL_OPTIONS);
            try {
				dsqlMapElem = (DSQLMapElemBase<?>) elNode.accept(exprEvaluator);
            } catch (DsqlMapElemExprEvalException e) {
                FragmentNodeToDsqlMapElemEvalException exprEvalException =
                        new FragmentNodeToDsqlMapElemEvalException(e.getMessage(), e);
                exprEvalException.setRange(e.getRange());
                throw exprEvalException;
            }
        }

        // if a mapelem is found, visit it to build the current dsqlMapElem
        if (dsqlMapElem != null) {
			// The result is added as a deep copy, so later changes made by the builder never alter
			// an element held in temporaryVariables or returned by the evaluator.
			dsqlMapElemBuilder.visitDsqlMapElem(copy(dsqlMapElem));
        }
    }

	private DSQLMapElem copy(DSQLMapElem mapElem) {
		return mapElem.deepCopy(factory);
	}

	protected void enterIterContext(IterParam iterParam, Range range, InternalDsqlInputContextProvider contextProvider) {
		try {
			contextProvider.enterIterContext(holder, iterParam, range);
		} catch (DsqlMapContextException e) {
			throwFragEvalException(e);
		}
	}

	protected void enterJoinContext(JoinNode joinNode, InternalDsqlInputContextProvider contextProvider) {
		try {
			contextProvider.enterJoinContext(holder, joinNode);
		} catch (DsqlMapContextException e) {
			throwFragEvalException(e);
		}
    }

	protected void enterGroupByContext(GroupByNode groupByNode, InternalDsqlInputContextProvider contextProvider) {
		try {
			contextProvider.enterGroupByContext(holder, groupByNode);
		} catch (DsqlMapContextException e) {
			throwFragEvalException(e);
		}
    }

    /**
     * This method always throws and never returns normally. The range is copied so the error
     * points at the clause being evaluated.
     */
    private FragmentNodeToDsqlMapElemEvalException throwFragEvalException(DsqlMapContextException e) {
        FragmentNodeToDsqlMapElemEvalException exprEvalException =
                new FragmentNodeToDsqlMapElemEvalException(e.getMessage(), e);
        exprEvalException.setRange(e.getRange());
        throw exprEvalException;
    }

}
