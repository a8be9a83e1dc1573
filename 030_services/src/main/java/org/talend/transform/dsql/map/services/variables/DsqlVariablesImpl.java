/*
 * Keeps a registry of the DSQL variables defined in the fragments of map elements, of the
 * references to them, and of the variable errors that follow from both. The public
 * registerVariables call walks a parsed fragment tree (full and partial queries, blocks,
 * conditional assigns and sub-queries inside EL expressions). It records each definition as a
 * block variable or as a context variable whose context index is counted along the FROM, UNNEST,
 * JOIN and GROUP BY chain. Each definition is indexed by name and by holder element, and
 * references are indexed by element and by name plus fragment type. Adding or removing a
 * definition raises or clears duplicate-definition and unknown-variable errors in the fragment
 * error models and notifies error listeners. The input element of a variable is evaluated on
 * demand and cached, except for SET variables, which are evaluated again on each request; every
 * public method except dispose is synchronized on the instance.
 */
package org.talend.transform.dsql.map.services.variables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.VariableNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.errors.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.utils.FragmentNodeToDsqlMapElemEvalException;
import org.talend.transform.dsql.map.services.utils.FragmentNodeToDsqlMapElemEvaluator;
import org.talend.transform.dsql.map.services.utils.RangeUtils;

/**
 * Provides a model for DSQL variables.
 */
public class DsqlVariablesImpl extends AbstractDsqlErrorUpdater implements DsqlVariables {
	
	/**
	 * Shared read-only empty list that getVariableReferences returns when the element has no
	 * references at all, so callers cannot add to it.
	 */
	private static final List<VariableReference> EMPTY_VAR_REFS = Collections.unmodifiableList(new ArrayList<VariableReference>());

	/**
	 * {@link DsqlMapServices} used.
	 */
	protected DsqlMapServices dsqlMapServices;
	
	/**
	 * DSQL variables grouped by name.
	 */
	protected Map<String, List<DsqlVariable>> dsqlVariables;
	
	/**
	 * Input {@link DSQLMapElem} evaluated for each DSQL variable.
	 */
	protected Map<DsqlVariable, DSQLMapElem> var2mapElem;

	/**
	 * DSQL variables related to {@link DSQLMapElem}.
	 */
	protected Map<DSQLMapElem, List<DsqlVariable>> mapElem2variables;
	
	/**
	 * DSQL variable references per DSQL map element.
	 */
	protected Map<DSQLMapElem, List<VariableReference>> mapElem2varRefs;

	/**
	 * DSQL map elements per variable references.
	 */
	protected Map<VarRef, Set<DSQLMapElem>> varRef2mapElems;

	/**
	 * Parent context index used to register a context variable on parent input context.
	 */
	protected final static int PARENT_CONTEXT_INDEX = -1;

	/**
	 * Default constructor.
	 * 
	 * @param dsqlMapServices
	 */
	public DsqlVariablesImpl(DsqlMapServices dsqlMapServices) {
		// All five lookup maps start empty; the services object supplies the fragment models, the
		// map context and the element factory used below, and dispose sets it to null.
		this.dsqlMapServices = dsqlMapServices;
		this.dsqlVariables = new HashMap<String, List<DsqlVariable>>();
		this.mapElem2variables = new HashMap<DSQLMapElem, List<DsqlVariable>>();
		this.var2mapElem = new HashMap<DsqlVariable, DSQLMapElem>();
		this.mapElem2varRefs = new HashMap<DSQLMapElem, List<VariableReference>>();
		this.varRef2mapElems = new HashMap<VarRef, Set<DSQLMapElem>>();
	}

	@Override
	public synchronized Set<String> getRegisteredVariableNames() {
		// Returns null, not an empty set, when nothing is registered; otherwise a copy of the
		// names, so changing the result does not change the registry.
		return dsqlVariables.isEmpty() ? null : new HashSet<String>(dsqlVariables.keySet());
	}
	
	@Override
	public synchronized List<DsqlVariable> getVariables(String name) {
		List<DsqlVariable> variables = dsqlVariables.get(name);
		// The result is a read-only view of the live list, so definitions registered later under
		// the same name show through it; null when the name is unknown.
		return variables != null ? Collections.unmodifiableList(variables) : null;
	}
	
	@Override
	public synchronized DsqlVariable getVariable(String name, Range range) {
		List<DsqlVariable> variables = dsqlVariables.get(name);
		if (variables != null) {
			// Picks the first definition of that name whose range equals the given one by
			// RangeUtils.areRangeEqual; null when the name is unknown or no range matches.
			Optional<DsqlVariable> var = variables.stream()
					.filter(v -> RangeUtils.areRangeEqual(range, v.getRange()))
					.findFirst();
			return var.isPresent() ? var.get() : null;
		}
		return null;
	}
	
	@Override
	public synchronized List<DsqlVariable> getVariables(DSQLMapElem mapElem) {
		// Read-only view of the live list of variables held by the element, or null when the
		// element holds none.
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		return variables != null ? Collections.unmodifiableList(variables) : null;
	}
	
	@Override
	public synchronized List<DsqlVariable> getBlockVariables(DSQLMapElem mapElem, VariableNature nature) {
		// Unlike getVariables, this returns a new list that is empty rather than null when the
		// element holds no variables.
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		List<DsqlVariable> blockVariables = new ArrayList<DsqlVariable>();
		
		if (variables != null) {
			for (DsqlVariable variable: variables) {
				// Keeps only BLOCK variables; a null nature matches every nature.
				if (variable.getKind() == DsqlVariable.Kind.BLOCK
						&& (nature == null || nature.isNatureOf(variable))) {
					blockVariables.add(variable);
				}
			}
			return blockVariables;
			
		} else {
			return blockVariables;
		}
	}
	
	@Override
	public synchronized List<DsqlVariable> getContextVariables(DSQLMapElem mapElem, int contextIndex, VariableNature nature) {
		// Also returns a new, possibly empty list; never null.
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);		
		List<DsqlVariable> contextVariables = new ArrayList<DsqlVariable>();
		
