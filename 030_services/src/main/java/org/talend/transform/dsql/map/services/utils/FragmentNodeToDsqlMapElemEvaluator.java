/*
 * Walks a parsed map-language fragment (queries, selects, FROM/UNNEST chains, assignments, blocks,
 * array literals and variable definitions) and builds a DSQLMapElem tree that describes the shape
 * of the output the fragment yields. Each public getDsqlMapElem entry point stores the target
 * output element in holder, creates a fresh InternalDsqlInputContextProvider and builder, then
 * descends; most sub-visits build into their own builder, take its root, and merge alternatives
 * through DsqlMapElemMergeStrategy before handing the result to the parent builder. Variable
 * definitions (WITH, SET, LET) are evaluated before the parts that use them and stored in
 * temporaryVariables, which the expression evaluator consults when it meets a variable. An
 * optional controller is told about visited nodes and element copies.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.impl.MqlAggregationContextEvaluator;
import org.talend.maplang.mql.interpreter.impl.mqlfunction.AggregationContext;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractMqlNode;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputContextProvider;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.variables.DsqlVariable;

public class FragmentNodeToDsqlMapElemEvaluator {

	/**
	 * Passed to initContext when a bare conditional-assign holder (a fragment expression) is
	 * evaluated, in place of the parent input context that the query entry points pass.
	 */
	private static final int PARENT_CONTEXT_INDEX = -1;

	private DsqlMapServices dsqlMapServices;

	/**
	 * Maps a variable name to the element built for its definition; written by visitWithNode and
	 * visitVariableNode, read by the visitVariable override in visitELNodeForAssign. It is never
	 * cleared, so entries outlive one getDsqlMapElem call, and a later definition with the same
	 * name replaces the earlier one.
	 */
	private Map<String, DSQLMapElem> temporaryVariables = new HashMap<>();

	private DSQLMapElemFactory factory;

	/**
	 * Output element being built by the current entry point; it is handed to the context provider
	 * on every input-context lookup and context entry. Because it is a field, calling another
	 * entry point on this instance replaces it.
	 */
	private DSQLMapElem holder;

	/**
	 * Combines the shapes of alternative branches and union items; setController later gives it
	 * the controller as its copy listener.
	 */
	private DsqlMapElemMergeStrategy mergeStrategy;

	/**
	 * May be null; every callback wrapper below checks it before forwarding.
	 */
	private FragNodeToDsqlMapElemEvalController evalController;

	/**
	 * Given to each expression evaluator created in visitELNodeForAssign; may be null if never
	 * set.
	 */
	private DsqlMapElemExternalNodeEvaluator externalNodeEvaluator;

	/**
	 * Optional override for input-context lookups; when null, the services' own DSQL map context
	 * is used.
	 */
	private InputContextProvider inputContextProvider;

	/**
	 * The factory comes from the services' DSQL map and is shared by the merge strategy, the
	 * builders and the copies, so every element is created from the same map.
	 */
	public FragmentNodeToDsqlMapElemEvaluator(DsqlMapServices dsqlMapServices) {
		this.dsqlMapServices = dsqlMapServices;
		this.factory = dsqlMapServices.getDsqlMap().getFactory();
		this.mergeStrategy = new DsqlMapElemMergeStrategy(factory);
	}

	/**
	 * Also registers the controller with the merge strategy, and every builder created afterwards
	 * gets it as copy listener. Builders that already exist keep the listener they had.
	 */
	public void setController(FragNodeToDsqlMapElemEvalController controller) {
		this.evalController = controller;
		this.mergeStrategy.setCopyListener(controller);
	}

	public void setExternalNodeEvaluator(DsqlMapElemExternalNodeEvaluator externalNodeEvaluator) {
		this.externalNodeEvaluator = externalNodeEvaluator;
	}

	public void setInputContextProvider(InputContextProvider inputContextProvider) {
		this.inputContextProvider = inputContextProvider;
	}

	protected InputContextProvider getInputContextProvider() {
		// Falls back to the services' map context when no provider was injected, so lookups work
		// without setInputContextProvider.
		return this.inputContextProvider != null ? this.inputContextProvider : this.dsqlMapServices.getDsqlMapContext();
	}

	/**
	 * Tells the controller which assign-content node produced a built element, once for each
	 * non-null branch result.
	 */
	protected void onVisitedAssignContentNode(DSQLMapElem mapElem, AssignContentNode assignContentNode) {
		if (evalController != null) {
			evalController.onVisitedAssignContentNode(mapElem, assignContentNode);
		}
	}

	/**
	 * Reports the merged element of a multi-condition node after all its branches were combined.
	 */
	protected void onVisitedMultiCondAssignContentNode(DSQLMapElem mapElem,
			MultiConditionAssignContentNode multiCondAssignContentNode) {
		if (evalController != null) {
			evalController.onVisitedMultiCondAssignContentNode(mapElem, multiCondAssignContentNode);
		}
	}

	/**
	 * Reports the array built for a FROM select once the select body has been placed inside it.
	 */
	protected void onVisitedFromArrayNode(DSQLMapArray array, SelectNode selectNode, FromNode fromNode) {
		if (evalController != null) {
			evalController.onVisitedFromArrayNode(array, selectNode, fromNode);
		}
	}

	/**
	 * Reports the map built for a map-entry select once its value has been set.
	 */
	protected void onVisitedFromMapNode(DSQLMapMap map, SelectNode selectNode, FromNode fromNode) {
		if (evalController != null) {
			evalController.onVisitedFromMapNode(map, selectNode, fromNode);
		}
	}

	/**
	 * Forwarded as a copy event so the controller can move whatever it registered for the old
	 * element (the record's key field) onto the new one (the map's key).
	 */
	protected void updateRegisteredMapElemId(DSQLMapElem oldElem, DSQLMapElem newElem) {
		if (evalController != null) {
			evalController.onDSQLMapElemCopied(oldElem, newElem);
		}
	}

	/**
	 * An expression node is checked before a query node; a fragment with neither yields null. A
	 * query is evaluated against the parent input context of the output element and not as a
	 * variable.
	 */
	public DSQLMapElem getDsqlMapElem(FragmentNode fragmentNode, DSQLMapElem outputMapElem) {
		DSQLMapElem dsqlMapElem = null;
		if (fragmentNode.hasFragmentExpressionNode()) {
			dsqlMapElem = getDsqlMapElem(fragmentNode.getFragmentExpressionNode(), outputMapElem);
		} else if (fragmentNode.hasQueryNode()) {
			InputDsqlMapContext parentInputContext = getInputContextProvider().getParentInputContext(outputMapElem);
			dsqlMapElem = getDsqlMapElem(fragmentNode.getQueryNode(), outputMapElem, parentInputContext, false);
		}
		return dsqlMapElem;
	}

	/**
	 * Handles AbstractConditionalAssignHolder mapping
	 */
	private DSQLMapElem getDsqlMapElem(AbstractConditionalAssignHolder conditionalAssignHolder,
			DSQLMapElem outputMapElem) {
		// holder must be set before the provider is used, because every context lookup during the
		// visit passes it.
		holder = outputMapElem;
		InternalDsqlInputContextProvider contextProvider = getDsqlInputContextProvider();
		contextProvider.initContext(PARENT_CONTEXT_INDEX);
		InternalDsqlMapElemBuilder dsqlMapElemBuilder = getDsqlMapElemBuilder();
		visitConditionalAssignHolder(conditionalAssignHolder, dsqlMapElemBuilder, contextProvider);
		return dsqlMapElemBuilder.getRootDsqlMapElem();
	}

	public DSQLMapElem getDsqlMapElem(QueryNode queryNode, DSQLMapElem outputMapElem,
			InputDsqlMapContext parentInputContext, boolean isVariable) {
		holder = outputMapElem;
		// Variable queries are resolved against their parent input, so they cannot start without
		// one; non-variable queries accept a null parent context.
		if (isVariable && parentInputContext == null) {
			throw new FragmentNodeToDsqlMapElemEvalException(Messages.getMessage("FragmentNodeToDsqlMapElemEvaluator.parentInputContextMissing")); //$NON-NLS-1$
		}
		InternalDsqlInputContextProvider contextProvider = getDsqlInputContextProvider();
		contextProvider.initContext(parentInputContext, isVariable);
		InternalDsqlMapElemBuilder dsqlMapElemBuilder = getDsqlMapElemBuilder();
		visitQueryNode(queryNode, dsqlMapElemBuilder, contextProvider);

		return dsqlMapElemBuilder.getRootDsqlMapElem();
	}

	public DSQLMapElem getDsqlMapElem(WithNode withNode, DSQLMapElem outputMapElem,
			InputDsqlMapContext parentInputContext) {
		// Unlike the query entry point, a WITH node always needs a parent context, and the
		// provider is always started in variable mode.
		holder = outputMapElem;
		if (parentInputContext == null) {
			throw new FragmentNodeToDsqlMapElemEvalException(Messages.getMessage("FragmentNodeToDsqlMapElemEvaluator.parentInputContextMissing")); //$NON-NLS-1$
		}

		InternalDsqlMapElemBuilder dsqlMapElemBuilder = getDsqlMapElemBuilder();
		InternalDsqlInputContextProvider contextProvider = getDsqlInputContextProvider();
		contextProvider.initContext(parentInputContext, true);
		visitWithNode(withNode, parentInputContext, dsqlMapElemBuilder, contextProvider);
		return dsqlMapElemBuilder.getRootDsqlMapElem();
	}

	protected void visitQueryNode(QueryNode queryNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		// Variables are evaluated first so that temporaryVariables already holds them when the
		// select expressions refer to them.
		if (queryNode.hasVarNodes()) {

			visitQueryVarNodes(queryNode.getVarNodes(), contextProvider);
		}

		if (queryNode.hasMultipleSelectNodes()) {
			visitUnionAll(queryNode, dsqlMapElemBuilder, contextProvider);
		} else {
			// The single select gets a provider seeded from the current context, so iteration,
			// join and group-by contexts entered for it stay out of contextProvider.
			InternalDsqlInputContextProvider ctxProvider = getDsqlInputContextProvider();
			ctxProvider.initContext(contextProvider.getCurrentInternalContext());
			visitSelectNode(queryNode.getFirstSelectNode(), dsqlMapElemBuilder, ctxProvider);
		}
	}

	/**
	 * Runs in list order, so a definition can use any variable defined before it. WITH nodes are
	 * evaluated against the holder's parent input context, each with its own builder; SET nodes
	 * use the caller's provider; any other node type is skipped.
	 */
	protected void visitQueryVarNodes(List<AbstractMqlNode> varNodes, InternalDsqlInputContextProvider contextProvider) {
		InputDsqlMapContext parentInputContext = getInputContextProvider().getParentInputContext(holder);
		varNodes.stream().forEach(varNode -> {
			if (varNode instanceof WithNode) {
				InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
				visitWithNode((WithNode) varNode, parentInputContext, builder, contextProvider);
			} else if (varNode instanceof SetNode) {
				visitVariableNode((SetNode) varNode, contextProvider);
			}
		});
	}

	/**
	 * Each WITH node gets its own builder and is evaluated against the parent input context of
	 * holder, not against any iteration context the caller has entered.
	 */
	protected void visitWithNodes(List<WithNode> withNodes, InternalDsqlInputContextProvider contextProvider) {
		InputDsqlMapContext parentInputContext = getInputContextProvider().getParentInputContext(holder);
		withNodes.stream().forEach(withNode ->{
			InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
			visitWithNode(withNode, parentInputContext, builder, contextProvider);
		});
	}

	/**
	 * The caller's contextProvider is not used; a fresh provider enters a variable context on
	 * parentInputContext, so the WITH body sees only that input. The builder's root is stored
	 * under the variable name, replacing any earlier entry.
	 */
	protected void visitWithNode(WithNode withNode, InputDsqlMapContext parentInputContext,
			InternalDsqlMapElemBuilder builder, InternalDsqlInputContextProvider contextProvider) {
		InternalDsqlInputContextProvider withCtxProvider = getDsqlInputContextProvider();
		withCtxProvider.enterVariableContext(parentInputContext);

		visitConditionalAssignHolder(withNode, builder, withCtxProvider);
		temporaryVariables.put(withNode.getVariable(), builder.getRootDsqlMapElem());
	}

	/**
	 * Each definition is evaluated in order on the same provider, so later ones see the context
	 * changes made by earlier ones.
	 */
	protected void visitVarNodes(List<? extends AbstractVariableNode> varNodes, InternalDsqlInputContextProvider contextProvider) {
		varNodes.stream().forEach(varNode -> visitVariableNode(varNode, contextProvider));
	}

	protected void visitSetNodes(List<SetNode> setNodes, InternalDsqlInputContextProvider contextProvider) {
		setNodes.stream().forEach(setNode -> visitVariableNode(setNode, contextProvider));
	}

	protected void visitLetNodes(List<LetNode> letNodes, InternalDsqlInputContextProvider contextProvider) {
		letNodes.stream().forEach(letNode -> visitVariableNode(letNode, contextProvider));
	}

	/**
	 * The input context is looked up at the expression's full range before the variable context is
	 * entered; unlike visitWithNode, this enters the variable context on the caller's own
	 * provider, not on a fresh one.
	 */
	private void visitVariableNode(AbstractVariableNode variableNode, InternalDsqlInputContextProvider contextProvider) {
		InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
		InputDsqlMapContext parentInputContext = contextProvider.getInputContext(holder,
				variableNode.getELNode().getFullRange());
		contextProvider.enterVariableContext(parentInputContext);
		visitELNodeForAssign(variableNode.getELNode(), builder, contextProvider);
		temporaryVariables.put(variableNode.getVariable(), builder.getRootDsqlMapElem());
	}

	/**
	 * Each select gets its own builder and a provider seeded from the current context, so the
	 * contexts of one select do not leak into the next. The first non-null result is kept as
	 * returned; from the second on, both sides are unwrapped from their arrays before merging, so
	 * items and not arrays are merged. Example: selects yielding array of record{a} and array of
	 * record{b} merge as records, and the result is wrapped in one new array.
	 */
	protected void visitUnionAll(QueryNode queryNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		DSQLMapElem item = null;
		for (SelectNode selectNode : queryNode.getSelectNodes()) {
			InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
			InternalDsqlInputContextProvider ctxProvider = getDsqlInputContextProvider();
			ctxProvider.initContext(contextProvider.getCurrentInternalContext());
			visitSelectNode(selectNode, builder, ctxProvider);
			DSQLMapElem currentItem = builder.getRootDsqlMapElem();
			if (currentItem != null) {
				if (item == null) {
					item = currentItem;
				} else {
					if (currentItem instanceof DSQLMapArray) {
						currentItem = ((DSQLMapArray) currentItem).getItem();
					}
					if (item instanceof DSQLMapArray) {
						item = ((DSQLMapArray) item).getItem();
					}
					item = mergeStrategy.merge(item, currentItem);
				}
			}
		}
		// array encompass sub selects by default, even if only one select
		dsqlMapElemBuilder.enterArray();
		dsqlMapElemBuilder.visitDsqlMapElem(item);
		dsqlMapElemBuilder.exitArray();
	}

	protected void visitSelectNode(SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		// Set when collect opened an array or map on dsqlMapElemBuilder; that container must then
		// be filled with the select body and closed here.
		boolean builtArrayOrMap = false;
		if (selectNode.hasFromNode()) {
			builtArrayOrMap = visitFromNode(selectNode.getFromNode(), selectNode, dsqlMapElemBuilder, contextProvider);
		}
		// The select body is built in a separate builder so it can be checked and placed inside
		// the container the FROM chain opened.
		InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
		visitSelectWhat(selectNode, builder, contextProvider);
		DSQLMapElem dsqlMapElem = builder.getRootDsqlMapElem();
		if (builtArrayOrMap) {
			// A map-entry select must yield a record with key and value fields; the value becomes
			// the map's value, and the controller is told to treat the map key as the copy of the
			// key field. Any other result, null included, throws with the actual and expected
			// types.
			if (selectNode.isMapEntry()) {
				if (dsqlMapElem instanceof DSQLMapRecord) {
					DSQLMapElem value = ((DSQLMapRecord) dsqlMapElem).getField("value"); //$NON-NLS-1$
					dsqlMapElemBuilder.visitDsqlMapElem(value);
					DSQLMapMap map = dsqlMapElemBuilder.exitMap();
					DSQLMapElem key = ((DSQLMapRecord) dsqlMapElem).getField("key"); //$NON-NLS-1$
					updateRegisteredMapElemId(key, map.getKey());
					onVisitedFromMapNode(map, selectNode, selectNode.getFromNode());
				} else {
					throw new FragmentNodeToDsqlMapElemEvalException(
							Messages.getMessage("InternalDsqlMapElemBuilder.invalidDsqlMapElemType", //$NON-NLS-1$
									dsqlMapElem != null ? dsqlMapElem.getElemType() : null, DSQLMapElemType.RECORD));
				}
			} else {
				// Plain FROM select: the body becomes the item of the array opened by collect,
				// which is closed here.
				dsqlMapElemBuilder.visitDsqlMapElem(dsqlMapElem);
				DSQLMapArray array = dsqlMapElemBuilder.exitArray();
				onVisitedFromArrayNode(array, selectNode, selectNode.getFromNode());
			}
		} else {
			// No FROM, or a fully aggregated select: the body is added as is, without an enclosing
			// array.
			dsqlMapElemBuilder.visitDsqlMapElem(dsqlMapElem);
		}
	}


	/**
	 * Enters one iteration context for the first iteration parameter and one for each chained
	 * parameter, in order; then a recursion context only when the recursion path differs from the
	 * FROM path; then evaluates the FROM variables. The chain continues through visitFromWhere,
	 * visitUnnest, visitJoin and visitGroupBy to collect, whose result says whether a container
	 * was opened.
	 */
	protected boolean visitFromNode(FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		IterParam iterParam = fromNode.getIterParam();
		enterIterContext(true, iterParam, fromNode.getRange(), contextProvider);
		if (iterParam.isMultiIter()) {
			while (iterParam.hasNext()) {
				iterParam = iterParam.next();
				enterIterContext(true, iterParam, fromNode.getRange(), contextProvider);
			}
		}
		if (fromNode.hasRecursionNode()) {
			RecursionNode recursionNode = fromNode.getRecursionNode();
			if (!recursionNode.getSourceHPath().equals(fromNode.getSourceHPath())) {
				enterRecursiveIterContext(true, recursionNode, recursionNode.getRange(), contextProvider);
			}
		}
		if (fromNode.hasVarNodes()) {
			visitVarNodes(fromNode.getVarNodes(), contextProvider);
		}
		return visitFromWhere(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
	}

	/**
	 * Only continues into the UNNEST chain with the FROM node's first unnest; no where content is
	 * read here.
	 */
	protected boolean visitFromWhere(FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		return visitUnnest(fromNode.getUnnestNode(), fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
	}

	/**
	 * Reached only after every UNNEST level has entered its contexts, so the join is entered on
	 * top of them.
	 */
	protected boolean visitJoin(FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		if (fromNode.hasJoinNode()) {
			enterJoinContext(fromNode.getJoinNode(), contextProvider);
		}
		return visitGroupBy(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
	}

	/**
	 * Group-by context is entered last, just before collect decides the container.
	 */
	protected boolean visitGroupBy(FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		if (fromNode.hasGroupByNode()) {
			enterGroupByContext(fromNode.getGroupByNode(), contextProvider);
		}
		return collect(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
	}

	protected boolean collect(FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		// The aggregation context is computed from the select even when it is a map entry.
		AggregationContext aggregationContext = new MqlAggregationContextEvaluator(
				dsqlMapServices.getDsqlInterpreterContext()).getAggregationContext(selectNode);
		// A map entry always opens a map; otherwise an array is opened unless the aggregation
		// context reports full, in which case nothing is opened and false tells visitSelectNode to
		// add the body directly.
		if (selectNode.isMapEntry()) {
			dsqlMapElemBuilder.enterMap();
			return true;
		} else if (!aggregationContext.isFull()) {
			dsqlMapElemBuilder.enterArray();
			return true;
		}
		return false;
	}

	/**
	 * Recurses through chained UNNEST nodes via visitUnnestWhere; each level enters its iteration,
	 * recursion and variable contexts with from set to false. Once the chain ends (null), control
	 * moves to visitJoin. Example: FROM a UNNEST b UNNEST c enters contexts for a, b and c in that
	 * order before the join.
	 */
	protected boolean visitUnnest(UnnestNode unnestNode, FromNode fromNode, SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		boolean arrayOrMap = false;
		if (unnestNode == null)
			arrayOrMap = visitJoin(fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
		else {
			IterParam iterParam = unnestNode.getIterParam();
			enterIterContext(false, iterParam, unnestNode.getRange(), contextProvider);
			if (iterParam.isMultiIter()) {
				while (iterParam.hasNext()) {
					iterParam = iterParam.next();
					enterIterContext(false, iterParam, unnestNode.getRange(), contextProvider);
				}
			}
			if (unnestNode.hasRecursionNode()) {
				RecursionNode recursionNode = unnestNode.getRecursionNode();
				if (!recursionNode.getSourceHPath().equals(unnestNode.getSourceHPath())) {
					enterRecursiveIterContext(false, recursionNode, recursionNode.getRange(), contextProvider);
				}
			}

			if (unnestNode.hasVarNodes())
				visitVarNodes(unnestNode.getVarNodes(), contextProvider);
			arrayOrMap = visitUnnestWhere(unnestNode, fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
		}
		return arrayOrMap;
	}

	/**
	 * Moves to the next UNNEST in the chain; a null next node ends the recursion in visitUnnest.
	 */
	protected boolean visitUnnestWhere(UnnestNode unnestNode, FromNode fromNode, SelectNode selectNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		return visitUnnest(unnestNode.getUnnestNode(), fromNode, selectNode, dsqlMapElemBuilder, contextProvider);
	}

	protected void visitSelectWhat(SelectNode selectNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		visitConditionalAssignHolder(selectNode, dsqlMapElemBuilder, contextProvider);
	}

	/**
	 * A holder without multi-condition content adds nothing, leaving the builder's root as it was.
	 */
	protected void visitConditionalAssignHolder(AbstractConditionalAssignHolder conditionalAssignHolder,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		MultiConditionAssignContentNode multiCondAssignContentNode = conditionalAssignHolder
				.getMultiConditionAssignContentNode();
		if (multiCondAssignContentNode != null) {
			visitMultiConditionAssignContentNode(multiCondAssignContentNode, dsqlMapElemBuilder, contextProvider);
		}
	}

	/**
	 * Every conditional branch and then the default content is built in its own builder and
	 * reported. Non-null results are merged into one element that covers all alternatives; if
	 * every branch yields null, nothing is added to dsqlMapElemBuilder.
	 */
	protected void visitMultiConditionAssignContentNode(MultiConditionAssignContentNode multiCondAssignContentNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		DSQLMapElem elem = null;
		if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiCondAssignContentNode
					.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
				InternalDsqlMapElemBuilder altBuilder = getDsqlMapElemBuilder();
				visitAssignContentNode(condAssignContentNode, altBuilder, contextProvider);
				DSQLMapElem alter = altBuilder.getRootDsqlMapElem();
				if (alter != null) {
					onVisitedAssignContentNode(alter, condAssignContentNode);
					if (elem == null) {
						elem = alter;
					} else {
						elem = mergeStrategy.merge(elem, alter);
					}
				}
			}
		}
		if (multiCondAssignContentNode.hasAssignContentNode()) {
			InternalDsqlMapElemBuilder contentBuilder = getDsqlMapElemBuilder();
			visitAssignContentNode(multiCondAssignContentNode.getAssignContentNode(), contentBuilder, contextProvider);
			DSQLMapElem mapElem = contentBuilder.getRootDsqlMapElem();
			if (mapElem != null) {
				onVisitedAssignContentNode(mapElem, multiCondAssignContentNode.getAssignContentNode());
				if (elem == null) {
					elem = mapElem;
				} else {
					elem = mergeStrategy.merge(elem, mapElem);
				}
			}
		}
		if (elem != null) {
			onVisitedMultiCondAssignContentNode(elem, multiCondAssignContentNode);
			dsqlMapElemBuilder.visitDsqlMapElem(elem);
		}
	}

	/**
	 * Only the first content kind present, in the order checked here, is visited; content of none
	 * of these kinds adds nothing.
	 */
	protected void visitAssignContentNode(AssignContentNode assignContentNode,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		if (assignContentNode.hasExpressionNode()) {
			visitELNodeForAssign(assignContentNode.getExpressionNode().getELNode(), dsqlMapElemBuilder, contextProvider);
		} else if (assignContentNode.hasBlockNode()) {
			visitBlockNode(assignContentNode.getBlockNode(), dsqlMapElemBuilder, contextProvider);
		} else if (assignContentNode.hasSubQueryNode()) {
			visitQueryNode(assignContentNode.getSubQueryNode(), dsqlMapElemBuilder, contextProvider);
		} else if (assignContentNode.hasMultiConditionAssignContentNode()) {
			visitMultiConditionAssignContentNode(assignContentNode.getMultiCondAssignContentNode(), dsqlMapElemBuilder, contextProvider);
		} else if (assignContentNode.hasArrayNode()) {
			visitArrayNode(assignContentNode.getArrayNode(), dsqlMapElemBuilder, contextProvider);
		}
	}

	/**
	 * The array is always opened and closed, so the parent always receives an array. An empty
	 * literal gets a string item; a merge type other than NONE, UNION_ALL or UNION_ALL_ENTRY
	 * leaves the item null.
	 */
	protected void visitArrayNode(ArrayNode arrayNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		DSQLMapElem elem = null;
		dsqlMapElemBuilder.enterArray();
		if (!arrayNode.hasItemNodes()) {
			elem = factory.mapString();
		} else {
			switch (arrayNode.getMergeType()) {
			case NONE:
				elem = visitStandardArray(arrayNode, dsqlMapElemBuilder, contextProvider);
				break;
			case UNION_ALL:
			case UNION_ALL_ENTRY:
				elem = visitUnionAllArray(arrayNode, dsqlMapElemBuilder, contextProvider);
				break;
			default:
				break;
			}
		}
		dsqlMapElemBuilder.visitDsqlMapElem(elem);
		dsqlMapElemBuilder.exitArray();
	}

	/**
	 * Every item is built with the same provider and merged as it is, without unwrapping arrays;
	 * null items are skipped.
	 */
	protected DSQLMapElem visitStandardArray(ArrayNode arrayNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		InternalDsqlMapElemBuilder itemBuilder = null;
		DSQLMapElem elem = null;
		for (ArrayItemNode arrayItemNode : arrayNode.getItemNodes()) {
			itemBuilder = getDsqlMapElemBuilder();
			visitConditionalAssignHolder(arrayItemNode, itemBuilder, contextProvider);
			DSQLMapElem item = itemBuilder.getRootDsqlMapElem();
			if (item != null) {
				if (elem == null) {
					elem = item;
				} else {
					elem = mergeStrategy.merge(elem, item);
				}
			}
		}
		return elem;
	}

	/**
	 * A single builder is reset for each item, while each item gets a fresh provider seeded from
	 * the current context. As in visitUnionAll, results are unwrapped from arrays before merging,
	 * so two items each yielding an array of int merge to int, which visitArrayNode then wraps in
	 * one array.
	 */
	protected DSQLMapElem visitUnionAllArray(ArrayNode arrayNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		InternalDsqlMapElemBuilder itemBuilder = getDsqlMapElemBuilder();
		DSQLMapElem item = null;
		for (ArrayItemNode arrayItemNode : arrayNode.getItemNodes()) {
			itemBuilder.reset();
			InternalDsqlInputContextProvider ctxProvider = getDsqlInputContextProvider();
			ctxProvider.initContext(contextProvider.getCurrentInternalContext());
			visitConditionalAssignHolder(arrayItemNode, itemBuilder, ctxProvider);
			DSQLMapElem currentItem = itemBuilder.getRootDsqlMapElem();
			if (currentItem != null) {
				if (item == null) {
					item = currentItem;
				} else {
					if (currentItem instanceof DSQLMapArray) {
						currentItem = ((DSQLMapArray) currentItem).getItem();
					}
					if (item instanceof DSQLMapArray) {
						item = ((DSQLMapArray) item).getItem();
					}
					item = mergeStrategy.merge(item, currentItem);
				}
			}
		}
		return item;
	}

	/**
	 * Builds a record whose fields come from named assignments, in block order. LET and SET nodes
	 * define variables on the same provider, so assignments after them can use them.
	 */
	protected void visitBlockNode(BlockNode blockNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		dsqlMapElemBuilder.enterRecord();
		blockNode.getMqlNodes().forEach(mqlNode -> {
			if (mqlNode instanceof AssignNode) {
				AssignNode assignNode = (AssignNode) mqlNode;

				if (assignNode.getTargetFieldName() != null) {
					InternalDsqlMapElemBuilder fieldBuilder = getDsqlMapElemBuilder();
					visitMultiConditionAssignContentNode(assignNode.getMultiConditionAssignContentNode(), fieldBuilder, contextProvider);
					// The built field is copied before setName, so renaming never changes the
					// element the builder returned.
					DSQLMapElemBase<?> mapElem = (DSQLMapElemBase<?>) fieldBuilder.getRootDsqlMapElem();
					if (mapElem != null) {
						DSQLMapElemBase<?> field = (DSQLMapElemBase<?>) copy(mapElem);
						if (assignNode.getTargetFieldName() != null) {
							field.setName(assignNode.getTargetFieldName());
						}
						// The field keeps the nullable and mandatory flags of the built element.
						dsqlMapElemBuilder.enterField(field, field.isNullable(),
								field.isMandatory());
						dsqlMapElemBuilder.exitField();
					}
				}
			} else if (mqlNode instanceof LetNode) {
				visitVariableNode((LetNode) mqlNode, contextProvider);
			} else if (mqlNode instanceof SetNode) {
				visitVariableNode((SetNode) mqlNode, contextProvider);
			}
		});
		dsqlMapElemBuilder.exitRecord();
	}

	/**
	 * Nothing is added when no input context exists at the expression's range or the expression
	 * evaluates to null. Evaluation errors are rethrown as FragmentNodeToDsqlMapElemEvalException
	 * with their source range kept.
	 */
	protected void visitELNodeForAssign(ELNode elNode, InternalDsqlMapElemBuilder dsqlMapElemBuilder, InternalDsqlInputContextProvider contextProvider) {
		DSQLMapElemBase<?> dsqlMapElem = null;
		InputDsqlMapContext inputCtx = contextProvider.getInputContext(holder, elNode.getFullRange());
		if (inputCtx != null) {
			DsqlMapElemExpressionEvaluator exprEvaluator = new DsqlMapElemExpressionEvaluator(dsqlMapServices,
					inputCtx) {
				@Override
				public DSQLMapElem visitVariable(ELNode variable) {
					if (variable != null) {
						String variableName = variable.getImage();
						if (FragmentNodeToDsqlMapElemEvaluator.this.dsqlMapServices.getDsqlVariables().isDefined(variableName)) {
							// The first definition registered under the name is used, and its own
							// name is the key looked up in temporaryVariables.
							DsqlVariable var = FragmentNodeToDsqlMapElemEvaluator.this.dsqlMapServices.getDsqlVariables().getVariables(variableName).get(0);
							DSQLMapElem varDsqlMapElem = FragmentNodeToDsqlMapElemEvaluator.this.temporaryVariables.get(var.getName());
							if (varDsqlMapElem != null) {
								return varDsqlMapElem;
							}
						}
					}
					return super.visitVariable(variable);
				}
			};
			// All path options are allowed here, whereas the SET entry point restricts evaluation
			// to index checks.
			exprEvaluator.setEvalPathOption(InputDsqlMapContext.ALL_OPTIONS);
			// The evaluator is told whether the provider is currently in a variable-definition
			// context.
			exprEvaluator.setVariableDefinitionContext(contextProvider.isVariableDefinitionContext());
			exprEvaluator.setExternalNodeEvaluator(externalNodeEvaluator);
			try {
				dsqlMapElem = (DSQLMapElemBase<?>) elNode.accept(exprEvaluator);
			} catch (DsqlMapElemExprEvalException e) {
				FragmentNodeToDsqlMapElemEvalException exprEvalException = new FragmentNodeToDsqlMapElemEvalException(
						e.getMessage(), e);
				exprEvalException.setRange(e.getRange());
				throw exprEvalException;
			}
		}
		if (dsqlMapElem != null) {
			// Adding a copy means the builder never holds the instance returned by the evaluator,
			// which may be an element stored in temporaryVariables.
			DSQLMapElem copy = copy(dsqlMapElem);
			dsqlMapElemBuilder.visitDsqlMapElem(copy);
		}
	}

	private DSQLMapElem copy(DSQLMapElem mapElem) {
		// Passing the controller lets it record the copy against the source element.
		return DsqlMapElemUtils.copy(mapElem, factory, evalController);
	}

	/**
	 * Context errors are turned into FragmentNodeToDsqlMapElemEvalException keeping their range;
	 * the same pattern is used for recursion, join and group-by below.
	 */
	protected void enterIterContext(boolean from, IterParam iterParam, Range range, InternalDsqlInputContextProvider contextProvider) {
		try {
			contextProvider.enterIterContext(from, holder, iterParam, range);
		} catch (DsqlMapContextException e) {
			throwFragEvalException(e);
		}
	}

	protected void enterRecursiveIterContext(boolean from, RecursionNode recursionNode, Range range, InternalDsqlInputContextProvider contextProvider) {
		try {
			contextProvider.enterRecursiveIterContext(from, holder, recursionNode, range);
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
	 * Always throws, so the declared return value is never produced.
	 */
	private FragmentNodeToDsqlMapElemEvalException throwFragEvalException(DsqlMapContextException e) {
		FragmentNodeToDsqlMapElemEvalException exprEvalException = new FragmentNodeToDsqlMapElemEvalException(
				e.getMessage(), e);
		exprEvalException.setRange(e.getRange());
		throw exprEvalException;
	}

	/**
	 * Each call gives a new, empty builder whose copy listener is the current controller, which
	 * may be null.
	 */
	private InternalDsqlMapElemBuilder getDsqlMapElemBuilder() {
		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		builder.setCopyListener(evalController);
		return builder;
	}

	/**
	 * Each call gives a new provider backed by the current input-context provider, so providers
	 * are never shared unless passed on.
	 */
	private InternalDsqlInputContextProvider getDsqlInputContextProvider() {
		return new InternalDsqlInputContextProvider(this.dsqlMapServices, getInputContextProvider());
	}

	/**
	 * Evaluates a SET assignment against an existing destination element; holder and
	 * temporaryVariables are not used. A bare variable target returns the value as is. Otherwise
	 * the first predicate picks the container: none or an INT predicate yields an array, a STRING
	 * predicate yields a map, and any other predicate type returns the value unwrapped.
	 */
	public DSQLMapElem getDsqlMapElem(SetNode setNode, DSQLMapElem destinationElem, InputDsqlMapContext inputContext,
			DsqlMapElemExpressionEvaluator mapElemEvaluator) {
		ELNode exprNode = setNode.getELNode();
		// override default eval path
		mapElemEvaluator.setEvalPathOption(InputDsqlMapContext.CHECK_INDEXES);
		// The caller's evaluator is changed to CHECK_INDEXES and is not restored afterwards.
		DSQLMapElem mapElem = exprNode.accept(mapElemEvaluator);

		HPathNodeWithPredicates hpathNodeWithPredicates = setNode.getHpathNodeWithPredicates();
		ELNode firstHpath = hpathNodeWithPredicates.getSingleHPathNode();
		if (hpathNodeWithPredicates.getNbrOfChildren() == 1 && ELNodeType.VARIABLE.equals(firstHpath.getType())) {
			// variable as target: predicates don't matter
			return mapElem;
		}

		if (hpathNodeWithPredicates.getPredicatesSize() == 0) { // append to array
			return createOrUpdateArrayElem(destinationElem, mapElem);
		} else { // map or array based on predicate
			// Only the first predicate decides the container; any others are ignored.
			ELNode predicateElNode = hpathNodeWithPredicates.getPredicates().get(0); // take only first predicate
			DSQLMapElem predicateElem = predicateElNode.accept(mapElemEvaluator);
			if (DSQLMapElemType.INT.equals(predicateElem.getElemType())) {
				return createOrUpdateArrayElem(destinationElem, mapElem);
			} else if (DSQLMapElemType.STRING.equals(predicateElem.getElemType())) {
				return createOrUpdateMapElem(destinationElem, mapElem);
			}

			return mapElem;
		}
	}

	/**
	 * A destination that is not an array, null included, is not merged but replaced by a new array
	 * holding the item. An existing array is changed in place: its item is combined with the new
	 * one and the same array is returned.
	 */
	private DSQLMapArray createOrUpdateArrayElem(DSQLMapElem destinationElem, DSQLMapElem itemElem) {
		DSQLMapArray arrayElem;
		if (!(destinationElem instanceof DSQLMapArray)) {
			arrayElem = factory.mapArray();
			arrayElem.setItem(itemElem);
		} else {
			arrayElem = (DSQLMapArray) destinationElem;
			DSQLMapElem choiceItemElem = DsqlMapElemUtils.convertToChoiceIfNeededAndAppend(factory,
					dsqlMapServices.getDsqlMap(), arrayElem.getItem(), itemElem);
			arrayElem.setItem(choiceItemElem);
		}
		return arrayElem;
	}

	/**
	 * Same rule for maps: a destination that is not a map is replaced by a new map with the item
	 * as value; an existing map gets its value combined with the new item and is returned.
	 */
	private DSQLMapMap createOrUpdateMapElem(DSQLMapElem destinationElem, DSQLMapElem itemElem) {
		DSQLMapMap mapMapElem;
		if (!(destinationElem instanceof DSQLMapMap)) {
			mapMapElem = factory.mapMap();
			mapMapElem.setValue(itemElem);
		} else {
			mapMapElem = (DSQLMapMap) destinationElem;
			DSQLMapElem choiceItemElem = DsqlMapElemUtils.convertToChoiceIfNeededAndAppend(factory,
					dsqlMapServices.getDsqlMap(), mapMapElem.getValue(), itemElem);
			mapMapElem.setValue(choiceItemElem);
		}
		return mapMapElem;
	}
}
