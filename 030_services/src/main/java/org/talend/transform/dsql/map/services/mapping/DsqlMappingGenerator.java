/*
 * Walks a tree of DSQL output map elements and, for each element that carries a fragment node,
 * walks the parsed query or expression to find the input elements it reads. Each link found is
 * sent to a listener, and so is each problem. visitMapElem drives the recursion: it looks up the
 * fragment node, creates a fresh InternalDsqlInputContextProvider, dispatches on the fragment
 * type, recurses into children unless generateSingle is set, and then checks that the fragment
 * kind fits the element. The clause visitors enter iteration, join and group-by contexts on the
 * provider in clause order, so later path checks resolve against those contexts. A stack of
 * in-progress variable names, shared across the whole run, stops variable expansion from recursing
 * forever.
 */
package org.talend.transform.dsql.map.services.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentNode.Type;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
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
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.virtual.RootVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragment;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemCompatibility;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.utils.DsqlStreamingUtils;
import org.talend.transform.dsql.map.services.utils.FragmentNodeToDsqlMapElemEvalException;
import org.talend.transform.dsql.map.services.utils.FragmentNodeToDsqlMapElemEvaluator;
import org.talend.transform.dsql.map.services.utils.InternalDsqlInputContextProvider;
import org.talend.transform.dsql.map.services.utils.RangeUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariable;
import org.talend.transform.dsql.map.services.variables.DsqlVariable.Kind;
import org.talend.transform.dsql.map.services.variables.DsqlVariableForWithNode;

public class DsqlMappingGenerator {

	/**
	 * Passed to initContext for the first provider that visitMapElem creates for an element;
	 * providers created per SELECT pass the outer provider's current internal context instead.
	 */
	private static final int PARENT_CONTEXT_INDEX = -1;

	/**
	 * Fragment and context lookups go through this service object; the constructor reads fragments
	 * and context from it once.
	 */
	private DsqlMapServices dsqlMapServices;
	/**
	 * Holds the fragment nodes and fragment models keyed by output element, queried by fragment
	 * type or, when the type is null, by virtual-or-model lookup.
	 */
	private DsqlFragments fragments;
	/**
	 * Shared map context, used directly only for block-variable parent contexts and for the first
	 * direct context in streaming checks.
	 */
	private DsqlMapContext context;

	/**
	 * Receives start and finish callbacks, mapping errors and registered input-to-output links;
	 * only the start and finish callbacks are guarded by a null check, while onMappingError and
	 * registerMapping are called on it directly.
	 */
	private DsqlMappingGeneratorListener listener;
	/**
	 * When true, visitMapElem handles only the element it is given and does not descend into its
	 * children.
	 */
	private boolean generateSingle;
	/**
	 * Task size is the number of fragment models, and one unit is worked for each visited element
	 * that has a fragment node.
	 */
	private ProgressMonitor monitor;

	/**
	 * Names of variables whose definitions are being expanded right now; a variable already on the
	 * stack is skipped, which stops a self-referencing or mutually referencing variable from
	 * recursing without end.
	 */
	private Stack<String> variableMappingInProgress = new Stack<String>();

	/**
	 * Created on first use by getFragmentNodeEvaluator and then reused for every compatibility
	 * check.
	 */
	private FragmentNodeToDsqlMapElemEvaluator fragmentNodeEvaluator;
	/**
	 * Created on first use with FULL primitive compatibility and then reused.
	 */
	private DsqlMapElemCompatibility dsqlMapElemCompat;

	/**
	 * Defaults to a NullProgressMonitor and full tree traversal.
	 */
	public DsqlMappingGenerator(DsqlMapServices dsqlMapServices,
			DsqlMappingGeneratorListener listener) {
		this(dsqlMapServices, listener, new NullProgressMonitor(), false);
	}

	/**
	 * Uses the given monitor and full tree traversal.
	 */
	public DsqlMappingGenerator(DsqlMapServices dsqlMapServices,
			DsqlMappingGeneratorListener listener, ProgressMonitor monitor) {
		this(dsqlMapServices, listener, monitor, false);
	}

	/**
	 * Uses a NullProgressMonitor with the given traversal mode.
	 */
	public DsqlMappingGenerator(DsqlMapServices dsqlMapServices,
			DsqlMappingGeneratorListener listener, boolean generateSingle) {
		this(dsqlMapServices, listener, new NullProgressMonitor(),
				generateSingle);
	}

	/**
	 * Every other constructor delegates here; the fragments and context are taken from the
	 * services at construction time, so later replacements inside the services are not seen.
	 */
	public DsqlMappingGenerator(DsqlMapServices dsqlMapServices,
			DsqlMappingGeneratorListener listener, ProgressMonitor monitor,
			boolean generateSingle) {
		this.dsqlMapServices = dsqlMapServices;
		this.listener = listener;
		this.generateSingle = generateSingle;
		this.monitor = monitor;
		fragments = dsqlMapServices.getDsqlFragments();
		context = dsqlMapServices.getDsqlMapContext();
	}

	/**
	 * Entry point: the root is visited with a null fragment type, so the lookup accepts either a
	 * virtual or a model fragment, and the monitor is closed once the recursion returns.
	 */
	public void generate(DSQLMapElem mapElem) {
		monitor.beginTask(
				Messages.getMessage("DsqlMappingGenerator.taskName"),
				fragments.getFragmentModelsSize());
		visitMapElem(mapElem, null);
		monitor.done();
	}

	/**
	 * A null type means "any virtual or model fragment"; otherwise only a fragment of exactly that
	 * type counts.
	 */
	protected boolean hasFragmentNode(DSQLMapElem mapElem,
			DsqlFragments.FragmentType fragmentType) {
		return fragmentType == null ? fragments
				.hasVirtualOrModelFragmentNode(mapElem) : fragments
				.hasFragmentNode(mapElem, fragmentType);
	}

	/**
	 * Same type rule as hasFragmentNode, so both calls always agree on which fragment is meant for
	 * a given element and type.
	 */
	protected FragmentNode getFragmentNode(DSQLMapElem mapElem,
			DsqlFragments.FragmentType fragmentType) {
		return fragmentType == null ? fragments
				.getVirtualOrModelFragmentNode(mapElem) : fragments
				.getFragmentNode(mapElem, fragmentType);
	}

	/**
	 * Lazily builds the shared evaluator that turns a fragment node into the map element it
	 * produces.
	 */
	protected FragmentNodeToDsqlMapElemEvaluator getFragmentNodeEvaluator() {
		if (fragmentNodeEvaluator == null) {
			fragmentNodeEvaluator = new FragmentNodeToDsqlMapElemEvaluator(
					dsqlMapServices);
		}
		return fragmentNodeEvaluator;
	}
	
	/**
	 * Lazily builds the comparer used to check an evaluated or virtual element against an output
	 * element, set to FULL primitive compatibility.
	 */
	protected DsqlMapElemCompatibility getDsqlMapElemCompatibility() {
		if (dsqlMapElemCompat == null) {
			dsqlMapElemCompat = new DsqlMapElemCompatibility(dsqlMapServices
					.getDsqlMap().getFactory());
			dsqlMapElemCompat
					.setPrimitiveCompatibilityType(DsqlMapElemCompatibility.PrimitiveCompatibilityType.FULL);
		}
		return dsqlMapElemCompat;
	}

