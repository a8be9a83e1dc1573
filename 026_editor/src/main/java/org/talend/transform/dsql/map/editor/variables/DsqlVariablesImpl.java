/*
 * Tracks where DSQL variables are defined and referenced across map elements, and keeps the error
 * lists of those elements in step with the definitions. Registration walks a parsed fragment tree:
 * with, set, let, index and block nodes, FROM iterations, unnests, joins and group-bys. Each
 * definition is stored under its name and under its holding element, with a kind and a context
 * index that grows by one per nested iteration level. References are stored by element and by
 * name, so adding or clearing a definition can add or remove "unknown variable" errors on the
 * referring elements, and immutable names defined twice are flagged. A variable's map element type
 * is worked out lazily from its defining expression or with node in the matching input context,
 * and cached.
 */
package org.talend.transform.dsql.map.editor.variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.VariableNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.context.DsqlMapContext;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors;
import org.talend.transform.dsql.map.editor.fragments.FragmentModel;
import org.talend.transform.dsql.map.editor.utils.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.editor.utils.FragmentNodeToDsqlMapElemEvalException;
import org.talend.transform.dsql.map.editor.utils.FragmentNodeToDsqlMapElemEvaluator;
import org.talend.transform.dsql.map.editor.utils.RangeUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlVariablesImpl extends AbstractDsqlErrorUpdater implements DsqlVariables {

	protected DsqlMapApi dsqlMapApi;
	/**
	 * Every definition of each name; one name may hold several definitions from the same or
	 * different elements, and an entry is dropped as soon as its list becomes empty.
	 */
	protected Map<String, List<DsqlVariable>> dsqlVariables;
	/**
	 * Cache of resolved types per definition, filled only by getInputMapElement when evaluation
	 * succeeds and purged by clear.
	 */
	protected Map<DsqlVariable, DSQLMapElem> var2mapElem;
	/**
	 * Definitions owned by each element in registration order; clear(mapElem) uses it to find what
	 * to remove from the other maps.
	 */
	protected Map<DSQLMapElem, List<DsqlVariable>> mapElem2variables;
	/**
	 * References made inside each element, in registration order, possibly with repeated names.
	 */
	protected Map<DSQLMapElem, List<VariableReference>> mapElem2varRefs;
	/**
	 * Reverse index from a referenced name to the elements that mention it, used to add or remove
	 * unknown-variable errors when the name's definitions change.
	 */
	protected Map<String, Set<DSQLMapElem>> varRef2mapElems;

	/**
	 * Marks variables that belong to the enclosing context rather than to a FROM level; nested
	 * levels start at PARENT_CONTEXT_INDEX + 1 = 0, and getInputContext maps any negative index to
	 * the parent input context.
	 */
	protected static final int PARENT_CONTEXT_INDEX = -1;

	public DsqlVariablesImpl(DsqlMapApi dsqlMapApi) {
		this.dsqlMapApi = dsqlMapApi;
		dsqlVariables = new HashMap<String, List<DsqlVariable>>();
		mapElem2variables = new HashMap<DSQLMapElem, List<DsqlVariable>>();
		var2mapElem = new HashMap<DsqlVariable, DSQLMapElem>();
		mapElem2varRefs = new HashMap<DSQLMapElem, List<VariableReference>>();
		varRef2mapElems = new HashMap<String, Set<DSQLMapElem>>();
	}

	@Override
	public synchronized Set<String> getRegisteredVariableNames() {
		// Returns null rather than an empty set when nothing is registered; otherwise a copy, so
		// later registrations do not change the caller's set.
		return dsqlVariables.isEmpty() ? null : new HashSet<String>(dsqlVariables.keySet());
	}

	@Override
	public synchronized List<DsqlVariable> getVariables(String name) {
		List<DsqlVariable> variables = dsqlVariables.get(name);
		// Read-only view over the live list, so it reflects later registrations and clears of that
		// name.
		return variables != null ? Collections.unmodifiableList(variables) : null;
	}

	@Override
	public synchronized DsqlVariable getVariable(String name, Range range) {
		List<DsqlVariable> variables = dsqlVariables.get(name);
		if (variables != null) {
			// Several definitions can share a name, so the one at the exact source range is
			// selected; null when the name or range does not match.
			Optional<DsqlVariable> var = variables.stream().filter(v -> RangeUtils.areRangeEqual(range, v.getRange()))
					.findFirst();
			return var.isPresent() ? var.get() : null;
		}
		return null;
	}

	@Override
	public synchronized List<DsqlVariable> getVariables(DSQLMapElem mapElem) {
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		return variables != null ? Collections.unmodifiableList(variables) : null;
	}

	@Override
	public synchronized List<DsqlVariable> getBlockVariables(DSQLMapElem mapElem, VariableNature nature) {
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		List<DsqlVariable> blockVariables = new ArrayList<DsqlVariable>();
		if (variables != null) {
			for (DsqlVariable variable : variables) {
				if (variable.getKind() == DsqlVariable.Kind.BLOCK) {
					if (nature == null || nature.isNatureOf(variable)) {
						blockVariables.add(variable);
					}
				}
			}
			return blockVariables;
		}
		return blockVariables;
	}

	@Override
	public synchronized List<DsqlVariable> getContextVariables(DSQLMapElem mapElem, int contextIndex, VariableNature nature) {
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		List<DsqlVariable> contextVariables = new ArrayList<DsqlVariable>();
		if (variables != null) {
			for (DsqlVariable variable : variables) {
				if (variable.getKind() == DsqlVariable.Kind.CONTEXT && variable.getContextIndex() == contextIndex) {
					if (nature == null || nature.isNatureOf(variable)) {
						contextVariables.add(variable);
					}
				}
			}
			return contextVariables;
		}
		return contextVariables;
	}

	@Override
	public synchronized boolean isDefined(String variable) {
		List<DsqlVariable> variables = dsqlVariables.get(variable);
		if (variables != null && !variables.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void clearAll() {
		dsqlVariables.clear();
		mapElem2variables.clear();
		var2mapElem.clear();
		mapElem2varRefs.clear();
		varRef2mapElems.clear();
	}

	/**
	 * Removes the element's definitions first, then its references, so the errors raised for other
	 * elements see the name as already undefined.
	 */
	@Override
	public synchronized void clear(DSQLMapElem mapElem) {
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		if (variables != null && !variables.isEmpty()) {
			for (DsqlVariable variable : variables) {
				String varName = variable.getName();
				List<DsqlVariable> varList = dsqlVariables.get(varName);
				// varList is not null here because registerVariable puts every definition into
				// dsqlVariables.
				varList.remove(variable);
				if (varList.isEmpty()) {
					dsqlVariables.remove(varName);
				} else {
					// A duplicate error needs two or more definitions, so when one immutable
					// definition is left its duplicate error is withdrawn.
					if (varList.size() == 1 && !varList.get(0).isMutable()) {
						clearImmutableVariableDefError(varList.get(0));
					}
				}
				var2mapElem.remove(variable);
				Set<DSQLMapElem> mapElems = varRef2mapElems.get(varName);
				// Only once the last definition is gone does every other referring element get one
				// unknown-variable error per matching reference; the cleared element is skipped
				// because its own references are dropped below.
				if (mapElems != null && !isDefined(varName)) {
					for (Iterator<DSQLMapElem> iter = mapElems.iterator(); iter.hasNext();) {
						DSQLMapElem elem = iter.next();
						if (elem != mapElem) {
							List<VariableReference> varRefs = mapElem2varRefs.get(elem);
							for (VariableReference varRef : varRefs) {
								if (varRef.getName().equals(varName)) {
									Range range = varRef.getRange();
									String message = Messages.getMessage("DsqlVariables.unknownVariable", varName);
									DsqlVariableError varRefError = new DsqlVariableError(varName, range, message);
									FragmentErrors fragmentErrors = getFragmentErrors(elem);
									fragmentErrors.addVariableError(varRefError);
								}
							}
							notifyErrorListeners(elem);
						}
					}
				}
			}
			mapElem2variables.remove(mapElem);
		}
		// Reference removal: the element leaves each name's reverse set, and a name with no
		// referring elements left is removed from varRef2mapElems.
		List<VariableReference> varRefList = mapElem2varRefs.get(mapElem);
		if (varRefList != null && !varRefList.isEmpty()) {
			for (VariableReference varRef : varRefList) {
				String varName = varRef.getName();
				Set<DSQLMapElem> mapElems = varRef2mapElems.get(varName);
				if (mapElems != null) {
					mapElems.remove(mapElem);
					if (mapElems.isEmpty()) {
						varRef2mapElems.remove(varName);
					}
				}
			}
			mapElem2varRefs.remove(mapElem);
		}
	}

	@Override
	public synchronized void registerVariables(DSQLMapElem mapElem, FragmentNode fragmentNode) {
		if (fragmentNode.hasVariableNodes() && DsqlMapEditorUtils.isVariableDefinitionSupported(mapElem)) {
			registerBlockVariables(mapElem, fragmentNode.getVariableNodes());
		}
		switch (fragmentNode.getType()) {
		case FULL_QUERY:
			registerVariables(mapElem, fragmentNode.getQueryNode(), PARENT_CONTEXT_INDEX);
			break;
		case PARTIAL_QUERY:
			registerVariables(mapElem, fragmentNode.getPartialQueryNode());
			break;
		case CONDITIONAL_PARTIAL_QUERY:
			registerVariables(mapElem, fragmentNode.getConditionalPartialQueryNode());
			break;
		case FULL_EXPRESSION:
			registerVariables(mapElem, fragmentNode.getFragmentExpressionNode(), PARENT_CONTEXT_INDEX);
			break;
		case PARTIAL_CONDITIONAL_EXPRESSION:
			registerVariables(mapElem, fragmentNode.getConditionalContentNode(), PARENT_CONTEXT_INDEX);
			break;
		default:
			break;
		}
	}

	protected void registerVariables(DSQLMapElem mapElem, AbstractConditionalAssignHolder conditionalAssignHolder,
			int contextIndex) {
		this.registerVariables(mapElem, conditionalAssignHolder.getMultiConditionAssignContentNode(), contextIndex);
	}

	/**
	 * Expression content is scanned only for subqueries, and subquery content recurses at the same
	 * index; block content registers nothing on this path.
	 */
	protected void registerVariables(DSQLMapElem mapElem, AssignContentNode assignContentNode, int contextIndex) {
		if (assignContentNode.hasExpressionNode()) {
			this.registerVariables(mapElem, assignContentNode.getExpressionNode().getELNode(), contextIndex);
		} else if (assignContentNode.hasBlockNode()) {
			// nothing to do ?
		} else if (assignContentNode.hasSubQueryNode()) {
			this.registerVariables(mapElem, assignContentNode.getSubQueryNode(), contextIndex);
		} else if (assignContentNode.hasMultiConditionAssignContentNode()) {
			this.registerVariables(mapElem, assignContentNode.getMultiCondAssignContentNode(), contextIndex);
		}
	}

	/**
	 * Every conditional branch and then the fallback content are scanned at the same context
	 * index.
	 */
	protected void registerVariables(DSQLMapElem mapElem,
			MultiConditionAssignContentNode multiConditionAssignContentNode, int contextIndex) {
		if (multiConditionAssignContentNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiConditionAssignContentNode
					.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
				this.registerVariables(mapElem, condAssignContentNode, contextIndex);
			}
		}
		if (multiConditionAssignContentNode.hasAssignContentNode()) {
			this.registerVariables(mapElem, multiConditionAssignContentNode.getAssignContentNode(), contextIndex);
		}
	}

	/**
	 * The "noSubQuery" tag caches a negative scan on the node, so later registrations of an
	 * expression without subqueries skip the walk; nodes that do contain subqueries are never
	 * tagged and are walked on every call.
	 */
	protected void registerVariables(DSQLMapElem mapElem, ELNode elNode, int contextIndex) {
		if (elNode.hasTags("noSubQuery")) {
			return;
		}
		// A one-slot array lets the anonymous visitor record a subquery hit, since a captured
		// local cannot be reassigned.
		final boolean[] externalNodes = new boolean[] { false };
		BaseBooleanExprModelVisitor subQueryVisitor = new BaseBooleanExprModelVisitor(
				BaseExprModelVisitor.ConditionalExprVisitPolicy.THEN) {

			@Override
			public Boolean visitExternal(ELNode externalNode) {
				if (externalNode instanceof SubQueryELNode) {
					externalNodes[0] = true;
					SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
					// Definitions inside a subquery are registered against the same element and at
					// the current context index.
					DsqlVariablesImpl.this.registerVariables(mapElem, subQueryELNode.getQueryNode(), contextIndex);
				}
				return super.visitExternal(externalNode);
			}

		};
		elNode.accept(subQueryVisitor);
		if (!externalNodes[0]) {
			elNode.addTag("noSubQuery");
		}
	}

	/**
	 * With and set variables go at the incoming index. Each select with a FROM registers that FROM
	 * chain starting one level deeper, and the select content is scanned at the deepest level
	 * returned. For example, from -1 a FROM with an unnest and a group-by gives levels 0, 1 and 2,
	 * and the select is scanned at 2.
	 */
	protected void registerVariables(DSQLMapElem mapElem, QueryNode queryNode, int contextIndex) {
		if (queryNode.hasWithNodes()) {
			registerWithVariables(mapElem, queryNode.getWithNodes(), contextIndex);
		}
		if (queryNode.hasSetNodes()) {
			registerContextVariables(mapElem, queryNode.getSetNodes(), contextIndex);
		}
		if (queryNode.hasSelectNodes()) {
			for (SelectNode selectNode : queryNode.getSelectNodes()) {
				int ctxIndex = contextIndex;
				if (selectNode.getFromNode() != null) {
					ctxIndex = registerContextVariables(mapElem, selectNode.getFromNode(), selectNode.getFromNode(),
							contextIndex + 1);
				}
				registerVariables(mapElem, selectNode, ctxIndex);
			}
		}
	}

	/**
	 * Partial queries always start at PARENT_CONTEXT_INDEX. The index returned for the FROM chain
	 * is not used, because no select content follows.
	 */
	protected void registerVariables(DSQLMapElem mapElem, PartialQueryNode partialQueryNode) {
		int contextIndex = PARENT_CONTEXT_INDEX;
		if (partialQueryNode.hasWithNodes()) {
			registerWithVariables(mapElem, partialQueryNode.getWithNodes(), contextIndex);
		}
		if (partialQueryNode.hasSetNodes()) {
			registerContextVariables(mapElem, partialQueryNode.getSetNodes(), contextIndex);
		}
		if (partialQueryNode.hasFromNode()) {
			registerContextVariables(mapElem, partialQueryNode.getFromNode(), partialQueryNode.getFromNode(),
					contextIndex + 1);
		}
	}

	/**
	 * Only SetNode definitions are mutable, so only the other kinds (let, with, block nodes) can
	 * raise duplicate-definition errors.
	 */
	protected boolean isMutable(VariableNode variableNode) {
		return (variableNode instanceof SetNode);
	}

	protected void registerBlockVariables(DSQLMapElem mapElem, List<? extends VariableNode> variableNodes) {
		for (VariableNode variableNode : variableNodes) {
			registerBlockVariable(mapElem, variableNode.getVariable(), variableNode.getELNode(),
					variableNode.getVariableRange(), false, isMutable(variableNode));
		}
	}

	protected void registerContextVariables(DSQLMapElem mapElem, List<? extends VariableNode> variableNodes,
			int contextIndex) {
		for (VariableNode variableNode : variableNodes) {
			registerContextVariable(mapElem, variableNode.getVariable(), variableNode.getELNode(),
					variableNode.getVariableRange(), false, isMutable(variableNode), contextIndex);
		}
	}

	protected void registerWithVariables(DSQLMapElem mapElem, List<WithNode> withNodes, int contextIndex) {
		// With variables are context variables, always immutable, and keep their WithNode so their
		// type is later evaluated from the node. Their assigned content is then scanned for
		// subqueries at the same index.
		withNodes.forEach(withNode -> {
			registerWithVariableDefinition(mapElem, withNode.getVariable(), DsqlVariable.Kind.CONTEXT, contextIndex,
					withNode, withNode.getVariableRange(), false, false);
			registerVariables(mapElem, withNode.getMultiConditionAssignContentNode(), contextIndex);
		});
	}

	/**
	 * Index variables carry no expression; getInputMapElement gives them an int type instead of
	 * evaluating anything.
	 */
	protected void registerIndexVariable(DSQLMapElem mapElem, String name, Range range, int contextIndex) {
		registerContextVariable(mapElem, name, null, range, true, false, contextIndex);
	}

	/**
	 * The iteration takes its level, then at most one follow-up is handled one level deeper: an
	 * unnest, which recurses so chained unnests each add a level, else a join, else a group-by.
	 * The deepest level reached is returned. Joins and group-bys are checked on the same fromNode
	 * at every recursion step.
	 */
	protected int registerContextVariables(DSQLMapElem mapElem, FromNode fromNode, NestedIterationNode iterNode,
			int contextIndex) {
		int ctxIndex = registerContextVariables(mapElem, iterNode, contextIndex);
		if (iterNode.hasUnnestNode()) {
			return registerContextVariables(mapElem, fromNode, iterNode.getUnnestNode(), ctxIndex + 1);
		} else if (fromNode.hasJoinNode()) {
			return registerContextVariables(mapElem, fromNode, fromNode.getJoinNode(), ctxIndex + 1);
		} else if (fromNode.hasGroupByNode()) {
			return registerContextVariables(mapElem, fromNode.getGroupByNode(), ctxIndex + 1);
		}
		return ctxIndex;
	}

	protected int registerContextVariables(DSQLMapElem mapElem, FromNode fromNode, JoinNode joinNode,
			int contextIndex) {
		// The join's own definitions take this level; a group-by on the same FROM goes one level
		// deeper.
		registerContextVariables(mapElem, joinNode, contextIndex);
		if (fromNode.hasGroupByNode()) {
			return registerContextVariables(mapElem, fromNode.getGroupByNode(), contextIndex + 1);
		}
		return contextIndex;
	}

	/**
	 * Let and set definitions of a group-by share one level, which is returned unchanged.
	 */
	protected int registerContextVariables(DSQLMapElem mapElem, GroupByNode groupByNode, int contextIndex) {
		if (groupByNode.hasLetNodes()) {
			registerContextVariables(mapElem, groupByNode.getLetNodes(), contextIndex);
		}
		if (groupByNode.hasSetNodes()) {
			registerContextVariables(mapElem, groupByNode.getSetNodes(), contextIndex);
		}
		return contextIndex;
	}

	/**
	 * Each further parameter in the chain takes one more level, e.g. three chained parameters
	 * starting at 0 end at 2.
	 */
	protected int incrementContextIndex(IterParam iterParam, int contextIndex) {
		int ctxIndex = contextIndex;
		while (iterParam.hasNext()) {
			iterParam = iterParam.next();
			ctxIndex++;
		}
		return ctxIndex;
	}

	/**
	 * For a multi-parameter iteration, let, set and index variables are all registered at the last
	 * parameter's level. The where clause defines nothing itself and is only scanned for
	 * subqueries.
	 */
	protected int registerContextVariables(DSQLMapElem mapElem, IterationNode iterNode, int contextIndex) {
		int ctxIndex = contextIndex;
		if (iterNode.isMultiIterNode()) {
			ctxIndex = incrementContextIndex(iterNode.getIterParam(), ctxIndex);
		}
		if (iterNode.hasLetNodes()) {
			registerContextVariables(mapElem, iterNode.getLetNodes(), ctxIndex);
		}
		if (iterNode.hasSetNodes()) {
			registerContextVariables(mapElem, iterNode.getSetNodes(), ctxIndex);
		}
		if (iterNode.hasIndexVariable()) {
			registerIndexVariable(mapElem, iterNode.getIndexVariable(), iterNode.getIndexVariableRange(), ctxIndex);
		}
		if (iterNode.hasWhereNode()) {
			if (iterNode.getWhereNode().getELNode() != null) {
				registerVariables(mapElem, iterNode.getWhereNode().getELNode(), ctxIndex);
			}
		}
		return ctxIndex;
	}

	/**
	 * Block variables are always stored at PARENT_CONTEXT_INDEX; a given expression is also
	 * scanned for subquery definitions.
	 */
	public synchronized void registerBlockVariable(DSQLMapElem mapElem, String name, ELNode exprNode, Range range,
			boolean isIndex, boolean mutable) {
		registerVariableDefinition(mapElem, name, DsqlVariable.Kind.BLOCK, PARENT_CONTEXT_INDEX, exprNode, range,
				isIndex, mutable);
		if (exprNode != null) {
			registerVariables(mapElem, exprNode, PARENT_CONTEXT_INDEX);
		}
	}

	/**
	 * Same as registerBlockVariable, but the definition and any subquery inside its expression use
	 * the given context index.
	 */
	public synchronized void registerContextVariable(DSQLMapElem mapElem, String name, ELNode exprNode, Range range,
			boolean isIndex, boolean mutable, int contextIndex) {
		registerVariableDefinition(mapElem, name, DsqlVariable.Kind.CONTEXT, contextIndex, exprNode, range, isIndex,
				mutable);
		if (exprNode != null) {
			registerVariables(mapElem, exprNode, contextIndex);
		}
	}

	@Override
	public synchronized void registerVariableReference(DSQLMapElem mapElem, Token token) {
		List<VariableReference> varRefList = mapElem2varRefs.get(mapElem);
		if (varRefList == null) {
			varRefList = new ArrayList<VariableReference>();
			mapElem2varRefs.put(mapElem, varRefList);
		}
		String varName = DsqlVariableUtils.getVariableName(token);
		Range range = RangeUtils.getRange(token);
		varRefList.add(new VariableReference(varName, range));
		Set<DSQLMapElem> mapElems = varRef2mapElems.get(varName);
		if (mapElems == null) {
			mapElems = new HashSet<DSQLMapElem>();
			varRef2mapElems.put(varName, mapElems);
		}
		mapElems.add(mapElem);
		if (!isDefined(varName)) {
			String message = Messages.getMessage("DsqlVariables.unknownVariable", varName);
			DsqlVariableError varRefError = new DsqlVariableError(varName, range, message);
			FragmentErrors fragmentErrors = getFragmentErrors(mapElem);
			fragmentErrors.addVariableError(varRefError);
			notifyErrorListeners(mapElem);
		}
	}

	@Override
	public synchronized Set<DSQLMapElem> getMapElementsWithVariableReferences(String variable) {
		// Returns the internal set itself, or null when nothing refers to the name.
		return varRef2mapElems.get(variable);
	}

	@Override
	public synchronized List<VariableReference> getVariableReferences(DSQLMapElem mapElem, String variable) {
		List<VariableReference> varRefs = new ArrayList<VariableReference>();
		List<VariableReference> varRefList = mapElem2varRefs.get(mapElem);
		if (varRefList != null) {
			for (VariableReference varRef : varRefList) {
				if (varRef.getName().equals(variable)) {
					varRefs.add(varRef);
				}
			}
			return varRefs;
		}
		return varRefs;
	}

	/**
	 * Builds a definition from its expression; getInputMapElement evaluates that expression later.
	 */
	private void registerVariableDefinition(DSQLMapElem mapElem, String name, DsqlVariable.Kind kind, int contextIndex,
			ELNode exprNode, Range range, boolean isIndex, boolean mutable) {
		DsqlVariable variable = new DsqlVariable(name, kind, contextIndex, exprNode, isIndex, mutable, range, mapElem);
		registerVariable(mapElem, name, variable);
	}

	/**
	 * Uses the WithNode-based constructor, so isIndex and mutable are not passed on to the
	 * variable.
	 */
	private void registerWithVariableDefinition(DSQLMapElem mapElem, String name, DsqlVariable.Kind kind,
			int contextIndex, WithNode withNode, Range range, boolean isIndex, boolean mutable) {
		DsqlVariable variable = new DsqlVariable(name, kind, contextIndex, withNode, range, mapElem);
		registerVariable(mapElem, name, variable);
	}

	/**
	 * The definition is appended to both the per-name and per-element lists before errors are
	 * recomputed, so the size check in updateVariableErrorsIfNeeded counts it.
	 */
	private void registerVariable(DSQLMapElem mapElem, String name, DsqlVariable variable) {
		List<DsqlVariable> registeredVariables = dsqlVariables.get(name);
		if (registeredVariables == null) {
			registeredVariables = new ArrayList<DsqlVariable>();
			dsqlVariables.put(name, registeredVariables);
		}
		registeredVariables.add(variable);
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		if (variables == null) {
			variables = new ArrayList<DsqlVariable>();
			mapElem2variables.put(mapElem, variables);
		}
		variables.add(variable);
		updateVariableErrorsIfNeeded(name);
	}

	/**
	 * With two or more definitions of a name, each immutable one gets a duplicate error and
	 * mutable ones are tolerated; e.g. a set plus a let flags only the let. Every referring
	 * element then has its unknown-variable error for the name removed. Elements without fragment
	 * errors are skipped rather than given an error model.
	 */
	protected void updateVariableErrorsIfNeeded(String name) {
		List<DsqlVariable> variables = dsqlVariables.get(name);
		if (variables.size() > 1) {
			for (DsqlVariable variable : variables) {
				if (!variable.isMutable()) {
					registerDuplicatedImmutableVariableDefError(variable);
				}
			}
		}

		Set<DSQLMapElem> mapElems = varRef2mapElems.get(name);
		if (mapElems != null) {
			for (Iterator<DSQLMapElem> iter = mapElems.iterator(); iter.hasNext();) {
				DSQLMapElem mapElem = iter.next();
				if (dsqlMapApi.getDsqlFragments().hasFragmentErrors(mapElem)) {
					FragmentErrors fragmentErrors = dsqlMapApi.getDsqlFragments().getFragmentErrors(mapElem);
					if (fragmentErrors.hasVariableRefError(name)) {
						fragmentErrors.removeVariableRefError(name);
						notifyErrorListeners(mapElem);
					}
				}
			}
		}
	}

	/**
	 * The guard keeps a single duplicate error per definition, because each additional definition
	 * of the name walks the whole list again.
	 */
	protected synchronized void registerDuplicatedImmutableVariableDefError(DsqlVariable variable) {
		DSQLMapElem mapElem = variable.getHolder();
		FragmentErrors fragmentErrors = getFragmentErrors(mapElem);
		if (!fragmentErrors.hasVariableDefError(variable)) {
			DsqlVariableError dsqlVariableError = new DsqlVariableError(variable);
			fragmentErrors.addVariableError(dsqlVariableError);
			notifyErrorListeners(mapElem);
		}
	}

	/**
	 * Creates the fragment model and its error holder on demand, so callers can add errors to
	 * elements that had none.
	 */
	protected FragmentErrors getFragmentErrors(DSQLMapElem mapElem) {
		FragmentModel fragmentModel = dsqlMapApi.getDsqlFragments().getOrCreateFragmentModel(mapElem);
		FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors();
		if (fragmentErrors == null) {
			fragmentErrors = new FragmentErrors(mapElem);
			fragmentModel.setFragmentErrors(fragmentErrors);
		}
		return fragmentErrors;
	}

	/**
	 * Listeners are notified whenever the element has fragment errors, even if this definition had
	 * no duplicate error.
	 */
	protected synchronized void clearImmutableVariableDefError(DsqlVariable variable) {
		DSQLMapElem mapElem = variable.getHolder();
		FragmentModel fragmentModel = dsqlMapApi.getDsqlFragments().getFragmentModel(mapElem);
		if (fragmentModel != null && fragmentModel.hasFragmentErrors()) {
			FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors();
			if (fragmentErrors.hasVariableDefError(variable)) {
				fragmentErrors.removeVariableDefError(variable);
			}
			notifyErrorListeners(mapElem);
		}
	}

	@Override
	public synchronized DSQLMapElem getInputMapElement(String variable) {
		List<DsqlVariable> variables = dsqlVariables.get(variable);
		if (variables != null && !variables.isEmpty()) {
			return getInputMapElement(variables.get(0));
		}
		return null;
	}

	/**
	 * Resolved types are cached per definition. Index variables resolve to int. With variables are
	 * evaluated from their WithNode, and other definitions from their expression, both in the
	 * definition's input context. A failed or empty evaluation gives null, which is not cached, so
	 * the next call tries again.
	 */
	protected DSQLMapElem getInputMapElement(DsqlVariable variable) {
		DSQLMapElem mapElem = var2mapElem.get(variable);
		if (mapElem == null) {
			if (variable.isIndex()) {
				mapElem = dsqlMapApi.getDsqlMap().getFactory().mapInt();
			} else {
				InputDsqlMapContext inputContext = getInputContext(variable);
				DsqlMapElemExpressionEvaluator mapElemEvaluator = new DsqlMapElemExpressionEvaluator(dsqlMapApi,
						inputContext) {

					@Override
					protected DSQLMapElem evaluateVariable(String variableName) {
						if (variable.getName().equals(variableName)) {
							return null;
						}
						return super.evaluateVariable(variableName);
					}

					@Override
					public DSQLMapElem visitExternal(ELNode externalNode) {
						// Subqueries inside the expression are evaluated as queries held by the
						// variable's element, in the same input context.
						if (externalNode instanceof SubQueryELNode) {
							SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
							FragmentNodeToDsqlMapElemEvaluator evaluator = new FragmentNodeToDsqlMapElemEvaluator(
									DsqlVariablesImpl.this.dsqlMapApi);
							return evaluator.getDsqlMapElem(subQueryELNode.getQueryNode(), variable.getHolder(),
									inputContext, true);
						}
						return super.visitExternal(externalNode);
					}

				};
				if (variable.isDefinedByWithNode()) {
					WithNode withNode = variable.getWithNode();
					FragmentNodeToDsqlMapElemEvaluator withNodeEvaluator = new FragmentNodeToDsqlMapElemEvaluator(
							dsqlMapApi);
					try {
						mapElem = withNodeEvaluator.getDsqlMapElem(withNode, variable.getHolder(), inputContext);
					} catch (FragmentNodeToDsqlMapElemEvalException e) {
						mapElem = null;
					}
				} else {
					ELNode exprNode = variable.getExprNode();
					if (exprNode != null) {
						try {
							mapElemEvaluator.setEvalPathOption(InputDsqlMapContext.CHECK_INDEXES);
							mapElem = exprNode.accept(mapElemEvaluator);
						} catch (DsqlMapElemExprEvalException | FragmentNodeToDsqlMapElemEvalException e) {
							mapElem = null;
						}
					}
				}
			}
			if (mapElem != null) {
				var2mapElem.put(variable, mapElem);
			}
		}
		return mapElem;
	}

	/**
	 * Block variables and context variables with a negative index use the parent input context of
	 * the holder. Others use the direct context at their level, and the variable's range is passed
	 * along when the holder has parallel direct contexts.
	 */
	protected InputDsqlMapContext getInputContext(DsqlVariable variable) {
		DsqlMapContext dsqlMapContext = dsqlMapApi.getDsqlMapContext();
		DSQLMapElem holder = variable.getHolder();
		InputDsqlMapContext inputContext = null;
		if (variable.getKind() == DsqlVariable.Kind.BLOCK) {
			inputContext = dsqlMapContext.getParentInputContext(holder);
		} else {
			int contextIndex = variable.getContextIndex();
			if (contextIndex < 0) {
				inputContext = dsqlMapContext.getParentInputContext(holder);
			} else {
				if (dsqlMapContext.hasParallelDirectInputContext(holder)) {
					inputContext = dsqlMapContext.getDirectInputContext(holder, contextIndex, variable.getRange());
				} else {
					inputContext = dsqlMapContext.getDirectInputContext(holder, contextIndex);
				}
			}
		}
		return inputContext;
	}

	@Override
	public void dispose() {
		super.dispose();
		clearAll();
		dsqlMapApi = null;
	}

}