		if (variables != null) {
			for (DsqlVariable variable: variables) {
				// The context index must match exactly, e.g. a WITH variable of a full query is
				// stored with index -1, while variables of its first FROM are stored with index 0.
				if (variable.getKind() == DsqlVariable.Kind.CONTEXT
						&& variable.getContextIndex() == contextIndex
						&& (nature == null || nature.isNatureOf(variable))) {
					contextVariables.add(variable);
				}
			}
			return contextVariables;
			
		} else {
			return contextVariables;
		}
	}
	
	@Override
	public synchronized boolean isDefined(String variable) {
		// True only while at least one definition is stored under the name; clear removes names
		// whose list becomes empty.
		List<DsqlVariable> variables = dsqlVariables.get(variable);
		if (variables != null && !variables.isEmpty()) {
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized void clearAll() {
		// Empties every lookup map in one step; errors already stored in fragment models are left
		// as they are.
		this.dsqlVariables.clear();
		this.mapElem2variables.clear();
		this.var2mapElem.clear();
		this.mapElem2varRefs.clear();
		this.varRef2mapElems.clear();
	}
	
	@Override
	public synchronized void clear(DSQLMapElem mapElem) {
		
		// Removes every definition and every reference held by the element and updates the errors
		// of the other elements that depend on them.
		List<DsqlVariable> variables = mapElem2variables.get(mapElem);
		if (variables != null && !variables.isEmpty()) {
			for (DsqlVariable variable: variables) {
				String varName = variable.getName();
				
				// remove from `dsqlVariables`
				List<DsqlVariable> varList = dsqlVariables.get(varName);
				// The name list is present because registerVariable stores each variable under its
				// name and under its holder at the same time.
				varList.remove(variable);
				// Dropping the name once its list is empty makes isDefined false for it, which
				// checkVariableReferences below relies on; when a single immutable definition is
				// left, its duplicate-definition error no longer applies, while two or more left
				// keep their errors.
				if (varList.isEmpty()) {
					dsqlVariables.remove(varName);
				} else if (varList.size() == 1 && !varList.get(0).isMutable()) {
					// clears ImmutableVariableDefError for remaining variable
					clearImmutableVariableDefError(varList.get(0));
				}
				
				// remove from `DsqlVariable => DSQLMapElem` lookup table
				var2mapElem.remove(variable);
				
				// check variable reference errors when variable has been removed
				checkVariableReferences(mapElem, varName, DsqlFragments.FragmentType.MODEL);
				// Each fragment type is checked on its own because references are keyed by name
				// together with type.
				checkVariableReferences(mapElem, varName, DsqlFragments.FragmentType.VIRTUAL_ROOT);
				checkVariableReferences(mapElem, varName, DsqlFragments.FragmentType.VIRTUAL_NESTED);
			}
			// The holder entry is removed only after the loop, since the loop iterates over this
			// same list.
			mapElem2variables.remove(mapElem);
		}
		
		List<VariableReference> variableReferences = mapElem2varRefs.get(mapElem);
		if (variableReferences != null && !variableReferences.isEmpty()) {
			for (VariableReference varReference: variableReferences) {
				// The key is rebuilt from the reference; sets that become empty are removed so
				// getMapElementsWithVariableReferences returns null for names nobody references
				// any more.
				VarRef varRef = new VarRef(varReference.getName(), varReference.getType());
				Set<DSQLMapElem> mapElems = varRef2mapElems.get(varRef);
				if (mapElems != null) {
					mapElems.remove(mapElem);
					if (mapElems.isEmpty()) {
						varRef2mapElems.remove(varRef);
					}
				}	
			}
			mapElem2varRefs.remove(mapElem);
		}
		
	}

	/**
	 * Check for existing variable references when variable has been removed.
	 * 
	 * @param mapElem
	 * @param varName
	 * @param type
	 */
	private void checkVariableReferences(DSQLMapElem mapElem, String varName, DsqlFragments.FragmentType type) {
		// Acts only once the name has no definition left; each other element that references it
		// under this type then gets an unknown-variable error for each of its references with that
		// name, and its listeners are notified. The element being cleared is skipped because clear
		// removes its references right after.
		VarRef varRef = new VarRef(varName, type);
		Set<DSQLMapElem> mapElems = varRef2mapElems.get(varRef);
		if (mapElems != null) {
			if (!isDefined(varName)) {
				Iterator<DSQLMapElem> iter = mapElems.iterator();
				while (iter.hasNext()) {
					DSQLMapElem elem = iter.next();
					if (elem != mapElem) {
						List<VariableReference> varReferences = mapElem2varRefs.get(elem);
						// This list exists because registerVariableReference fills mapElem2varRefs
						// and varRef2mapElems together; each error goes into the fragment errors
						// of the reference's own type.
						for (VariableReference varReference: varReferences) {
							if (varReference.getName().equals(varName)) {
								Range range = varReference.getRange();
								String message = Messages.getMessage("DsqlVariables.unknownVariable", varName);
								DsqlVariableError varRefError = new DsqlVariableError(varName, range, message);
								FragmentErrors fragmentErrors = getFragmentErrors(elem, varReference.getType());
								fragmentErrors.addVariableError(varRefError);
							}
						}
						// notify listeners
						notifyErrorListeners(elem);
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------------
	//  Register DSQL variables
	// ------------------------------------------------------------------------

	@Override
	public synchronized void registerVariables(DSQLMapElem mapElem, FragmentNode fragmentNode, DsqlFragments.FragmentType type) {
		// Top-level variable nodes become block variables only when the element supports variable
		// definitions; the switch below runs either way, and fragment types it does not list
		// register nothing more.
		if (fragmentNode.hasVariableNodes()
				&& DsqlMapServicesUtils.isVariableDefinitionSupported(mapElem)) {
			registerBlockVariables(mapElem, fragmentNode.getVariableNodes(), type);
		}
		switch (fragmentNode.getType()) {
			// Full queries and expressions start at PARENT_CONTEXT_INDEX (-1), so their first FROM
			// gets index 0.
			case FULL_QUERY: registerVariables(mapElem, fragmentNode.getQueryNode(), PARENT_CONTEXT_INDEX, type); break;
			case PARTIAL_QUERY: registerVariables(mapElem, fragmentNode.getPartialQueryNode(), type); break;
			case CONDITIONAL_PARTIAL_QUERY: registerVariables(mapElem, fragmentNode.getConditionalPartialQueryNode(), type); break;
			case FULL_EXPRESSION: registerVariables(mapElem, fragmentNode.getFragmentExpressionNode(), PARENT_CONTEXT_INDEX, type); break;
			case PARTIAL_CONDITIONAL_EXPRESSION: registerVariables(mapElem, fragmentNode.getConditionalContentNode(), PARENT_CONTEXT_INDEX, type); break;
			default:
		}
	}
	
	/**
	 * A conditional assign holder contributes only through its multi-condition content.
	 */
	protected void registerVariables(DSQLMapElem mapElem, AbstractConditionalAssignHolder conditionalAssignHolder, int contextIndex, DsqlFragments.FragmentType type) {
		registerVariables(mapElem, conditionalAssignHolder.getMultiConditionAssignContentNode(), contextIndex, type);
	}
	
	protected void registerVariables(DSQLMapElem mapElem, AssignContentNode assignContentNode, int contextIndex, DsqlFragments.FragmentType type) {
		// Only the first kind of content present is followed, checked in this order: expression,
		// block, sub-query, multi-condition content.
		if (assignContentNode.hasExpressionNode()) {
			registerVariables(mapElem, assignContentNode.getExpressionNode().getELNode(), contextIndex, type);
		} else if (assignContentNode.hasBlockNode()){
			registerVariables(mapElem, assignContentNode.getBlockNode(), contextIndex, type);
		} else if (assignContentNode.hasSubQueryNode()){
			registerVariables(mapElem, assignContentNode.getSubQueryNode(), contextIndex, type);
		} else if (assignContentNode.hasMultiConditionAssignContentNode()) {
			registerVariables(mapElem, assignContentNode.getMultiCondAssignContentNode(), contextIndex, type);
		}
	}
	
	protected void registerVariables(DSQLMapElem mapElem, BlockNode blockNode, int contextIndex, DsqlFragments.FragmentType type) {
		// Only AbstractVariableNode children of the block become block variables; its assign nodes
		// are walked after them with the context index unchanged.
		List<AbstractVariableNode> variables = blockNode.getMqlNodes()
		.stream()
		.filter((n) -> n instanceof AbstractVariableNode)
		.map((n)-> (AbstractVariableNode) n)				
		.collect(Collectors.<AbstractVariableNode>toList());
		
		registerBlockVariables(mapElem, variables, type);
		
		List<AssignNode> assignNodes = blockNode.getAssignNodes();
		for (AssignNode assignNode: assignNodes) {
			registerVariables(mapElem, assignNode, contextIndex, type);
		}
	}
	
	protected void registerVariables(DSQLMapElem mapElem, MultiConditionAssignContentNode multiConditionAssignContentNode, int contextIndex, DsqlFragments.FragmentType type) {
		
		// Every conditional branch is walked first, then the content that is not under a
		// condition, all at the same context index.
		if (multiConditionAssignContentNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiConditionAssignContentNode.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode: conditionalAssignContentNodes) {
				registerVariables(mapElem, condAssignContentNode, contextIndex, type);
			}
		}
		
		if (multiConditionAssignContentNode.hasAssignContentNode()) {
			registerVariables(mapElem, multiConditionAssignContentNode.getAssignContentNode(), contextIndex, type);
		}
	}
	
	protected void registerVariables(DSQLMapElem mapElem, ELNode elNode, int contextIndex, DsqlFragments.FragmentType type) {
		
		// A node tagged on an earlier pass held no sub-query, so it is skipped.
		if (elNode.hasTags(new String[] {"noSubQuery"})) {
			return;
		}

		// visit external nodes to visit sub queries if any
		final boolean[] externalNodes = new boolean[1];
		BaseBooleanExprModelVisitor subQueryVisitor = new BaseBooleanExprModelVisitor(BaseExprModelVisitor.ConditionalExprVisitPolicy.THEN) {
			@Override
			public Boolean visitExternal(ELNode externalNode) {
				if (externalNode instanceof SubQueryELNode) {
					externalNodes[0] = true;
					SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
					// Each sub-query is registered as a full query at the same context index, so
					// its own FROM gets contextIndex + 1.
					DsqlVariablesImpl.this.registerVariables(mapElem, subQueryELNode.getQueryNode(), contextIndex, type);
				}
				return super.visitExternal(externalNode);
			}
		};
		elNode.accept(subQueryVisitor);
		// Only nodes without any sub-query are tagged; a node that holds sub-queries is walked
		// again on every call.
		if (!externalNodes[0]) {
			// mark the node so that it is not visited again
			elNode.addTag("noSubQuery");
		}
		
	}

	/**
	 * Registers in a fixed order: WITH definitions, then SET definitions, then each SELECT with
	 * its FROM chain.
	 */
	protected void registerVariables(DSQLMapElem mapElem, QueryNode queryNode, int contextIndex, DsqlFragments.FragmentType type) {
		
		if (queryNode.hasWithNodes()) {
			registerWithVariables(mapElem, queryNode.getWithNodes(), contextIndex, type);
		}
		
		if (queryNode.hasSetNodes()) {
			registerContextVariables(mapElem, queryNode.getSetNodes(), contextIndex, type);
		}
		
		if (queryNode.hasSelectNodes()) {
			
			for (SelectNode selectNode: queryNode.getSelectNodes()) {
				
				// Each SELECT starts again from the caller's index; without a FROM its content is
				// registered at that index unchanged.
				int ctxIndex = contextIndex;
				if (selectNode.getFromNode() != null) {
					// The FROM node is passed both as the FROM and as the first iteration, which
					// requires FromNode to be a NestedIterationNode; the returned index is the
					// innermost one of its chain.
					ctxIndex = registerContextVariables(mapElem, selectNode.getFromNode(), selectNode.getFromNode(), contextIndex + 1, type);
				}
				
				// register context variables of select node's conditions
				registerVariables(mapElem, selectNode, ctxIndex, type);
			}			
			
		}
		
	}
	
	/**
	 * A partial query has no SELECT: its WITH and SET variables use index -1, and its FROM starts
	 * at 0, with the returned index left unused.
	 */
	protected void registerVariables(DSQLMapElem mapElem, PartialQueryNode partialQueryNode, DsqlFragments.FragmentType type) {
		
		int contextIndex = PARENT_CONTEXT_INDEX;
		
		if (partialQueryNode.hasWithNodes()) {
			registerWithVariables(mapElem, partialQueryNode.getWithNodes(), contextIndex, type);
		}
		
		if (partialQueryNode.hasSetNodes()) {
			registerContextVariables(mapElem, partialQueryNode.getSetNodes(), contextIndex, type);
		}
		
		if (partialQueryNode.hasFromNode()) {
			registerContextVariables(mapElem, partialQueryNode.getFromNode(), partialQueryNode.getFromNode(), contextIndex + 1, type);
		}
		
	}
	
	/**
	 * Only SET nodes are mutable; mutable definitions never receive a duplicate-definition error.
	 */
	protected boolean isMutable(VariableNode variableNode) {
		return variableNode instanceof SetNode;
	}
	
	/**
	 * Register block variables.
	 * 
	 * @param mapElem
	 * @param variableNodes
	 */
	protected void registerBlockVariables(DSQLMapElem mapElem, List<? extends VariableNode> variableNodes, DsqlFragments.FragmentType type) {
		// Block variables always carry PARENT_CONTEXT_INDEX; SET nodes become
		// DsqlVariableForSetNode so their input element is evaluated again on each request.
		for (VariableNode variableNode: variableNodes) {
			if (variableNode instanceof SetNode) {
				registerSetNodeVariable(mapElem, (SetNode) variableNode, DsqlVariable.Kind.BLOCK, PARENT_CONTEXT_INDEX, type);
			} else {
				registerBlockVariable(
						mapElem, 
						variableNode.getVariable(), 
						variableNode.getELNode(), 
						variableNode.getVariableRange(), 
						DsqlVariable.Special.NONE,
						isMutable(variableNode),
						type);
			}
		}
	}
	
	/**
	 * Register context variables.
	 * 
	 * @param mapElem
	 * @param variableNodes
	 * @param contextIndex
	 */
	protected void registerContextVariables(DSQLMapElem mapElem, List<? extends VariableNode> variableNodes, int contextIndex, DsqlFragments.FragmentType type) {
		// Same split as for block variables, but each definition keeps the given context index.
		for (VariableNode variableNode: variableNodes) {
			if (variableNode instanceof SetNode) {
				registerSetNodeVariable(mapElem, (SetNode) variableNode, DsqlVariable.Kind.CONTEXT, contextIndex, type);
			} else {
				registerContextVariable(
						mapElem, 
						variableNode.getVariable(), 
						variableNode.getELNode(), 
						variableNode.getVariableRange(), 
						DsqlVariable.Special.NONE,
						isMutable(variableNode),
						contextIndex,
						type);
			}
		}
	}

	/**
	 * Register WithNode variables definition.
	 * 
	 * @param mapElem
	 * @param withNodes
	 * @param contextIndex
	 */
	protected void registerWithVariables(DSQLMapElem mapElem, List<WithNode> withNodes, int contextIndex, DsqlFragments.FragmentType type) {
		// The WITH variable is stored as an immutable context variable before its body is walked,
		// so variables defined inside the body register after it at the same index.
		withNodes.forEach(withNode -> {
			registerWithVariableDefinition(mapElem, withNode.getVariable(), DsqlVariable.Kind.CONTEXT, contextIndex, withNode, withNode.getVariableRange(), false, false, type);
			// register variables defined in the WITH query (in queryNode)
			registerVariables(mapElem, withNode.getMultiConditionAssignContentNode(), contextIndex, type);
		});
	}
	
	/**
	 * Register variable for special EL nodes (such as index, parent or depth).
	 * 
	 * @param mapElem
	 * @param name
	 * @param range
	 * @param special
	 * @param contextIndex
	 * @param type
	 */
	protected void registerSpecialVariable(DSQLMapElem mapElem, String name, Range range, DsqlVariable.Special special, int contextIndex, DsqlFragments.FragmentType type) {
		// Special variables have no expression and are immutable; the Special value alone decides
		// how getInputMapElement types them.
		registerContextVariable(mapElem, name, null, range, special, false, contextIndex, type);
	}
		
	/**
	 * Registers one FROM level and returns its innermost index: the iteration, then recursion
	 * variables at the same index, then exactly one of UNNEST, JOIN or GROUP BY one step deeper.
	 * Example from 0 with FROM x UNNEST y JOIN z GROUP BY: x at 0, y at 1, z at 2, group-by
	 * variables at 3, and 3 is returned.
	 */
	protected int registerContextVariables(DSQLMapElem mapElem, FromNode fromNode, NestedIterationNode iterNode, int contextIndex, DsqlFragments.FragmentType type) {		
		int ctxIndex = registerContextVariables(mapElem, iterNode, contextIndex, type);
		
		if (iterNode.hasRecursionNode()) {
			ctxIndex = registerContextVariables(mapElem, iterNode.getRecursionNode(), ctxIndex, type);
		}

		if (iterNode.hasUnnestNode()) {
			// UNNEST recurses with the same FROM, so the JOIN and GROUP BY of that FROM are
			// reached from the deepest UNNEST level.
			return registerContextVariables(mapElem, fromNode, iterNode.getUnnestNode(), ctxIndex + 1, type);
			
		} else if (fromNode.hasJoinNode()) {
			return registerContextVariables(mapElem, fromNode, fromNode.getJoinNode(), ctxIndex + 1, type);
			
		} else if (fromNode.hasGroupByNode()) {
			return registerContextVariables(mapElem, fromNode.getGroupByNode(), ctxIndex + 1, type);
			
		} else {
			return ctxIndex;
		}
	}

	protected int registerContextVariables(DSQLMapElem mapElem, FromNode fromNode, JoinNode joinNode, int contextIndex, DsqlFragments.FragmentType type) {
		// The join's variables use the given index and its own result is not kept; GROUP BY, if
		// any, goes one step past the join.
		registerContextVariables(mapElem, joinNode, contextIndex, type);
		
		if (fromNode.hasGroupByNode()) {
			return registerContextVariables(mapElem, fromNode.getGroupByNode(), contextIndex + 1, type);
		} else {
			return contextIndex;
		}
	}
	
	/**
	 * Group-by variables all share the given index, which is returned unchanged.
	 */
	protected int registerContextVariables(DSQLMapElem mapElem, GroupByNode groupByNode, int contextIndex, DsqlFragments.FragmentType type) {
		if (groupByNode.hasVarNodes()) {
			registerContextVariables(mapElem, groupByNode.getVarNodes(), contextIndex, type);
		}
		return contextIndex;
	}
	
	/**
	 * Counts the parameters chained after the first one, e.g. three parameters starting at 0 give
	 * 2.
	 */
	protected int incrementContextIndex(IterParam iterParam, int contextIndex) {
		int ctxIndex = contextIndex;
		while (iterParam.hasNext()) {
			iterParam = iterParam.next();
			ctxIndex++;
		}
		return ctxIndex;
	}
	
	protected int registerContextVariables(DSQLMapElem mapElem, IterationNode iterNode, int contextIndex, DsqlFragments.FragmentType type) {
		
		int ctxIndex = contextIndex;
		
		// In a multi-parameter iteration, the variables are placed on the index of the last
		// parameter.
		if (iterNode.isMultiIterNode()) {
			ctxIndex = incrementContextIndex(iterNode.getIterParam(), ctxIndex);
		}
		
		if (iterNode.hasVarNodes()) {
			registerContextVariables(mapElem, iterNode.getVarNodes(), ctxIndex, type);
		}
		
		if (iterNode.hasIndexVariable()) {
			registerSpecialVariable(mapElem, iterNode.getIndexVariable(), iterNode.getIndexVariableRange(), DsqlVariable.Special.INDEX, ctxIndex, type);
		}

		// The WHERE expression defines nothing itself; it is scanned only for sub-queries whose
		// variables must register.
		if (iterNode.hasWhereNode() && iterNode.getWhereNode().getELNode() != null) {
			// register variable in EL expression
			registerVariables(mapElem, iterNode.getWhereNode().getELNode(), ctxIndex, type);
		}
		
		return ctxIndex;
	}
	
	/**
	 * Depth and parent variables share the recursion's index, which is returned unchanged.
	 */
	protected int registerContextVariables(DSQLMapElem mapElem, RecursionNode recursionNode, int contextIndex, DsqlFragments.FragmentType type) {
		if (recursionNode.hasDepthVariable()) {
			registerSpecialVariable(mapElem, recursionNode.getDepthVariable(), recursionNode.getDepthVariableRange(), DsqlVariable.Special.DEPTH, contextIndex, type);
		}

		if (recursionNode.hasParentVariable()) {
			registerSpecialVariable(mapElem, recursionNode.getParentVariable(), recursionNode.getParentVariableRange(), DsqlVariable.Special.PARENT, contextIndex, type);
		}

		return contextIndex;
	}
		
	// ------------------------------------------------------------------------
	//  Block / Context Variable
	// ------------------------------------------------------------------------

	/**
	 * Register block variable.
	 * 
	 * @param mapElem holder of the variable
	 * @param name variable name
	 * @param exprNode EL expression node (can be null)
	 * @param range variable range, can be null
	 * @param special indicates if the variable act like 'index' (such as ${i.index}) or 'parent'  
	 */	
	public synchronized void registerBlockVariable(DSQLMapElem mapElem, String name, ELNode exprNode, Range range, DsqlVariable.Special special, boolean mutable, DsqlFragments.FragmentType type) {
		// The definition is stored before its expression is scanned, so sub-query variables found
		// inside register after it; errors for the name are updated during storage.
		registerVariableDefinition(mapElem, name, DsqlVariable.Kind.BLOCK, PARENT_CONTEXT_INDEX, exprNode, range, special, mutable, type);
	
		// register variable in EL expression
		if (exprNode != null) {
			registerVariables(mapElem, exprNode, PARENT_CONTEXT_INDEX, type);
		}
	}
	
	/**
	 * Register context variable.
	 * 
	 * @param mapElem
	 * @param name
	 * @param exprNode
	 * @param range
	 * @param special
	 * @param contextIndex
	 */
	public synchronized void registerContextVariable(DSQLMapElem mapElem, String name, ELNode exprNode, Range range, DsqlVariable.Special special, boolean mutable, int contextIndex, DsqlFragments.FragmentType type) {
		// Same as for block variables, but the expression's sub-queries register at this
		// variable's context index.
		registerVariableDefinition(mapElem, name, DsqlVariable.Kind.CONTEXT, contextIndex, exprNode, range, special, mutable, type);
	
		// register variable in EL expression
		if (exprNode != null) {
			registerVariables(mapElem, exprNode, contextIndex, type);
		}
	}
	
	/**
	 * Register SET node
	 * @param mapElem
	 * @param setNode
	 * @param kind
	 * @param contextIndex
	 */
	public synchronized void registerSetNodeVariable(DSQLMapElem mapElem, SetNode setNode, DsqlVariable.Kind kind, int contextIndex, DsqlFragments.FragmentType type) {
		String name = setNode.getVariable();
		// The SET variable keeps its node so that getInputMapElement can evaluate it again each
		// time.
		DsqlVariableForSetNode variable = new DsqlVariableForSetNode(name, kind, contextIndex, mapElem, setNode);
		registerVariable(mapElem, name, variable, type);
		
		ELNode exprNode = setNode.getELNode();
		if (exprNode != null) {
			registerVariables(mapElem, exprNode, contextIndex, type);
		}
	}
	
	/**
	 * Register reference to a variable
	 * 
	 * @param mapElem map element holder of the variable reference
	 * @param token token related to a variable in an EL expression
	 */
	@Override
	public synchronized void registerVariableReference(DSQLMapElem mapElem, Token token, DsqlFragments.FragmentType type) {		
		// References are appended without checking for duplicates, so the same token registered
		// twice yields two entries.
		List<VariableReference> variableReferences = mapElem2varRefs.get(mapElem);
		if (variableReferences == null) {
			variableReferences = new ArrayList<VariableReference>();
			mapElem2varRefs.put(mapElem, variableReferences);
		}
		String varName = DsqlVariableUtils.getVariableName(token);
		Range range = RangeUtils.getVariableRange(token);
		variableReferences.add(new VariableReference(varName, type, range));
		
		VarRef varRef = new VarRef(varName, type);
		Set<DSQLMapElem> mapElems = varRef2mapElems.get(varRef);
		if (mapElems == null) {
			mapElems = new HashSet<DSQLMapElem>();
			varRef2mapElems.put(varRef, mapElems);
		}
		mapElems.add(mapElem);
		
		// A reference to a name not yet defined gets an unknown-variable error at once; a later
		// definition of that name removes it through clearVariableRefErrors.
		if (!isDefined(varName)) {
			String message = Messages.getMessage("DsqlVariables.unknownVariable", varName);
			DsqlVariableError varRefError = new DsqlVariableError(varName, range, message);
			FragmentErrors fragmentErrors = getFragmentErrors(mapElem, type); 
			fragmentErrors.addVariableError(varRefError);
			
			notifyErrorListeners(mapElem);			
		}
	}

	/**
	 * Get map element with variable reference
	 * 
	 * @param variable
	 * @return set of map elements with variable reference
	 */
	@Override
	public synchronized Set<DSQLMapElem> getMapElementsWithVariableReferences(String variable, DsqlFragments.FragmentType type) {
		// Returns the live set from the index, or null when no element references the name under
		// that type.
		return varRef2mapElems.get(new VarRef(variable, type));
	}

	/**
	 * Get variable references for a specific map element.
	 * 
	 * @param mapElem
	 * @param variable
	 * @return list of variable references
	 */
	@Override
	public synchronized List<VariableReference> getVariableReferences(DSQLMapElem mapElem, String variable, DsqlFragments.FragmentType type) {
		// Returns a new filtered list, possibly empty, when the element has references; the shared
		// empty list otherwise.
		List<VariableReference> varRefList = mapElem2varRefs.get(mapElem);
		if (varRefList != null) {
			return varRefList
					.stream()
					.filter(vr -> vr.getName().equals(variable))
					.filter(vr -> vr.getType() == type)
					.collect(Collectors.toList());
		}
		return EMPTY_VAR_REFS;
	}
	
	/**
	 * Register variable. 
	 * 
	 * @param mapElem
	 * @param name
	 * @param kind
	 * @param exprNode
	 * @param range
	 */
	private void registerVariableDefinition(DSQLMapElem mapElem, String name, DsqlVariable.Kind kind, int contextIndex, ELNode exprNode, Range range, DsqlVariable.Special special, boolean mutable, DsqlFragments.FragmentType type) {
		// Builds a plain definition from the parsed parts and stores it.
		DsqlVariable variable = new DsqlVariable(name, kind, contextIndex, exprNode, special, mutable, range, mapElem);
		registerVariable(mapElem, name, variable, type);
	}
	
	/**
	 * Register WITH node variable. 
	 * 
	 * @param mapElem
	 * @param name
	 * @param kind
	 * @param withNode
	 * @param range
	 */
	private void registerWithVariableDefinition(DSQLMapElem mapElem, String name, DsqlVariable.Kind kind, int contextIndex, WithNode withNode, Range range, boolean isIndex, boolean mutable, DsqlFragments.FragmentType type) {
		// The isIndex and mutable arguments are not used here; the variable is built around the
		// WITH node so its input can be evaluated from that node.
		DsqlVariable variable = new DsqlVariableForWithNode(name, kind, contextIndex, range, mapElem, withNode);
		registerVariable(mapElem, name, variable, type);
	}
	
	/**
	 * Register variable. 
	 * 
	 * @param mapElem
	 * @param name
	 * @param variable
	 */
	private void registerVariable(DSQLMapElem mapElem, String name, DsqlVariable variable, DsqlFragments.FragmentType type) {
		// Stores the variable under its name and under its holder without any duplicate check, so
		// the same object registered twice appears twice in both lists.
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
		
		// Errors are updated only after both maps hold the variable, since the update reads the
		// name list.
		updateVariableErrorsIfNeeded(name);
	}
	
	/**
	 * Registers a duplication error on each immutable variable when the name is defined
	 * more than once, and resolves existing variable reference errors.
	 * 
	 * @param name the variable name
	 */
	protected void updateVariableErrorsIfNeeded(String name) {
		List<DsqlVariable> variables = dsqlVariables.get(name);
		// Once two or more definitions share the name, every immutable one is flagged, the earlier
		// ones included; e.g. two WITH x flags both, while SET x with WITH x flags only the WITH
		// one.
		if (variables.size() > 1) {
			for (DsqlVariable variable: variables) {
				if (!variable.isMutable()) {
					registerDuplicatedImmutableVariableDefError(variable);
				}	 
			}
		}
		// A new definition resolves unknown-variable errors for the name in all three fragment
		// types.
		clearVariableRefErrors(name, DsqlFragments.FragmentType.MODEL);
		clearVariableRefErrors(name, DsqlFragments.FragmentType.VIRTUAL_ROOT);
		clearVariableRefErrors(name, DsqlFragments.FragmentType.VIRTUAL_NESTED);
	}

	
	/**
	 * Clear variable reference errors.
	 * 
	 * @param name variable name
	 * @param type 
	 */
	private void clearVariableRefErrors(String name, DsqlFragments.FragmentType type) {
		
		// For each element referencing the name under this type, removes the unknown-variable
		// error and notifies its listeners; checking hasFragmentErrors first avoids creating error
		// models that do not exist yet.
		VarRef varRef = new VarRef(name, type);
		Set<DSQLMapElem> mapElems = varRef2mapElems.get(varRef);
		if (mapElems != null) {
			Iterator<DSQLMapElem> iter = mapElems.iterator();
			while (iter.hasNext()) {
				DSQLMapElem mapElem = iter.next();

				if (dsqlMapServices.getDsqlFragments().hasFragmentErrors(mapElem, type)) {
					FragmentErrors fragmentErrors = dsqlMapServices.getDsqlFragments().getFragmentErrors(mapElem, type);
					if (fragmentErrors != null && fragmentErrors.hasVariableRefError(name)) {
						fragmentErrors.removeVariableRefError(name);
						notifyErrorListeners(mapElem);
					}
				}
			}
		}
	}

	/**
	 * Indicates that the variable is defined twice and both are immutable.
	 * 
	 * @param variable the existing variable
	 */
	protected synchronized void registerDuplicatedImmutableVariableDefError(DsqlVariable variable) {
		// The error is stored under the fragment type currently reported for the holder; the
		// hasVariableDefError check keeps it from being added, and listeners notified, more than
		// once.
		DSQLMapElem mapElem = variable.getHolder();
		DsqlFragments.FragmentType fragmentType = dsqlMapServices.getDsqlFragments().getFragmentType(mapElem);
		FragmentErrors fragmentErrors = getFragmentErrors(mapElem, fragmentType);
		if (!fragmentErrors.hasVariableDefError(variable)) {
			DsqlVariableError dsqlVariableError = new DsqlVariableError(variable); 
			fragmentErrors.addVariableError(dsqlVariableError);
			notifyErrorListeners(mapElem);
		}
	}

	/**
	 * Get the fragment errors of the given type, creating and registering them if missing.
	 * 
	 * @param mapElem
	 * @param type
	 * @return the fragment errors
	 */
	protected FragmentErrors getFragmentErrors(DSQLMapElem mapElem, DsqlFragments.FragmentType type) {
		// Creates the fragment model and its errors for the type when missing, so callers can
		// always add errors to the result.
		FragmentModel fragmentModel = dsqlMapServices.getDsqlFragments().getOrCreateFragmentModel(mapElem);
		FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors(type);
		if (fragmentErrors == null) {
			fragmentErrors = new FragmentErrors(mapElem);
			fragmentModel.setFragmentErrors(fragmentErrors, type);
		}
		return fragmentErrors;
	}
	
	/**
	 * Clear an immutable variable definition error if no longer needed.
	 * 
	 * @param variable a variable that could have the error.
	 */
	protected synchronized void clearImmutableVariableDefError(DsqlVariable variable) {
		// The error may sit under any of the three fragment types, so each is tried, and listeners
		// are notified only once if any was removed.
		DSQLMapElem mapElem = variable.getHolder();
		FragmentModel fragmentModel = dsqlMapServices.getDsqlFragments().getFragmentModel(mapElem);
		boolean notify = clearImmutableVariableDefError(mapElem, fragmentModel, variable, DsqlFragments.FragmentType.VIRTUAL_ROOT);
		notify = clearImmutableVariableDefError(mapElem, fragmentModel, variable, DsqlFragments.FragmentType.VIRTUAL_NESTED) || notify;
		notify = clearImmutableVariableDefError(mapElem, fragmentModel, variable, DsqlFragments.FragmentType.MODEL) || notify;
		if (notify) {
			notifyErrorListeners(mapElem);
		}
	}
	
	private boolean clearImmutableVariableDefError(DSQLMapElem mapElem, FragmentModel fragmentModel, DsqlVariable variable, DsqlFragments.FragmentType type) {
		// No model or no errors of this type means nothing to remove.
		if (fragmentModel != null && fragmentModel.hasFragmentErrors(type)) {
			FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors(type);
			if (fragmentErrors.hasVariableDefError(variable)) {
				fragmentErrors.removeVariableDefError(variable);
				return true;
			}
		}
		return false;
	}
	
	// ------------------------------------------------------------------------
	//  Manage Variable's associated 'Input DSQLMapElem' 
	// ------------------------------------------------------------------------	
	
	/**
	 * Get {@link DSQLMapElem} that is an input of the variable.
	 * 
	 * @param variable a variable name
	 * @return DSQLMapElem
	 */
	@Override
	public synchronized DSQLMapElem getInputMapElement(String variable) {
		// A null input context makes the lookup use the variable's own context.
		return getInputMapElement(variable, null);
	}
	
	@Override
	public synchronized DSQLMapElem getInputMapElement(String variable, InputDsqlMapContext inputContext) {
		// Null when the name is unknown.
		List<DsqlVariable> variables = dsqlVariables.get(variable);
		if (variables != null && !variables.isEmpty()) {
			// only the first registered variable of that name is used
			return getInputMapElement(variables.get(0), inputContext);
		}
		return null;
	}
	
	protected DSQLMapElem getInputMapElement(final DsqlVariable variable, final InputDsqlMapContext targetInputContext) {
		// Cached element from an earlier evaluation, or null if none.
		DSQLMapElem mapElem = var2mapElem.get(variable);
		// An explicit target context overrides the one computed from the variable's kind and
		// index.
		final InputDsqlMapContext inputContext = targetInputContext != null ? targetInputContext : getInputContext(variable);
		final DsqlMapElemExpressionEvaluator mapElemEvaluator = new DsqlMapElemExpressionEvaluator(dsqlMapServices, inputContext) {
			
			@Override
			protected DSQLMapElem evaluateVariable(String variableName) {
				// A reference to the variable itself inside its own expression evaluates to null,
				// which keeps a definition such as x = x.a from evaluating itself without end.
				if (variable.getName().equals(variableName)) {
					return null;
				}
				return super.evaluateVariable(variableName);
			}
			
			@Override
			public DSQLMapElem visitExternal(ELNode externalNode) {
				if (externalNode instanceof SubQueryELNode) {
					SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
					// evaluate the sub query and return a DSQLMapElem
					FragmentNodeToDsqlMapElemEvaluator evaluator = new FragmentNodeToDsqlMapElemEvaluator(DsqlVariablesImpl.this.dsqlMapServices);
					// Sub-queries inside the expression are evaluated against the variable's
					// holder and the context resolved above.
					return evaluator.getDsqlMapElem(subQueryELNode.getQueryNode(), variable.getHolder(), inputContext, true);
				}
				return super.visitExternal(externalNode);
			}
			
		};

		// Evaluation happens only when nothing is cached; the branch is chosen by the variable's
		// special role, then by its class.
		if (mapElem == null) {
			if (variable.isIndexOrDepth()) {
				// Index and depth variables are always typed as a new int element.
				mapElem = dsqlMapServices.getDsqlMap().getFactory().mapInt();
			} else if (variable.isParent()) {
				// A parent variable always uses its own context, not the target one; an array root
				// gives its item, a map root its entry, any other root itself.
				InputDsqlMapContext parentVariableInputContext = getInputContext(variable);
				DSQLMapElem parentVariableCtxRootElem = parentVariableInputContext.getContextRootElem();
				switch (parentVariableCtxRootElem.getElemType()) {
					case ARRAY: mapElem = ((DSQLMapArray)parentVariableCtxRootElem).getItem(); break;
					case MAP	: mapElem = ((DSQLMapMap)parentVariableCtxRootElem).getEntry(); break;
					default: mapElem = parentVariableCtxRootElem;
				}
			} else if (variable instanceof DsqlVariableForWithNode) {
				WithNode withNode = ((DsqlVariableForWithNode) variable).getWithNode();
				
				FragmentNodeToDsqlMapElemEvaluator withNodeEvaluator = new FragmentNodeToDsqlMapElemEvaluator(dsqlMapServices);
				// A failed WITH evaluation gives null, which is not cached, so it is tried again
				// on the next request.
				try {
					mapElem = withNodeEvaluator.getDsqlMapElem(withNode, variable.getHolder(), inputContext);
				} catch (FragmentNodeToDsqlMapElemEvalException e) {
					mapElem = null;
				}
				
			} else if (variable instanceof DsqlVariableForSetNode) {
				// The element passed here is null, since nothing was cached.
				mapElem = evaluateSetNode(((DsqlVariableForSetNode)variable).getSetNode(), mapElemEvaluator, inputContext, mapElem);
			} else {
				ELNode exprNode = variable.getExprNode();
				if (exprNode != null) {
					try {
						// The CHECK_INDEXES path option is set only for plain expression
						// variables; a variable without expression stays null.
						mapElemEvaluator.setEvalPathOption(InputDsqlMapContext.CHECK_INDEXES);
						mapElem = exprNode.accept(mapElemEvaluator);
					} catch (DsqlMapElemExprEvalException | FragmentNodeToDsqlMapElemEvalException e) {
						// does nothing and returns 'null'
						mapElem = null;
					}
				}
			}
			// Only successful results are cached; a null result leads to a new evaluation on the
			// next request.
			if (mapElem != null) {
				var2mapElem.put(variable, mapElem);
			}
		} else if (variable instanceof DsqlVariableForSetNode) {
			// SetNode variables are re-evaluated each time
			mapElem = evaluateSetNode(((DsqlVariableForSetNode)variable).getSetNode(), mapElemEvaluator, inputContext, mapElem);
		}

		return mapElem;
	}

	/**
	 * Evaluate a SET node, returning null if the evaluation fails.
	 * 
	 * @param setNode
	 * @param mapElemEvaluator
	 * @param inputContext
	 * @return the evaluated map element or null
	 */
	private DSQLMapElem evaluateSetNode(SetNode setNode, final DsqlMapElemExpressionEvaluator mapElemEvaluator, final InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
		// Any evaluation failure gives null instead of an exception.
		FragmentNodeToDsqlMapElemEvaluator setNodeEvaluator = new FragmentNodeToDsqlMapElemEvaluator(dsqlMapServices);
		try {
			return setNodeEvaluator.getDsqlMapElem(setNode, mapElem, inputContext, mapElemEvaluator);
		} catch (DsqlMapElemExprEvalException | FragmentNodeToDsqlMapElemEvalException e) {
			return null;
		}			
	}

	/**
	 * Block variables and context variables with a negative index use the holder's parent input
	 * context; others use the direct context at their index, chosen also by range when the holder
	 * has parallel direct contexts.
	 */
	protected InputDsqlMapContext getInputContext(DsqlVariable variable) {
		DsqlMapContext dsqlMapContext = dsqlMapServices.getDsqlMapContext();
		DSQLMapElem holder = variable.getHolder();
		
		InputDsqlMapContext inputContext = null;
		if (variable.getKind() == DsqlVariable.Kind.BLOCK) {
				inputContext = dsqlMapContext.getParentInputContext(holder);
		} else {
			// context variable
			int contextIndex = variable.getContextIndex();
			if (contextIndex < 0) {
				inputContext = dsqlMapContext.getParentInputContext(holder);
			} else if (dsqlMapContext.hasParallelDirectInputContext(holder)) {
				inputContext = dsqlMapContext.getDirectInputContext(holder, contextIndex, variable.getRange());
			} else {
				inputContext = dsqlMapContext.getDirectInputContext(holder, contextIndex);
			}
		}
		return inputContext;
	}
	
	// ------------------------------------------------------------------------
	//  Variable reference
	// ------------------------------------------------------------------------
	
	private static class VarRef {
		/**
		 * Key of varRef2mapElems pairing a name with a fragment type, so the same name referenced
		 * from different fragment types is indexed apart.
		 */
		private String name;
		private DsqlFragments.FragmentType type;
		
		public VarRef(String name, DsqlFragments.FragmentType type) {
			this.name = name;
			this.type = type;
		}
		
		@Override
		public int hashCode() {
			// Hash and equality both use name and type, so a key rebuilt from the same pair finds
			// the stored entry.
			return Objects.hash(name, type);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			VarRef other = (VarRef) obj;
			if (Objects.equals(name, other.name) && type == other.type)
				return true;
			return false;
		}

	}
	
	// ------------------------------------------------------------------------
	//  Dispose
	// ------------------------------------------------------------------------
	
	@Override
	public void dispose() {
		// The parent is disposed first, then the maps are emptied and the services reference
		// dropped; this method is not synchronized.
		super.dispose();
		clearAll();
		dsqlMapServices = null;
	}

}