	/**
	 * Membership test over the varargs; with no expected types it returns false.
	 */
	protected boolean isOneOfType(Type fragmentNodeType, Type... expectedTypes) {
		for (Type expectedType : expectedTypes) {
			if (expectedType == fragmentNodeType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether the kind of fragment node fits the shape of the output element. Nested
	 * virtual fragments are always accepted, and root virtual fragments are judged by the element
	 * they generate. Otherwise the fragment kind is matched against the element kind. For example,
	 * a primitive root output accepts FULL_EXPRESSION, FULL_QUERY or
	 * PARTIAL_CONDITIONAL_EXPRESSION but rejects PARTIAL_QUERY, while a complex root output
	 * accepts only partial queries.
	 */
	protected boolean areFragmentAndElementTypesCompatible(
			FragmentNode fragmentNode, DSQLMapElem outputMapElem) {
		if (fragments.getFragmentType(outputMapElem) == FragmentType.VIRTUAL_NESTED) {
			return true;
		} else if (fragments.getFragmentType(outputMapElem) == FragmentType.VIRTUAL_ROOT) {
			return areVirtualFragmentAndElementTypesCompatible(fragmentNode,
					outputMapElem);
		}
		FragmentNode.Type fragmentNodeType = fragmentNode.getType();
		// A variables-only fragment is judged by whether the element allows variable definitions
		// at all, whatever its shape.
		if (fragmentNodeType == FragmentNode.Type.VARIABLES_DEFINITION) {
			return DsqlMapServicesUtils.isVariableDefinitionSupported(outputMapElem);
		}
		if (DSQLMapModelUtils.isRoot(outputMapElem)) {
			// the unknown output of a script editor has no type to compare
			if (DsqlMapElemUtils.isUnknownRef(outputMapElem)) {
				return true;
			}
			// A primitive root takes a whole value, either an expression or a full query.
			if (DSQLMapModelUtils.isPrimitive(outputMapElem,
					dsqlMapServices.getDsqlMapIdResolver())) {
				return isOneOfType(fragmentNodeType, Type.FULL_EXPRESSION,
						Type.FULL_QUERY,
						Type.PARTIAL_CONDITIONAL_EXPRESSION);
			} else {
				// A complex root is filled field by field, so only a partial query, with or
				// without a condition, describes how to iterate its source.
				return isOneOfType(fragmentNodeType, Type.PARTIAL_QUERY,
						Type.CONDITIONAL_PARTIAL_QUERY);
			}
		} else {
			// Below the root, records, choices, maps and map entries take only conditional
			// expressions; arrays and primitives need the deeper checks below.
			switch (outputMapElem.getElemType()) {
			case RECORD:
				return isOneOfType(fragmentNodeType,
						Type.PARTIAL_CONDITIONAL_EXPRESSION);
			case ARRAY:
				DSQLMapArray array = (DSQLMapArray) outputMapElem;
				// For an array of primitives, the fragment is evaluated to the element it yields,
				// and that element is compared with the array.
				if (DSQLMapModelUtils.isPrimitive(array.getItem(),
						dsqlMapServices.getDsqlMapIdResolver())) {
					return areCompatible(fragmentNode, array);
				} else {
					// A conditional partial query on an array of map entries may raise a
					// DsqlMappingException here; validateAndFinishGenerateMapping catches it and
					// reports it.
					if (DSQLMapModelUtils.isMapEntries(array)
							&& fragmentNodeType == Type.CONDITIONAL_PARTIAL_QUERY) {
						DSQLMapArray originalArray = array;
						// A split array is checked against the array it was split from, because
						// that array owns the full list of unrolled or split siblings.
						if (array.isSplit()) {
							originalArray = array.getSplitFromElem();
						}
						checkUnrolledSplitConditions(array, originalArray);
					}
					return isOneOfType(fragmentNodeType, Type.PARTIAL_QUERY,
							Type.CONDITIONAL_PARTIAL_QUERY);
				}
			case CHOICE:
				return isOneOfType(fragmentNodeType,
						Type.PARTIAL_CONDITIONAL_EXPRESSION);
			case MAP:
				return isOneOfType(fragmentNodeType,
						Type.PARTIAL_CONDITIONAL_EXPRESSION);
			case MAP_ENTRY:
				DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) outputMapElem;
				// An unrolled map entry with its own conditional expression gets the same sibling
				// check as a split entries array, this time against the array it was unrolled
				// from.
				if (mapEntry.isUnrolled()
						&& fragmentNodeType == Type.PARTIAL_CONDITIONAL_EXPRESSION) {
					DSQLMapArray originalArray = mapEntry
							.getUnrolledFromElem();
					checkUnrolledSplitConditions(mapEntry, originalArray);
				}
				return isOneOfType(fragmentNodeType,
						Type.PARTIAL_CONDITIONAL_EXPRESSION);
			case REF:
				/* should not happen here */
				return false;
			default:
				// Primitive and other leaf kinds are judged by evaluating the fragment and
				// comparing the result with the element.
				return areCompatible(fragmentNode, outputMapElem);
			}
		}
	}

	/**
	 * Judges a root virtual fragment by the element it generated rather than by the fragment
	 * node's kind; when nothing has been generated yet, any fragment is accepted.
	 */
	protected boolean areVirtualFragmentAndElementTypesCompatible(
			FragmentNode fragmentNode, DSQLMapElem outputMapElem) {
		RootVirtualFragment rootVirtualFragment = fragments.getFragmentModel(
				outputMapElem).getRootVirtualFragment();
		DSQLMapElem virtualMapElem = rootVirtualFragment.getGeneratedMapElem();
		if (virtualMapElem == null) {
			return true;
		}
		FragmentNode.Type fragmentNodeType = fragmentNode.getType();
		// A root output accepts the same three whole-value fragment kinds as in the non-virtual
		// case.
		if (DSQLMapModelUtils.isRoot(outputMapElem)) {
			return isOneOfType(fragmentNodeType, Type.FULL_EXPRESSION,
					Type.FULL_QUERY, Type.PARTIAL_CONDITIONAL_EXPRESSION);
		} else {
			switch (outputMapElem.getElemType()) {
			case RECORD:
				return DSQLMapModelUtils.isRecord(virtualMapElem);
			case ARRAY:
				DSQLMapArray array = (DSQLMapArray) outputMapElem;
				if (DSQLMapModelUtils.isPrimitive(array.getItem(),
						dsqlMapServices.getDsqlMapIdResolver())) {
					return DSQLMapModelUtils.isArrayOfPrimitive(virtualMapElem,
							dsqlMapServices.getDsqlMapIdResolver());
				} else {
					// A generated map is replaced by its entries array, so an output array of
					// complex items can be fed by a map and then tested as an array of complex
					// elements.
					if (virtualMapElem.getElemType() == DSQLMapElemType.MAP) {
						virtualMapElem = ((DSQLMapMap) virtualMapElem)
								.getEntries();
					}
					return DSQLMapModelUtils.isArrayOfComplex(virtualMapElem,
							dsqlMapServices.getDsqlMapIdResolver());
				}
			case CHOICE:
				return true;
			case MAP:
				return DSQLMapModelUtils.isMap(virtualMapElem);
			case MAP_ENTRY:
				// A map entry accepts only a generated record that has the key/value record shape.
				if (DSQLMapModelUtils.isRecord(virtualMapElem)
						&& DSQLMapModelUtils
								.isKeyValueRecord((DSQLMapRecord) virtualMapElem)) {
					return true;
				}
				return false;
			case REF:
				/* should not happen here */
				return false;
			default:
				// Leaf kinds compare the generated element with the output element directly,
				// without evaluating the fragment node.
				return getDsqlMapElemCompatibility().areCompatible(
						virtualMapElem, outputMapElem);
			}
		}
	}

	/**
	 * Returns true when evaluation yields no element. An evaluation failure is rethrown as a
	 * DsqlMappingException that keeps the evaluator's range, so the caller can point the error at
	 * the exact text.
	 */
	private boolean areCompatible(FragmentNode fragmentNode,
			DSQLMapElem outputMapElem) {
		try {
			DSQLMapElem evaluatedDsqlMapElem = getFragmentNodeEvaluator()
					.getDsqlMapElem(fragmentNode, outputMapElem);
			if (evaluatedDsqlMapElem == null) {
				return true;
			}
			return getDsqlMapElemCompatibility().areCompatible(
					evaluatedDsqlMapElem, outputMapElem);
		} catch (FragmentNodeToDsqlMapElemEvalException e) {
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			mappingException.setRange(e.getRange());
			throw mappingException;
		}
	}

	/**
	 * Expects the parent of mapElem to be a map, since it is cast without a check. When the parent
	 * map's model fragment has a condition, this counts how many unrolled or split siblings of the
	 * original array carry their own model fragment, stopping at two. Exactly one throws. For
	 * example, with three unrolled entries of which only one is mapped, the count is 1 and the
	 * exception is raised; with two mapped, the loop breaks at 2 and nothing happens; with none
	 * mapped, the count stays 0.
	 */
	protected void checkUnrolledSplitConditions(DSQLMapElem mapElem,
			DSQLMapArray originalArray) {
		DSQLMapMap parentMap = (DSQLMapMap) DSQLMapModelUtils.getParent(mapElem);
		if (hasFragmentNode(parentMap, DsqlFragments.FragmentType.MODEL)) {
			FragmentNode parentMapFragNode = getFragmentNode(parentMap,
					DsqlFragments.FragmentType.MODEL);
			if (parentMapFragNode != null
					&& DSQLMapModelUtils.hasCondition(parentMapFragNode)) {
				List<DSQLMapElem> unrolledOrSplits = originalArray
						.getUnrolledOrSplits();
				int nbrOfValidFragments = 0;
				for (DSQLMapElem unrolledOrSplitElem : unrolledOrSplits) {
					if (hasFragmentNode(unrolledOrSplitElem,
							DsqlFragments.FragmentType.MODEL)) {
						nbrOfValidFragments++;
					}
					if (nbrOfValidFragments > 1) {
						break;
					}
				}
				if (nbrOfValidFragments == 1) {
					throw new DsqlMappingException(
							Messages.getMessage("DsqlMappingGenerator.invalidMultipleConditionsOnMap"));
				}
			}
		}
	}

	/**
	 * Deleted elements are skipped with no listener callbacks and no descent into their children.
	 * The fragment type is null at the top, which means virtual-or-model lookup, and becomes
	 * VIRTUAL_NESTED under a complex root virtual fragment.
	 */
	protected void visitMapElem(DSQLMapElem outputMapElem,
			DsqlFragments.FragmentType fragmentType) {
		if (outputMapElem.isDeleted()) {
			return;
		}

		if (listener != null) {
			listener.startGenerateMapping(outputMapElem);
		}

		InternalDsqlInputContextProvider inputCtxProvider = null;
		// Only elements with a fragment node advance the monitor and get their own input context
		// provider.
		if (hasFragmentNode(outputMapElem, fragmentType)) {
			monitor.subTask(outputMapElem.getName());
			monitor.worked(1);

			FragmentNode fragmentNode = getFragmentNode(outputMapElem,
					fragmentType);
			FragmentNode.Type fragmentNodeType = fragmentNode.getType();

			inputCtxProvider = getDsqlInputContextProvider();
			inputCtxProvider.initContext(PARENT_CONTEXT_INDEX);

			// Variables attached to the fragment are expanded before the dispatch, so the links
			// they register come before those from the main clauses.
			if (fragmentNodeType != FragmentNode.Type.NONE) {
				DsqlMappingException mappingException = null;
				if (fragmentNode.hasVariableNodes()) {
					if (!DsqlMapServicesUtils.isVariableDefinitionSupported(outputMapElem)) {
						mappingException = new DsqlMappingException(
								Messages.getMessage("DsqlMapping.unsupportedVariableDefinition"));
						Range range = RangeUtils.getVariableRange(fragmentNode);
						if (range != null) {
							mappingException.setRange(range);
						}
						listener.onMappingError(outputMapElem, mappingException);
						// Returning here skips the dispatch, the children and
						// validateAndFinishGenerateMapping, so the listener sees
						// startGenerateMapping with no matching finish for this element.
						return;
					}
					List<AbstractVariableNode> variableNodes = fragmentNode.getVariableNodes();
					checkMappingForVariables(outputMapElem, variableNodes, inputCtxProvider);
				}
			}
			// Any type without a case, such as NONE, does nothing beyond the variable check above.
			switch (fragmentNodeType) {
			case FULL_QUERY:
				visitFullQuery(outputMapElem, fragmentNode.getQueryNode(),
						inputCtxProvider);
				break;
			case PARTIAL_QUERY:
				visitPartialQuery(outputMapElem,
						fragmentNode.getPartialQueryNode(), inputCtxProvider);
				break;
			case CONDITIONAL_PARTIAL_QUERY:
				visitConditionalPartialQuery(outputMapElem,
						fragmentNode.getConditionalPartialQueryNode(),
						inputCtxProvider);
				break;
			case FULL_EXPRESSION:
				visitConditionalAssignHolder(outputMapElem,
						fragmentNode.getFragmentExpressionNode(),
						inputCtxProvider);
				break;
			case PARTIAL_CONDITIONAL_EXPRESSION:
				visitPartialConditionalExpression(outputMapElem,
						fragmentNode.getConditionalContentNode(),
						inputCtxProvider);
				break;
			default:
				break;
			}
		}

		// In single mode the element is validated and finished at once, without visiting its
		// children.
		if (generateSingle) {
			validateAndFinishGenerateMapping(outputMapElem, fragmentType);
			return;
		}

		// Children of an element whose root virtual fragment is complex are looked up as
		// VIRTUAL_NESTED; all other children inherit this element's fragment type.
		boolean complexRootVirtualFragment = false;
		if (DSQLMapModelUtils.hasChildren(outputMapElem)) {
			if (fragments.hasFragmentNode(outputMapElem,
					DsqlFragments.FragmentType.VIRTUAL_ROOT)) {
				FragmentModel fragmentModel = fragments
						.getFragmentModel(outputMapElem);
				VirtualFragment virtualFragment = fragmentModel
						.getRootVirtualFragment();
				complexRootVirtualFragment = virtualFragment.isComplex();
			}
		}
		FragmentType childFragType = complexRootVirtualFragment ? FragmentType.VIRTUAL_NESTED
				: fragmentType;

		switch (outputMapElem.getElemType()) {
		case RECORD:
			DSQLMapRecord record = (DSQLMapRecord) outputMapElem;
			// Unrolled and split copies of fields are visited as well, each as its own element.
			for (DSQLMapElem field : record.getFieldsWithUnrolledSplits()) {
				visitMapElem(field, childFragType);
			}
			break;
		case ARRAY:
			DSQLMapArray array = (DSQLMapArray) outputMapElem;
			DSQLMapElem arrayItem = array.getItem();
			// Items that are primitive are not visited separately, because the array's own
			// fragment already covers them.
			if (!DsqlMapServicesUtils.isPrimitive(arrayItem,
					dsqlMapServices.getDsqlMapIdResolver())) {
				for (DSQLMapElem item : array.getItemsWithUnrolledSplits()) {
					visitMapElem(item, childFragType);
				}
			}
			break;
		case CHOICE:
			DSQLMapChoice choice = (DSQLMapChoice) outputMapElem;
			visitChoice(choice, childFragType);
			break;
		case MAP:
			DSQLMapMap map = (DSQLMapMap) outputMapElem;
			for (DSQLMapElem entries : map.getEntriesWithUnrolledSplits()) {
				visitMapElem(entries, childFragType);
			}
			break;
		case MAP_ENTRY:
			DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) outputMapElem;
			// The key is visited before the value, so the listener receives their callbacks in
			// that order.
			visitMapElem(mapEntry.getKey(), childFragType);
			visitMapElem(mapEntry.getValue(), childFragType);
			break;
		default:
			break;
		}

		// Validation runs after the children, so each child's finish callback reaches the listener
		// before its parent's.
		validateAndFinishGenerateMapping(outputMapElem, fragmentType);
	}

	/**
	 * Calls finishGenerateMapping before the compatibility check, so any incompatibility error for
	 * an element arrives after its finish callback. Elements with no fragment node, or a NONE
	 * node, are not checked.
	 */
	protected void validateAndFinishGenerateMapping(
			DSQLMapElem outputMapElem, DsqlFragments.FragmentType fragmentType) {
		boolean compatible = false;
		DsqlMappingException mappingException = null;
		// Compare the generated map elem with the output map elem going through the fragment node
		if (listener != null) {
			listener.finishGenerateMapping(outputMapElem);
		}
		FragmentNode fragmentNode = getFragmentNode(outputMapElem,
				fragmentType);
		if (fragmentNode != null
				&& fragmentNode.getType() != FragmentNode.Type.NONE) {
			try {
				compatible = areFragmentAndElementTypesCompatible(
						fragmentNode, outputMapElem);
			} catch (DsqlMappingException e) {
				// An exception thrown during the check, such as the multiple-conditions error, is
				// reported in place of the generic incompatibility message.
				mappingException = e; 
				compatible = false;
			}
			if (!compatible) {
				if (mappingException == null) {
					mappingException = new DsqlMappingException(
							Messages.getMessage("DsqlMapping.incompatibleMappedElements"));
				}
				// The fragment node's range, when present, is used unless the exception already
				// carries a precise range.
				Range range = fragmentNode.getRange();
				if (range != null && mappingException.getRange() == null) {
					mappingException.setRange(range);
				}
				listener.onMappingError(outputMapElem, mappingException);
			}
		}
	}

	/**
	 * Each alternative, including unrolled and split ones, is visited as a separate element with
	 * the same fragment type.
	 */
	protected void visitChoice(DSQLMapChoice choice, FragmentType fragmentType) {
		for (DSQLMapElem alt : choice.getAlternativesWithUnrolledSplits()) {
			visitMapElem(alt, fragmentType);
		}
	}

	/**
	 * WITH variables are expanded first and SET variables second, and only then is each SELECT
	 * walked. Each SELECT gets its own provider seeded from the outer provider's current internal
	 * context, so contexts entered by one SELECT's FROM do not leak into the next SELECT or back
	 * into the caller.
	 */
	protected void visitFullQuery(DSQLMapElem outputMapElem,
			QueryNode queryNode, InternalDsqlInputContextProvider inputCtxProvider) {
		if (queryNode.hasWithNodes()) {
			checkMappingForWithVariables(outputMapElem,
					queryNode.getWithNodes(), inputCtxProvider);
		}
		if (queryNode.hasSetNodes()) {
			checkMappingForVariables(outputMapElem, queryNode.getSetNodes(),
					inputCtxProvider);
		}
		if (queryNode.hasSelectNodes()) {
			List<SelectNode> selectNodes = queryNode.getSelectNodes();
			for (SelectNode selectNode : selectNodes) {
				InternalDsqlInputContextProvider ctxProvider = getDsqlInputContextProvider();
				ctxProvider.initContext(inputCtxProvider
						.getCurrentInternalContext());
				visitSelectNode(outputMapElem, selectNode, ctxProvider);
			}
		}
	}

	/**
	 * FROM is visited first, so ORDER BY, OFFSET, LIMIT and the selected content resolve their
	 * paths inside the iteration contexts that FROM entered.
	 */
	protected void visitSelectNode(DSQLMapElem outputMapElem,
			SelectNode selectNode, InternalDsqlInputContextProvider inputCtxProvider) {
		FromNode fromNode = selectNode.getFromNode();
		if (fromNode != null) {
			visitFromNode(outputMapElem, fromNode, inputCtxProvider);
		}
		if (selectNode.hasOrderByNode()) {
			visitOrderByNodes(outputMapElem, selectNode.getOrderByNodes(),
					inputCtxProvider);
		}
		if (selectNode.hasOffsetNode()) {
			visitOffsetNode(outputMapElem, selectNode.getOffsetNode(),
					inputCtxProvider);
		}
		if (selectNode.hasLimitNode()) {
			visitLimitNode(outputMapElem, selectNode.getLimitNode(),
					inputCtxProvider);
		}
		// The selected content is visited last, in the fully built context.
		visitSelectWhat(outputMapElem, selectNode, inputCtxProvider);
	}

	protected void visitSelectWhat(DSQLMapElem outputMapElem,
			SelectNode selectNode, InternalDsqlInputContextProvider inputCtxProvider) {
		visitConditionalAssignHolder(outputMapElem, selectNode,
				inputCtxProvider);
	}

	/**
	 * Same clause order as a SELECT, but with no selected content, since the output element's
	 * children supply it.
	 */
	protected void visitPartialQuery(DSQLMapElem outputMapElem,
			PartialQueryNode partialQueryNode, InternalDsqlInputContextProvider inputCtxProvider) {
		if (partialQueryNode.hasWithNodes()) {
			checkMappingForWithVariables(outputMapElem,
					partialQueryNode.getWithNodes(), inputCtxProvider);
		}
		if (partialQueryNode.hasSetNodes()) {
			checkMappingForVariables(outputMapElem,
					partialQueryNode.getSetNodes(), inputCtxProvider);
		}
		if (partialQueryNode.hasFromNode()) {
			visitFromNode(outputMapElem, partialQueryNode.getFromNode(), inputCtxProvider);
		}
		if (partialQueryNode.hasOrderByNode()) {
			visitOrderByNodes(outputMapElem,
					partialQueryNode.getOrderByNodes(), inputCtxProvider);
		}
		if (partialQueryNode.hasOffsetNode()) {
			visitOffsetNode(outputMapElem, partialQueryNode.getOffsetNode(), inputCtxProvider);
		}
		if (partialQueryNode.hasLimitNode()) {
			visitLimitNode(outputMapElem, partialQueryNode.getLimitNode(), inputCtxProvider);
		}
	}

	protected void visitConditionalPartialQuery(DSQLMapElem outputMapElem,
			ConditionalPartialQueryNode conditionalPartialQueryNode, InternalDsqlInputContextProvider inputCtxProvider) {
		// The condition is resolved before FROM is entered, so its paths are read in the outer
		// context and not in the iteration context.
		if (conditionalPartialQueryNode.hasConditionNode()) {
			visitELNodeForMapping(outputMapElem, conditionalPartialQueryNode.getConditionNode(), inputCtxProvider);
		}
		visitPartialQuery(outputMapElem, conditionalPartialQueryNode, inputCtxProvider);
	}

	/**
	 * Each ORDER BY key is resolved on its own, in list order.
	 */
	protected void visitOrderByNodes(DSQLMapElem outputMapElem,
			List<OrderByNode> orderByNodes, InternalDsqlInputContextProvider inputCtxProvider) {
		for (OrderByNode orderByNode : orderByNodes) {
			visitOrderByNode(outputMapElem, orderByNode, inputCtxProvider);
		}
	}

	protected void visitOrderByNode(DSQLMapElem outputMapElem,
			OrderByNode orderByNode, InternalDsqlInputContextProvider inputCtxProvider) {
		visitELNodeForMapping(outputMapElem, orderByNode.getELNode(), inputCtxProvider);
	}

	protected void visitOffsetNode(DSQLMapElem outputMapElem,
			OffsetNode offsetNode, InternalDsqlInputContextProvider inputCtxProvider) {
		visitELNodeForMapping(outputMapElem, offsetNode.getELNode(), inputCtxProvider);
	}

	protected void visitLimitNode(DSQLMapElem outputMapElem,
			LimitNode limitNode, InternalDsqlInputContextProvider inputCtxProvider) {
		visitELNodeForMapping(outputMapElem, limitNode.getELNode(), inputCtxProvider);
	}

	/**
	 * Handles the second and later iteration parameters of a multi-iteration clause. The caller
	 * has already entered the first one, and the loop moves to the next parameter before
	 * processing it. Each source is checked in the context built so far, and then its own
	 * iteration context is entered.
	 */
	protected void visitIterParam(boolean from, DSQLMapElem outputMapElem,
			IterParam iterParam, InternalDsqlInputContextProvider inputCtxProvider) {
		while (iterParam.hasNext()) {
			iterParam = iterParam.next();
			checkVariablesAndFunctions(outputMapElem, iterParam.getSourceNode(), inputCtxProvider);
			checkMapping(outputMapElem, iterParam.getSourceNode(),
					iterParam.getSourceHPath(),
					iterParam.getSourceHPathRange(), inputCtxProvider);
			enterIterContext(from, outputMapElem, iterParam,
					iterParam.getRange(), inputCtxProvider);
		}
	}

	/**
	 * The FROM source is checked in the current context before its iteration context is entered,
	 * and every later part of the clause is resolved inside that context. The order is: recursion,
	 * variables, WHERE, UNNEST chain, JOIN, then GROUP BY.
	 */
	protected void visitFromNode(DSQLMapElem outputMapElem, FromNode fromNode, InternalDsqlInputContextProvider inputCtxProvider) {
		checkVariablesAndFunctions(outputMapElem, fromNode.getSourceNode(), inputCtxProvider);
		checkMapping(outputMapElem, fromNode.getSourceNode(),
				fromNode.getSourceHPath(), fromNode.getSourceHPathRange(), inputCtxProvider);
		// Streaming is checked only for the first FROM the provider has visited, which is the one
		// that reads the outermost input.
		if (inputCtxProvider.isFirstVisitedFrom()) {
			checkStreaming(outputMapElem, fromNode.getSourceHPathRange());
		}
		enterIterContext(true, outputMapElem, fromNode.getIterParam(),
				fromNode.getRange(), inputCtxProvider);
		if (fromNode.isMultiIterNode()) {
			visitIterParam(true, outputMapElem, fromNode.getIterParam(), inputCtxProvider);
		}
		if (fromNode.hasRecursionNode()) {
			RecursionNode recursionNode = fromNode.getRecursionNode();
			// The recursion path is resolved with recursive set to true, which changes the lookup
			// options chosen by getOptions.
			checkMapping(outputMapElem, null, recursionNode.getSourceHPath(),
					recursionNode.getSourceHPathRange(), inputCtxProvider, true);
			// A separate recursive context is entered only when the recursion path differs from
			// the FROM source; with the same path, the iteration context already entered is used.
			if (!recursionNode.getSourceHPath().equals(fromNode.getSourceHPath())) {
				enterRecursiveIterContext(true, outputMapElem, recursionNode,
						recursionNode.getRange(), inputCtxProvider);
			}
		}
		if (fromNode.hasVarNodes()) {
			checkMappingForVariables(outputMapElem, fromNode.getVarNodes(), inputCtxProvider);
		}
		if (fromNode.hasWhereNode()) {
			visitELNodeForMapping(outputMapElem, fromNode.getWhereNode().getELNode(), inputCtxProvider);
		}
		visitUnnestNodes(outputMapElem, fromNode, inputCtxProvider);
		visitJoinNode(outputMapElem, fromNode, inputCtxProvider);
		visitGroupBy(outputMapElem, fromNode, inputCtxProvider);
	}

	/**
	 * Follows the chain of UNNEST nodes. Each link checks its source, enters its own iteration
	 * context, and then resolves its recursion, variables and WHERE inside it, so each unnest can
	 * read what the previous ones introduced.
	 */
	protected void visitUnnestNodes(DSQLMapElem outputMapElem,
			FromNode fromNode, InternalDsqlInputContextProvider inputCtxProvider) {
		UnnestNode unnestNode = fromNode.getUnnestNode();
		while (unnestNode != null) {
			checkVariablesAndFunctions(outputMapElem, unnestNode.getSourceNode(), inputCtxProvider);
			checkMapping(outputMapElem, unnestNode.getSourceNode(),
					unnestNode.getSourceHPath(),
					unnestNode.getSourceHPathRange(), inputCtxProvider);
			// The false flag enters the context as an unnest iteration and not as a FROM
			// iteration.
			enterIterContext(false, outputMapElem, unnestNode.getIterParam(),
					unnestNode.getRange(), inputCtxProvider);
			if (unnestNode.isMultiIterNode()) {
				visitIterParam(false, outputMapElem, unnestNode.getIterParam(), inputCtxProvider);
			}
			if (unnestNode.hasRecursionNode()) {
				RecursionNode recursionNode = unnestNode.getRecursionNode();
				checkMapping(outputMapElem, null,
						recursionNode.getSourceHPath(),
						recursionNode.getSourceHPathRange(), inputCtxProvider, true);
				if (!recursionNode.getSourceHPath().equals(
						unnestNode.getSourceHPath())) {
					enterRecursiveIterContext(false, outputMapElem,
							recursionNode, recursionNode.getRange(), inputCtxProvider);
				}
			}
			if (unnestNode.hasVarNodes()) {
				checkMappingForVariables(outputMapElem, unnestNode.getVarNodes(), inputCtxProvider);
			}
			if (unnestNode.hasWhereNode()) {
				visitELNodeForMapping(outputMapElem, unnestNode.getWhereNode().getELNode(), inputCtxProvider);
			}
			unnestNode = unnestNode.getUnnestNode();
		}
	}

	protected void visitJoinNode(DSQLMapElem outputMapElem, FromNode fromNode,
			InternalDsqlInputContextProvider inputCtxProvider) {
		// The join source is resolved before the join context is entered; the join condition,
		// variables and WHERE come after it, so they can refer to both sides.
		if (fromNode.hasJoinNode()) {
			JoinNode joinNode = fromNode.getJoinNode();
			checkVariablesAndFunctions(outputMapElem, joinNode.getSourceNode(), inputCtxProvider);
			checkMapping(outputMapElem, joinNode.getSourceNode(),
					joinNode.getSourceHPath(),
					joinNode.getSourceHPathRange(), inputCtxProvider);
			enterJoinContext(outputMapElem, joinNode, inputCtxProvider);
			visitELNodeForMapping(outputMapElem, joinNode
					.getJoinConditionNode().getELNode(), inputCtxProvider);
			if (joinNode.hasVarNodes()) {
				checkMappingForVariables(outputMapElem, joinNode.getVarNodes(), inputCtxProvider);
			}
			if (joinNode.hasWhereNode()) {
				visitELNodeForMapping(outputMapElem, joinNode.getWhereNode().getELNode(), inputCtxProvider);
			}
		}
	}

	/**
	 * Group keys are resolved in the ungrouped context, and HAVING and variables are resolved
	 * after the group-by context has been entered.
	 */
	protected void visitGroupBy(DSQLMapElem outputMapElem, FromNode fromNode,
			InternalDsqlInputContextProvider inputCtxProvider) {
		if (fromNode.hasGroupByNode()) {
			GroupByNode groupByNode = fromNode.getGroupByNode();
			List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
			for (GroupByKeyNode groupByKey : groupByKeys) {
				visitELNodeForMapping(outputMapElem, groupByKey.getELNode(), inputCtxProvider);
			}
			enterGroupByContext(outputMapElem, groupByNode, inputCtxProvider);
			if (groupByNode.hasHavingNode()) {
				visitELNodeForMapping(outputMapElem, groupByNode
						.getHavingNode().getELNode(), inputCtxProvider);
			}
			if (groupByNode.hasVarNodes()) {
				checkMappingForVariables(outputMapElem, groupByNode.getVarNodes(), inputCtxProvider);
			}
		}
	}

	/**
	 * Passes straight to the conditional content visitor; the fragment's condition and content are
	 * handled there.
	 */
	protected void visitPartialConditionalExpression(DSQLMapElem outputMapElem,
			ConditionalAssignContentNode condAssignContentNode, InternalDsqlInputContextProvider inputCtxProvider) {
		visitConditionalAssignContentNode(outputMapElem, condAssignContentNode, inputCtxProvider);
	}

	/**
	 * Every holder kind, such as a SELECT, an array item or a WITH node, ends up in its
	 * multi-condition content.
	 */
	protected void visitConditionalAssignHolder(DSQLMapElem outputMapElem,
			AbstractConditionalAssignHolder conditionalAssignHolder, InternalDsqlInputContextProvider inputCtxProvider) {
		visitMultiConditionAssignContentNode(outputMapElem, conditionalAssignHolder
				.getMultiConditionAssignContentNode(), inputCtxProvider);
	}

	/**
	 * The condition is resolved before the content it guards; content with no condition is visited
	 * unchanged.
	 */
	protected void visitConditionalAssignContentNode(DSQLMapElem outputMapElem,
			ConditionalAssignContentNode condAssignContentNode, InternalDsqlInputContextProvider inputCtxProvider) {
		ELNode conditionNode = condAssignContentNode.getConditionNode();
		if (conditionNode != null) {
			visitELNodeForMapping(outputMapElem, conditionNode, inputCtxProvider);
		}
		visitAssignContentNode(outputMapElem, condAssignContentNode, inputCtxProvider);
	}

	/**
	 * At most one kind of content is visited, checked in the order expression, block, subquery,
	 * array, then nested multi-condition content.
	 */
	protected void visitAssignContentNode(DSQLMapElem outputMapElem,
			AssignContentNode assignContentNode, InternalDsqlInputContextProvider inputCtxProvider) {
		if (assignContentNode.hasExpressionNode()) {
			visitELNodeForAssign(outputMapElem, assignContentNode
					.getExpressionNode().getELNode(), inputCtxProvider);
		} else if (assignContentNode.hasBlockNode()) {
			visitBlock(outputMapElem, assignContentNode.getBlockNode(), inputCtxProvider);
		} else if (assignContentNode.hasSubQueryNode()) {
			visitFullQuery(outputMapElem, assignContentNode.getSubQueryNode(), inputCtxProvider);
		} else if (assignContentNode.hasArrayNode()) {
			visitArrayNode(outputMapElem, assignContentNode.getArrayNode(), inputCtxProvider);
		} else if (assignContentNode.hasMultiConditionAssignContentNode()) {
			visitMultiConditionAssignContentNode(outputMapElem, assignContentNode
					.getMultiCondAssignContentNode(), inputCtxProvider);
		}
	}

	/**
	 * Each array literal item is visited as a holder against the same output element and provider.
	 */
	protected void visitArrayNode(DSQLMapElem outputMapElem,
			ArrayNode arrayNode, InternalDsqlInputContextProvider inputCtxProvider) {
		for (ArrayItemNode arrayItemNode : arrayNode.getItemNodes()) {
			visitConditionalAssignHolder(outputMapElem, arrayItemNode, inputCtxProvider);
		}
	}

	/**
	 * Each conditional branch is visited first, then the optional unconditional content.
	 */
	protected void visitMultiConditionAssignContentNode(
			DSQLMapElem outputMapElem,
			MultiConditionAssignContentNode multiCondAssignContentNode,
			InternalDsqlInputContextProvider inputCtxProvider) {
		if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiCondAssignContentNode
					.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
				visitConditionalAssignContentNode(outputMapElem,
						condAssignContentNode, inputCtxProvider);
			}
		}
		if (multiCondAssignContentNode.hasAssignContentNode()) {
			visitAssignContentNode(outputMapElem, multiCondAssignContentNode
					.getAssignContentNode(), inputCtxProvider);
		}
	}

	/**
	 * Assignments are visited as content, while LET and SET statements resolve the variables they
	 * refer to; any other statement kind in the block is ignored.
	 */
	protected void visitBlock(DSQLMapElem outputMapElem, BlockNode blockNode, InternalDsqlInputContextProvider inputCtxProvider) {
		blockNode.getMqlNodes().forEach(
				mqlNode -> {
					if (mqlNode instanceof AssignNode) {
						AssignNode assignNode = (AssignNode) mqlNode;
						visitMultiConditionAssignContentNode(outputMapElem,
								assignNode.getMultiConditionAssignContentNode(), inputCtxProvider);
					} else if (mqlNode instanceof LetNode) {
						LetNode letNode = (LetNode) mqlNode;
						checkMappingForVariable(outputMapElem,
								letNode.getELNode(), inputCtxProvider);
					} else if (mqlNode instanceof SetNode) {
						SetNode setNode = (SetNode) mqlNode;
						checkMappingForVariable(outputMapElem,
								setNode.getELNode(), inputCtxProvider);
					}
				});
	}

	/**
	 * Prefers the node's full range. If that is missing or not valid, it falls back to the first
	 * valid range found in the node's subtree, and if neither exists the exception keeps whatever
	 * range it had.
	 */
	protected void updateExceptionRange(DsqlMappingException exception,
			ELNode node) {
		Range range = node.getFullRange();
		if (range == null || !range.isValid()) {
			range = RangeUtils.getFirstValidRange(node);
		}
		if (range != null) {
			exception.setRange(range);
		}
	}

	/**
	 * When an input context exists at the expression's range, the expression is first evaluated in
	 * the input context, in variable-definition mode when the provider is in one. An evaluation
	 * error is reported and the walk goes on, and the mapping visit below always runs.
	 */
	protected void visitELNodeForAssign(DSQLMapElem outputMapElem,
			ELNode elNode, InternalDsqlInputContextProvider inputCtxProvider) {
		InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem,
				elNode.getFullRange());
		if (inputContext != null) {
			DsqlMapElemExpressionEvaluator exprEvaluator = new DsqlMapElemExpressionEvaluator(
					dsqlMapServices, inputContext);
			exprEvaluator.setEvalPathOption(InputDsqlMapContext.ALL_OPTIONS);
			exprEvaluator.setVariableDefinitionContext(inputCtxProvider.isVariableDefinitionContext());
			try {
				elNode.accept(exprEvaluator);
			} catch (DsqlMapElemExprEvalException e) {
				DsqlMappingException mappingException = new DsqlMappingException(
						e.getMessage(), e);
				if (e.hasRange()) {
					mappingException.setRange(e.getRange());
				}
				listener.onMappingError(outputMapElem, mappingException);
			}
		}
		visitELNodeForMapping(outputMapElem, elNode, inputCtxProvider);
	}

	/**
	 * Uses the visitor with its default conditional policy and keeps only the errors it collects.
	 * Its paths are not resolved here, because each caller resolves the source path itself with
	 * checkMapping.
	 */
	protected void checkVariablesAndFunctions(DSQLMapElem outputMapElem,
			ELNode elNode, InternalDsqlInputContextProvider inputCtxProvider) {
		InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem,
				elNode.getFullRange());
		MappingExprVisitor visitor = new MappingExprVisitor(dsqlMapServices,
				inputContext);
		elNode.accept(visitor);
		if (visitor.hasMappingExceptions()) {
			for (DsqlMappingException exception : visitor
					.getMappingExceptions()) {
				listener.onMappingError(outputMapElem, exception);
			}
		}
	}

	/**
	 * Visits every branch of conditional expressions, then resolves each path the visitor
	 * collected, expands each variable reference and walks each subquery, all with the same
	 * provider. The input context can be null; checkMapping then resolves nothing, and enum
	 * handling gets a null context.
	 */
	protected void visitELNodeForMapping(DSQLMapElem outputMapElem, ELNode elNode,
			InternalDsqlInputContextProvider inputCtxProvider) {
		InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem,
				elNode.getFullRange());
		MappingExprVisitor visitor = new MappingExprVisitor(dsqlMapServices,
				inputContext,
				BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL);
		elNode.accept(visitor);
		if (visitor.hasMappingExceptions()) {
			for (DsqlMappingException exception : visitor
					.getMappingExceptions()) {
				listener.onMappingError(outputMapElem, exception);
			}
		}
		if (visitor.hasPathNodes()) {
			List<ELNode> pathNodes = visitor.getPathNodes();
			for (ELNode node : pathNodes) {
				checkMapping(outputMapElem, null, node.getImage(),
						node.getRange(), inputCtxProvider);
			}
		}
		if (visitor.hasVariableNodes()) {
			List<ELNode> variableNodes = visitor.getVariableNodes();
			for (ELNode variableNode : variableNodes) {
				checkMappingForVariable(outputMapElem, variableNode, inputCtxProvider);
			}
		}
		if (visitor.hasSubQueries()) {
			for (QueryNode queryNode : visitor.getSubQueries()) {
				visitFullQuery(outputMapElem, queryNode, inputCtxProvider);
			}
		}
		// For an enum output, or an array of enums, the expression is also inspected for a
		// symbol-to-symbol switch.
		if (DSQLMapModelUtils.isEnum(outputMapElem)) {
			visitEnumForMapping((DSQLMapEnum) outputMapElem, elNode,
					inputContext);
		} else if (DSQLMapModelUtils.isArrayOfEnum(outputMapElem)) {
			DSQLMapEnum enumElem = (DSQLMapEnum) ((DSQLMapArray) outputMapElem)
					.getItem();
			visitEnumForMapping(enumElem, elNode, inputContext);
		}
	}

	/**
	 * Registers one link per switch case whose input symbol exists in the input enum and whose
	 * output symbol exists in the output enum. For example, a case mapping input symbol A to
	 * output symbol X links symbol A to symbol X, with null path and range. Cases naming unknown
	 * symbols are skipped without an error.
	 */
	protected void visitEnumForMapping(DSQLMapEnum outputMapEnum, ELNode elNode, InputDsqlMapContext inputContext) {
		EnumSymbolMapping enumValueMapping = getEnumSymbolMapping(outputMapEnum, elNode, inputContext);
		if (enumValueMapping != null) {
			Map<String, String> mapping = enumValueMapping.getMapping();
			if (mapping != null && !mapping.isEmpty()) {
				DSQLMapEnum inputMapEnum = enumValueMapping.getInputMapEnum();
				for (Entry<String, String> entry : mapping.entrySet()) {
					String leftSymbol = entry.getKey();
					DSQLSymbolElem inputSymbolElem = getSymbol(inputMapEnum, leftSymbol);
					if (inputSymbolElem != null) {
						String rightSymbol = entry.getValue();
						DSQLSymbolElem outputSymbolElem = getSymbol(outputMapEnum, rightSymbol);
						if (outputSymbolElem != null) {
							listener.registerMapping(inputSymbolElem,
									null, null, outputSymbolElem, inputContext);
						}
					}
				}
			}
		}
	}

	/**
	 * Looks a symbol up by name within the given enum through the services' enum symbol table.
	 */
	private DSQLSymbolElem getSymbol(DSQLMapEnum mapEnum, String symbol) {
		return dsqlMapServices.getDsqlEnumSymbols().getSymbol(
				dsqlMapServices.getDsqlMapIdResolver(), mapEnum, symbol);
	}

	/**
	 * Returns null unless the expression, once a root wrapper is unwrapped, is a SWITCH whose
	 * condition is an HPATH. That HPATH must resolve to exactly one input element, and the element
	 * must be an enum. Only cases whose label and result are both literals are recorded; any other
	 * case is left out of the mapping.
	 */
	protected EnumSymbolMapping getEnumSymbolMapping(DSQLMapEnum outputMapEnum, ELNode elNode, InputDsqlMapContext inputContext) {
		/* first check if 'simple' switch expression with
		 * switch(in) = {case X: out, case Y: out, case Z:out }
		 * with in being an hpath to an input enum
		 */
		EnumSymbolMapping enumSymbolMapping = null;
		ELNode node = elNode.isRoot() ? elNode.getFirstChild() : elNode;
		if (node.getType() == ELNodeType.SWITCH) {
			ELNode conditionNode = node.getFirstChild(ELNodeType.CONDITION);
			ELNode child = conditionNode.getFirstChild();
			if (child.getType() == ELNodeType.HPATH && inputContext != null) {
				String path = child.getImage();
				InputDsqlMapElements inputMapElements = null;
				try {
					inputMapElements = inputContext.getInputMapElements(path, InputDsqlMapContext.CHECK_INDEXES);
				} catch (DsqlMapContextException e) {
					inputMapElements = null;
					DsqlMappingException mappingException = new DsqlMappingException(
							e.getMessage(), e);
					if (elNode.hasRange()) {
						mappingException.setRange(elNode.getRange());
					}
					listener.onMappingError(outputMapEnum, mappingException);
				}
				if (inputMapElements != null && inputMapElements.isSingleElement()) {
					DSQLMapElem mapElem = inputMapElements.getMapElem();
					if (mapElem != null && DSQLMapModelUtils.isEnum(mapElem)) {
						enumSymbolMapping = new EnumSymbolMapping((DSQLMapEnum) mapElem);
					}
				}
			}
			if (enumSymbolMapping != null) {
				List<ELNode> caseNodes = node.getChildren(ELNodeType.CASE);
				for (ELNode caseNode : caseNodes) {
					ELNode literalNode = caseNode.getChild(0);
					ELNode outputNode = caseNode.getChild(1);
					if (MaplangModelUtils.isLiteral(literalNode)
							&& MaplangModelUtils.isLiteral(outputNode)) {
						String literalIn = MaplangModelUtils.getLiteral(literalNode);
						String literalOut = MaplangModelUtils.getLiteral(outputNode);
						enumSymbolMapping.registerMapping(literalIn, literalOut);
					}
				}
				return enumSymbolMapping;
			}
		}
		return enumSymbolMapping;
	}

	/**
	 * Looks the variable up by name and continues only when exactly one variable has that name and
	 * it is not special; an unknown or ambiguous name is ignored.
	 */
	protected void checkMappingForVariable(DSQLMapElem outputMapElem,
			ELNode variableNode, InternalDsqlInputContextProvider inputCtxProvider) {
		List<DsqlVariable> variables = dsqlMapServices.getDsqlVariables()
				.getVariables(variableNode.getImage());
		if (variables != null && variables.size() == 1) {
			if (!variables.get(0).isSpecial()) {
				checkMappingForVariable(outputMapElem, variables.get(0),
						variableNode.getRange(), inputCtxProvider);
			}
		}
	}

	/**
	 * A BLOCK variable is resolved in the parent input context of its holder, taken from the
	 * shared map context; any other variable is resolved at the reference's range through the
	 * provider. A WITH variable has its whole node evaluated and linked, and its content is then
	 * visited in a fresh provider placed in the variable context. Any other variable has its
	 * expression's paths linked under the variable's name, and its subqueries are walked in
	 * variable contexts.
	 */
	protected void checkMappingForVariable(DSQLMapElem outputMapElem,
			DsqlVariable variable, Range variableRange, InternalDsqlInputContextProvider inputCtxProvider) {
		DSQLMapElem holder = variable.getHolder();
		String variableName = variable.getName();
		InputDsqlMapContext inputContext = null;
		if (variable.getKind() == Kind.BLOCK) {
			inputContext = context.getParentInputContext(holder);
		} else {
			inputContext = inputCtxProvider.getInputContext(outputMapElem, variableRange);
		}
		if (inputContext != null) {
			if (variable instanceof DsqlVariableForWithNode) {
				WithNode withNode = ((DsqlVariableForWithNode) variable)
						.getWithNode();
				// The variable stays on the in-progress stack while its definition is expanded,
				// and the finally block pops it even when an exception escapes.
				if (!isVariableMappingInProgress(variableName)) {
					startVariableMapping(variableName);
					try {
						checkMappingForWithVariable(outputMapElem, withNode,
								inputContext);
						InternalDsqlInputContextProvider withCtxProvider = getDsqlInputContextProvider();
						withCtxProvider.enterVariableContext(inputContext);
						visitConditionalAssignHolder(outputMapElem, withNode, withCtxProvider);
					} finally {
						finishVariableMapping(variableName);
					}
				}
			} else {
				ELNode exprNode = variable.getExprNode();
				// A variable without an expression node, or one already being expanded, links
				// nothing.
				if (exprNode != null && !isVariableMappingInProgress(variableName)) {
					startVariableMapping(variableName);
					try {
						MappingExprVisitor visitor = new MappingExprVisitor(
								dsqlMapServices, inputContext);
						exprNode.accept(visitor);
						if (visitor.hasMappingExceptions()) {
							for (DsqlMappingException exception : visitor
									.getMappingExceptions()) {
								listener.onMappingError(outputMapElem,
										exception);
							}
						}
						if (visitor.hasPathNodes()) {
							List<ELNode> pathNodes = visitor.getPathNodes();
							for (ELNode node : pathNodes) {
								checkMappingForVariable(outputMapElem,
										variableName, variableRange, node
												.getImage(), node
												.getRange(), inputContext);
							}
						}
						if (visitor.hasSubQueries()) {
							for (QueryNode queryNode : visitor.getSubQueries()) {
								// Each subquery gets its own provider in the variable's context,
								// so the iteration contexts it enters do not affect the others.
								InternalDsqlInputContextProvider subqueryVariableCtxProvider = getDsqlInputContextProvider();
								subqueryVariableCtxProvider.enterVariableContext(inputContext);
								visitFullQuery(outputMapElem, queryNode, subqueryVariableCtxProvider);
							}
						}
					} finally {
						finishVariableMapping(variableName);
					}
				}
			}
		}
	}

	/**
	 * Must be paired with finishVariableMapping for the same name.
	 */
	protected void startVariableMapping(String variable) {
		variableMappingInProgress.push(variable);
	}

	/**
	 * Linear scan of the stack; the stack depth equals the current nesting of variable expansions.
	 */
	protected boolean isVariableMappingInProgress(String variable) {
		return variableMappingInProgress.stream().anyMatch(
				(String v) -> v.equals(variable));
	}

	/**
	 * Expansions nest last-in first-out. If variable a refers to b, the stack goes from [a] to [a,
	 * b], then b is popped and a is popped. If b also referred back to a, a would be found in
	 * progress and skipped. A pop that does not match the name throws.
	 */
	protected void finishVariableMapping(String variable) {
		String var = variableMappingInProgress.pop();
		if (!variable.equals(var)) {
			throw new DsqlMappingException(
					Messages.getMessage(
							"DsqlMappingGenerator.variableError",
							variable));
		}
	}

	/**
	 * Evaluates the WITH node in the given input context with a new evaluator. An evaluation error
	 * is reported at the variable's range. When an element results and it is not deleted, a link
	 * is registered that carries the variable name and range.
	 */
	protected void checkMappingForWithVariable(DSQLMapElem outputMapElem,
			WithNode withNode, InputDsqlMapContext inputContext) {
		DSQLMapElem mapElem = null;
		Range variableRange = withNode.getVariableRange();
		try {
			FragmentNodeToDsqlMapElemEvaluator evaluator = new FragmentNodeToDsqlMapElemEvaluator(
					dsqlMapServices);
			mapElem = evaluator.getDsqlMapElem(withNode, outputMapElem,
					inputContext);
		} catch (FragmentNodeToDsqlMapElemEvalException e) {
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (variableRange != null) {
				mappingException.setRange(variableRange);
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
		if (mapElem != null) {
			if (checkMappedInputElem(mapElem, outputMapElem, variableRange)) {
				listener.registerMapping(mapElem, withNode.getVariable(),
						variableRange, outputMapElem, inputContext);
			}
		}
	}

	/**
	 * Each resolved element is registered with the variable name in the path position and the
	 * variable's range. A path that cannot be resolved is reported at the variable's range as
	 * well, so every error and link points to the variable and not to the path inside its
	 * definition.
	 */
	protected void checkMappingForVariable(DSQLMapElem outputMapElem,
			String variableName, Range variableRange, String path, Range range, InputDsqlMapContext inputContext) {
		InputDsqlMapElements inputMapElements = null;
		try {
			inputMapElements = inputContext.getInputMapElements(path, InputDsqlMapContext.ALL_OPTIONS);
		} catch (DsqlMapContextException e) {
			inputMapElements = null;
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (variableRange != null) {
				mappingException.setRange(variableRange);
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
		if (inputMapElements != null) {
			if (inputMapElements.isMultipleElements()) {
				List<DSQLMapElem> mapElems = inputMapElements.getMapElems();
				for (DSQLMapElem mapElem : mapElems) {
					if (checkMappedInputElem(mapElem, outputMapElem,
							variableRange)) {
						listener.registerMapping(mapElem, variableName, variableRange,
								outputMapElem, inputContext);
					}
				}
			} else {
				if (checkMappedInputElem(inputMapElements.getMapElem(),
						outputMapElem, variableRange)) {
					listener.registerMapping(
							inputMapElements.getMapElem(), variableName, variableRange,
							outputMapElem, inputContext);
				}
			}
		}
	}

	/**
	 * Each node's variable is looked up by name and declaration range; the variable's own range is
	 * passed on, and missing or special variables are skipped.
	 */
	protected <T extends AbstractVariableNode> void checkMappingForVariables(
			DSQLMapElem outputMapElem, List<T> variableNodes, InternalDsqlInputContextProvider inputCtxProvider) {
		for (AbstractVariableNode variableNode : variableNodes) {
			DsqlVariable variable = dsqlMapServices.getDsqlVariables()
					.getVariable(variableNode.getVariable(), variableNode.getVariableRange());
			if (variable != null) {
				if (!variable.isSpecial()) {
					checkMappingForVariable(outputMapElem, variable, variable.getRange(), inputCtxProvider);
				}
			}
		}
	}

	/**
	 * Same as checkMappingForVariables, for WITH nodes, whose definitions are expanded through the
	 * WITH branch of checkMappingForVariable.
	 */
	protected <T extends AbstractVariableNode> void checkMappingForWithVariables(
			DSQLMapElem outputMapElem, List<WithNode> withNodes,
			InternalDsqlInputContextProvider inputCtxProvider) {
		for (WithNode withNode : withNodes) {
			DsqlVariable variable = dsqlMapServices.getDsqlVariables()
					.getVariable(withNode.getVariable(),
							withNode.getVariableRange());
			if (variable != null) {
				if (!variable.isSpecial()) {
					checkMappingForVariable(outputMapElem, variable,
							variable.getRange(), inputCtxProvider);
				}
			}
		}
	}

	/**
	 * Non-recursive form; the lookup uses ALL_OPTIONS.
	 */
	protected void checkMapping(DSQLMapElem outputMapElem,
			ELNode sourceNode, String path, Range range, InternalDsqlInputContextProvider inputCtxProvider) {
		checkMapping(outputMapElem, sourceNode, path, range, inputCtxProvider, false);
	}

	/**
	 * When the provider has no input context at this range, nothing is resolved and no error is
	 * reported.
	 */
	protected void checkMapping(DSQLMapElem outputMapElem,
			ELNode sourceNode, String path, Range range, InternalDsqlInputContextProvider inputCtxProvider, boolean recursive) {
		InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem, range);
		if (inputContext != null) {
			checkMapping(outputMapElem, sourceNode, path, range, inputContext, recursive);
		}
	}

	/**
	 * Only recursive paths without an index bracket get the narrower option. For example, a
	 * recursive path containing "[" gets ALL_OPTIONS, a recursive path without one gets
	 * AUTO_EXPAND_REF, and any non-recursive path gets ALL_OPTIONS.
	 */
	protected int getOptions(String path, boolean recursive) {
		if (recursive) {
			if (path.indexOf("[") >= 0) {
				return InputDsqlMapContext.ALL_OPTIONS;
			} else {
				return InputDsqlMapContext.AUTO_EXPAND_REF;
			}
		} else {
			return InputDsqlMapContext.ALL_OPTIONS;
		}
	}

	/**
	 * Resolves by path text when a path is given, otherwise by the source node. A resolution
	 * failure is reported at the range and nothing is registered. When the result holds several
	 * elements, each one is checked and registered separately with the same path and range.
	 */
	protected void checkMapping(DSQLMapElem outputMapElem,
			ELNode node, String path, Range range, InputDsqlMapContext inputContext,
			boolean recursive) {
		InputDsqlMapElements inputMapElements = null;
		try {
			inputMapElements = path != null ? inputContext
					.getInputMapElements(path, getOptions(path, recursive))
					: inputContext.getInputMapElements(node);
		} catch (DsqlMapContextException e) {
			inputMapElements = null;
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (range != null) {
				mappingException.setRange(range);
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
		if (inputMapElements != null) {
			if (inputMapElements.isMultipleElements()) {
				List<DSQLMapElem> mapElems = inputMapElements.getMapElems();
				for (DSQLMapElem mapElem : mapElems) {
					if (checkMappedInputElem(mapElem, outputMapElem, range)) {
						listener.registerMapping(mapElem, path, range,
								outputMapElem, inputContext);
					}
				}
			} else {
				DSQLMapElem inputMapElem = inputMapElements.getMapElem();
				if (checkMappedInputElem(inputMapElem, outputMapElem, range)) {
					listener.registerMapping(inputMapElem, path, range,
							outputMapElem, inputContext);
				}
			}
		}
	}

	/**
	 * Applies only when the first direct context of the output element comes from a FROM and
	 * streaming is enabled for that element; the FROM's context root is the element that gets
	 * checked.
	 */
	protected void checkStreaming(DSQLMapElem outputMapElem, Range range) {
		InputDsqlMapContext inputContext = context
				.getFirstDirectContext(outputMapElem);
		if (inputContext != null) {
			if (inputContext.isFrom()
					&& DSQLMapModelUtils.isStreamingEnabled(
							dsqlMapServices.getDsqlMap(), outputMapElem)) {
				DSQLMapElem fromElem = inputContext.getContextRootElem();
				checkStreaming(outputMapElem, fromElem, range);
			}
		}
	}

	/**
	 * Returns quietly for an input that can be streamed. Otherwise it reports a WARNING, not an
	 * error, whose message says whether the element is not an input of the map, is an array of
	 * primitives, or falls in the remaining array-or-root case.
	 */
	protected void checkStreaming(DSQLMapElem outputMapElem,
			DSQLMapElem inputMapElem, Range range) {
		if (DsqlStreamingUtils.isValidStreamedInputElement(inputMapElem,
				dsqlMapServices)) {
			return;
		}
		DSQLMapIdResolver idResolver = dsqlMapServices.getDsqlMapIdResolver();
		String warningMsg = null;
		if (!DSQLMapModelUtils.isInputElementOfMap(dsqlMapServices.getDsqlMap(),
				inputMapElem)) {
			warningMsg = Messages.getMessage(
					"DsqlMapping.streamingIssue.notInputElem");
		} else if (DSQLMapModelUtils.isArrayOfPrimitive(inputMapElem,
				idResolver)) {
			warningMsg = Messages.getMessage(
					"DsqlMapping.streamingIssue.arrayOfPrimitive");
		} else {
			warningMsg = Messages.getMessage(
					"DsqlMapping.streamingIssue.arrayOrRoot");
		}
		DsqlMappingException mappingException = new DsqlMappingException(
				warningMsg);
		mappingException.setType(DsqlExprAnnotationType.WARNING);
		if (range != null) {
			mappingException.setRange(range);
		}
		listener.onMappingError(outputMapElem, mappingException);
	}

	/**
	 * Rejects a deleted input element by reporting an error at the range and returning false; any
	 * other element is accepted.
	 */
	protected boolean checkMappedInputElem(DSQLMapElem inputMapElem,
			DSQLMapElem outputMapElem, Range range) {
		DsqlMappingException mappingException = null;
		if (inputMapElem.isDeleted()) {
			mappingException = new DsqlMappingException(
					Messages.getMessage(
							"DsqlMapping.cannotMapInputDeletedElement"));
		}
		if (mappingException != null) {
			if (range != null) {
				mappingException.setRange(range);
			}
			listener.onMappingError(outputMapElem, mappingException);
			return false;
		}
		return true;
	}

	/**
	 * A context that cannot be entered is reported and not thrown, so the walk goes on with the
	 * provider in whatever state the failed call left it.
	 */
	protected void enterIterContext(boolean from, DSQLMapElem outputMapElem,
			IterParam iterParam, Range range, InternalDsqlInputContextProvider inputCtxProvider) {
		try {
			inputCtxProvider.enterIterContext(from, outputMapElem, iterParam, range);
		} catch (DsqlMapContextException e) {
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (e.hasRange()) {
				mappingException.setRange(e.getRange());
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
	}

	/**
	 * Same reporting rule as enterIterContext, for a recursion path different from the source
	 * path.
	 */
	protected void enterRecursiveIterContext(boolean from,
			DSQLMapElem outputMapElem, RecursionNode recursionNode, Range range, InternalDsqlInputContextProvider inputCtxProvider) {
		try {
			inputCtxProvider.enterRecursiveIterContext(from, outputMapElem, recursionNode, range);
		} catch (DsqlMapContextException e) {
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (e.hasRange()) {
				mappingException.setRange(e.getRange());
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
	}

	/**
	 * Same reporting rule as enterIterContext; the join condition is resolved after this call,
	 * whether or not it succeeded.
	 */
	protected void enterJoinContext(DSQLMapElem outputMapElem,
			JoinNode joinNode, InternalDsqlInputContextProvider inputCtxProvider) {
		try {
			inputCtxProvider.enterJoinContext(outputMapElem, joinNode);
		} catch (DsqlMapContextException e) {
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (e.hasRange()) {
				mappingException.setRange(e.getRange());
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
	}

	/**
	 * Same reporting rule as enterIterContext; HAVING and group variables are resolved after this
	 * call.
	 */
	protected void enterGroupByContext(DSQLMapElem outputMapElem,
			GroupByNode groupByNode, InternalDsqlInputContextProvider inputCtxProvider) {
		try {
			inputCtxProvider.enterGroupByContext(outputMapElem, groupByNode);
		} catch (DsqlMapContextException e) {
			DsqlMappingException mappingException = new DsqlMappingException(
					e.getMessage(), e);
			if (e.hasRange()) {
				mappingException.setRange(e.getRange());
			}
			listener.onMappingError(outputMapElem, mappingException);
		}
	}
	
	/**
	 * Returns a new provider on every call, so callers never share iteration state unless they
	 * pass a context to it.
	 */
	private InternalDsqlInputContextProvider getDsqlInputContextProvider() {
		return new InternalDsqlInputContextProvider(dsqlMapServices, dsqlMapServices.getDsqlMapContext());
	}

	/**
	 * Callback sink for the walk: the start and finish calls frame each visited element, and
	 * errors and links are reported as they are found.
	 */
	public static interface DsqlMappingGeneratorListener {

		/**
		 * Called before the element's fragment is walked, and before any of its children are
		 * visited.
		 */
		void startGenerateMapping(DSQLMapElem outputMapElem);

		/**
		 * Receives both errors and streaming warnings; the exception's type tells them apart.
		 */
		void onMappingError(DSQLMapElem outputMapElem,
				DsqlMappingException mappingException);

		/**
		 * The path is the resolved path text, the variable name for variable links, or null for
		 * enum symbol links; the range can be null.
		 */
		void registerMapping(DSQLMapElem inputMapElem, String path, Range range,
				DSQLMapElem outputMapElem, InputDsqlMapContext inputContext);

		/**
		 * Called after all of the element's children have finished and before its compatibility
		 * check.
		 */
		void finishGenerateMapping(DSQLMapElem outputMapElem);
	}

	/**
	 * Holds the input enum read by a switch and the symbol pairs taken from its literal cases.
	 */
	private static class EnumSymbolMapping {
		private DSQLMapEnum inputMapEnum;
		/**
		 * Null until the first case is registered; visitEnumForMapping checks for both null and
		 * empty.
		 */
		private Map<String, String> mapping;

		public EnumSymbolMapping(DSQLMapEnum inputMapEnum) {
			this.inputMapEnum = inputMapEnum;
		}

		/**
		 * A quoted literal is stored without its quotes on both sides. A later case with the same
		 * input symbol replaces the earlier output symbol.
		 */
		public void registerMapping(String inputSymbol, String outputSymbol) {
			if (mapping == null) {
				mapping = new HashMap<>();
			}
			String key = ExprValueUtils.hasQuotes(inputSymbol) ? ExprValueUtils
					.unQuote(inputSymbol) : inputSymbol;
			String value = ExprValueUtils.hasQuotes(outputSymbol) ? ExprValueUtils
					.unQuote(outputSymbol) : outputSymbol;
			mapping.put(key, value);
		}

		public DSQLMapEnum getInputMapEnum() {
			return inputMapEnum;
		}

		public Map<String, String> getMapping() {
			return mapping;
		}
	}
}
