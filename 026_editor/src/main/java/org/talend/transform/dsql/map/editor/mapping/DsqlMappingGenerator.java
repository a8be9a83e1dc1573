package org.talend.transform.dsql.map.editor.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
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
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.context.DsqlMapContext;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextException;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.editor.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemCompatibility;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.editor.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.editor.utils.DsqlStreamingUtils;
import org.talend.transform.dsql.map.editor.utils.FragmentNodeToDsqlMapElemEvalException;
import org.talend.transform.dsql.map.editor.utils.FragmentNodeToDsqlMapElemEvaluator;
import org.talend.transform.dsql.map.editor.utils.InternalDsqlInputContextProvider;
import org.talend.transform.dsql.map.editor.utils.RangeUtils;
import org.talend.transform.dsql.map.editor.variables.DsqlVariable;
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

/**
 * Automatically generates mapping from fragments
 *
 */
public class DsqlMappingGenerator {

    /**
     * The context index used to start each element's provider, so its fragment is resolved from
     * the parent context.
     */
    private static final int PARENT_CONTEXT_INDEX = -1;

    private DsqlMapApi dsqlMapApi;
    private DsqlFragments fragments;
    private DsqlMapContext context;
    private DsqlMappingGeneratorListener listener;
    private boolean generateSingle;
    private ProgressMonitor monitor;
    /**
     * Names of variables whose definitions are being mapped right now. A definition that reaches
     * its own variable again, directly or through other variables, finds its name here and is not
     * followed a second time, so the recursion ends.
     */
    private Stack<String> variableMappingInProgress = new Stack<>();

    private FragmentNodeToDsqlMapElemEvaluator fragmentNodeEvaluator;
    private DsqlMapElemCompatibility dsqlMapElemCompat;

    public DsqlMappingGenerator(DsqlMapApi dsqlMapApi, DsqlMappingGeneratorListener listener) {
        this(dsqlMapApi, listener, new NullProgressMonitor(), false);
    }

    public DsqlMappingGenerator(DsqlMapApi dsqlMapApi, DsqlMappingGeneratorListener listener, ProgressMonitor monitor) {
        this(dsqlMapApi, listener, monitor, false);
    }

    public DsqlMappingGenerator(DsqlMapApi dsqlMapApi, DsqlMappingGeneratorListener listener, boolean generateSingle) {
        this(dsqlMapApi, listener, new NullProgressMonitor(), generateSingle);
    }

    public DsqlMappingGenerator(DsqlMapApi dsqlMapApi, DsqlMappingGeneratorListener listener, ProgressMonitor monitor,
            boolean generateSingle) {
        this.dsqlMapApi = dsqlMapApi;
        this.listener = listener;
        this.generateSingle = generateSingle;
        this.monitor = monitor;
        // The fragments and the map context are taken once, at construction. The generator keeps
        // using these instances for its whole life.
        fragments = dsqlMapApi.getDsqlFragments();
        context = dsqlMapApi.getDsqlMapContext();
    }

    /**
     * Generates mapping from fragments.
     *
     * @param mapElem the map element used as starting point of generation
     */
    public void generate(DSQLMapElem mapElem) {
        // The total equals the number of fragment models, because visitMapElem adds one unit per
        // element that has a fragment.
        monitor.beginTask(Messages.getString("DsqlMappingGenerator.taskName"), //$NON-NLS-1$
                fragments.getFragmentModelsSize());
        visitMapElem(mapElem);
        // Also called after cancellation, because visitMapElem simply returns once the monitor is
        // cancelled.
        monitor.done();
    }

    /**
     * Returns the evaluator to evaluate fragment to DSQLMapElem.
     *
     * @return the evaluator used during generation
     */
    protected FragmentNodeToDsqlMapElemEvaluator getFragmentNodeEvaluator() {
        // Created on first use and reused for every compatibility check made by this generator.
        if (fragmentNodeEvaluator == null) {
            fragmentNodeEvaluator = new FragmentNodeToDsqlMapElemEvaluator(dsqlMapApi);
        }
        return fragmentNodeEvaluator;
    }

    /**
     * Returns the utility used to check compatibility between DSQLMapElem.
     *
     * @return the utility to check DSQLMapElem compatibility
     */
    protected DsqlMapElemCompatibility getDsqlMapElemCompatibility() {
        // Created on first use from the map's factory and reused afterwards.
        if (dsqlMapElemCompat == null) {
            dsqlMapElemCompat = new DsqlMapElemCompatibility(dsqlMapApi.getDsqlMap().getFactory());
        }
        return dsqlMapElemCompat;
    }

    /**
     * Returns whether the type of the provided fragment is equal to one of the expected types.
     *
     * @param fragmentType the type of a fragment
     * @param expectedTypes expected types to compare with
     * @return <code>true</code> if the type of the provided fragment matches one of the expected types
     */
    protected boolean isOneOfType(FragmentNode.Type fragmentType, FragmentNode.Type... expectedTypes) {
        // check if the fragment type is one of the expected types
        for (FragmentNode.Type expectedType : expectedTypes) {
            // With no expected types given, the loop never runs and the result is false.
            if (expectedType == fragmentType) {
                return true;
            }
        }

        // fragment type not found in the expected types
        return false;
    }

    /**
     * Returns whether a fragment is compatible with the DSQLMapElem it is mapped to.
     *
     * @param fragmentNode a fragment
     * @param outputMapElem the DSQLMapElem associated to the provided fragment
     * @return <code>true</code> if the fragment is compatible with the DSQLMapElem, <code>false</code> otherwise
     */
    protected boolean areFragmentAndElementTypesCompatible(FragmentNode fragmentNode, DSQLMapElem outputMapElem) {
        // get fragment type
        FragmentNode.Type fragmentType = fragmentNode.getType();

        // fragment valid regardless the type of the element if it is a variable definition
        if (fragmentType == FragmentNode.Type.VARIABLES_DEFINITION) {
            // A variable-definition fragment is judged only on whether the element accepts
            // variable definitions. This check runs before the root and element-type rules, so it
            // overrides them.
            return DsqlMapEditorUtils.isVariableDefinitionSupported(outputMapElem);
        }

        // according to fragment type, check element type
        if (DSQLMapModelUtils.isRoot(outputMapElem)) {
            // Root elements are decided here, before the element-type switch, so a root record or
            // root array never reaches the RECORD or ARRAY cases below.
            if (DSQLMapModelUtils.isPrimitive(outputMapElem, dsqlMapApi.getDsqlMapIdResolver())) {
                return isOneOfType(fragmentType, FragmentNode.Type.FULL_EXPRESSION, FragmentNode.Type.FULL_QUERY,
                        FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION);
            } else {
                return isOneOfType(fragmentType, FragmentNode.Type.PARTIAL_QUERY, FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY);
            }
        }

        switch (outputMapElem.getElemType()) {
        case RECORD:
            return isOneOfType(fragmentType, FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION);
        case ARRAY:
            // For an array of primitives, the fragment's expression is evaluated and compared
            // structurally. Any other array accepts only the query fragment types.
            DSQLMapArray array = (DSQLMapArray) outputMapElem;
            DSQLMapElem item = array.getItem();
            if (DSQLMapModelUtils.isPrimitive(item, dsqlMapApi.getDsqlMapIdResolver())) {
                return areCompatible(fragmentNode, array);
            } else {
                // checkUnrolledSplitConditions may throw here, so this compatibility test can end
                // in a DsqlMappingException instead of returning false.
                if (DSQLMapModelUtils.isMapEntries(array)) {
                    // check unrolled splits conditions
                    if (fragmentType == FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY) {
                        // if the array unrolled is a split, get the split from element
                        DSQLMapArray originalArray = array;
                        if (array.isSplit()) {
                            originalArray = array.getSplitFromElem();
                        }
                        checkUnrolledSplitConditions(array, originalArray);
                    }
                }
                return isOneOfType(fragmentType, FragmentNode.Type.PARTIAL_QUERY, FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY);
            }
        case CHOICE:
            return isOneOfType(fragmentType, FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION);
        case MAP:
            return isOneOfType(fragmentType, FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION);
        case MAP_ENTRY:
            DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) outputMapElem;
            if (mapEntry.isUnrolled()) {
                // check unrolled splits conditions
                if (fragmentType == FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION) {
                    DSQLMapArray originalArray = mapEntry.getUnrolledFromElem();
                    checkUnrolledSplitConditions(mapEntry, originalArray);
                }
            }

            return isOneOfType(fragmentType, FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION);
        case REF:
            // A reference element never accepts a fragment, so any non-empty fragment on it is
            // reported as incompatible.
            return false;
        default:
            return areCompatible(fragmentNode, outputMapElem);
        }
    }

    /**
     * Returns whether the expression associated to the fragment is compatible with the DSQLMapElem
     *
     * @param fragmentNode a fragment
     * @param outputMapElem the DSQLMapElem associated to the provided fragment
     * @return <code>true</code> if the fragment is compatible with the DSQLMapElem, <code>false</code> otherwise
     */
    private boolean areCompatible(FragmentNode fragmentNode, DSQLMapElem outputMapElem) {
        try {
            // evaluate fragment to get the DSQLMapElem corresponding to the expression
            DSQLMapElem evaluatedDsqlMapElem = getFragmentNodeEvaluator().getDsqlMapElem(fragmentNode, outputMapElem);
            // If evaluation yields no element, the fragment is treated as incompatible rather than
            // as an error.
            if (evaluatedDsqlMapElem == null) {
                return false;
            }

            // check if evaluated model can be mapped
            return getDsqlMapElemCompatibility().areCompatible(evaluatedDsqlMapElem, outputMapElem);
        } catch (FragmentNodeToDsqlMapElemEvalException e) {
            // The evaluation error is rethrown with its source range so the caller can report it
            // at the right position.
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            mappingException.setRange(e.getRange());
            throw mappingException;
        }
    }

    /**
     * Checks the conditions on the unrolled array (split, array of maps or map of arrays).
     *
     * @param mapElem a DSQLMapElem unrolled from an array (source of a split element, the array itself or the map entry)
     * @param originalArray the array the element is part of
     * @throws DsqlMappingException if multiple conditions are set on array and map
     */
    protected void checkUnrolledSplitConditions(DSQLMapElem mapElem, DSQLMapArray originalArray) {
        // - multiple conditions: if split elements have a condition, the parent map should not have one
        // - do not check if parent map exists (case of map entries used as input for a split for example)
        DSQLMapMap parentMap = (DSQLMapMap) DSQLMapModelUtils.getParent(mapElem);
        // The parent is cast to a map, so this check applies only to elements whose parent is a
        // DSQLMapMap. Without a fragment on that parent, nothing is checked.
        if (fragments.hasFragmentNode(parentMap)) {
            FragmentNode parentMapFragNode = fragments.getFragmentNode(parentMap);
            if (parentMapFragNode != null) {
                if (DSQLMapModelUtils.hasCondition(parentMapFragNode)) {
                    // count the unrolled or split elements having a fragment
                    List<DSQLMapElem> unrolledOrSplits = originalArray.getUnrolledOrSplits();
                    // The exception is thrown only when exactly one unrolled or split element has
                    // a fragment while the parent map has a condition. Zero elements pass, and so
                    // do two or more. With a conditioned map and splits a, b, c where only b has a
                    // fragment, this throws; if a and b both have fragments, it passes.
                    int nbrOfValidFragments = 0;
                    for (DSQLMapElem unrolledOrSplitElem : unrolledOrSplits) {
                        if (fragments.hasFragmentNode(unrolledOrSplitElem)) {
                            // for a split, the map associated to the element has to be a valid fragment
                            nbrOfValidFragments++;
                        }
                        // no need to count further once more than one element has a fragment
                        if (nbrOfValidFragments > 1) {
                            // Counting stops at 2 because the only count that matters is exactly
                            // 1.
                            break;
                        }
                    }

                    // exception thrown if parent map and only one element of the array have a condition
                    if (nbrOfValidFragments == 1) {
                        // When this is thrown from areFragmentAndElementTypesCompatible,
                        // validateAndFinishGenerateMapping catches it, so it reaches the listener
                        // as a mapping error rather than stopping the traversal.
                        throw new DsqlMappingException(
                                Messages.getMessage("DsqlMappingGenerator.invalidMultipleConditionsOnMap"));
                    }
                }
            }
        }
    }

    /**
     * Visits mapElem and all of its children according to the following steps:
     * - Associated fragment is checked against mapElem to validate the mapping between the two.
     * - If association is fine:
     * -- Check for mapping in mapElem fragment and its children that are not variable definition.
     *
     * Elements which are deleted have no mapping.
     *
     * @param outputMapElem the map element used as starting point of generation
     */
    protected void visitMapElem(DSQLMapElem outputMapElem) {
        // start generate mapping for outputMapElem
        if (listener != null) {
            // The start notification is sent before the deleted and cancellation checks. An
            // element that returns early gets startGenerateMapping but no finishGenerateMapping.
            listener.startGenerateMapping(outputMapElem);
        }

        // deleted element: no mapping
        if (outputMapElem.isDeleted()) {
            return;
        }

        // check if cancellation needed
        if (monitor.isCanceled()) {
            return;
        }

        // if outputMapElem has a fragment associated to it, visit it
        if (fragments.hasFragmentNode(outputMapElem)) {
            monitor.subTask(outputMapElem.getName());
            // One unit of work per element that carries a fragment. This matches the total passed
            // to beginTask, which is the number of fragment models.
            monitor.worked(1);

            FragmentNode fragmentNode = fragments.getFragmentNode(outputMapElem);
            final FragmentNode.Type fragmentType = fragmentNode.getType();

            InternalDsqlInputContextProvider inputCtxProvider = new InternalDsqlInputContextProvider(dsqlMapApi);
            // Every element with a fragment gets its own provider, built from the parent context.
            // Iteration contexts entered while visiting one element do not carry over to its
            // siblings or children.
            inputCtxProvider.initContext(PARENT_CONTEXT_INDEX);

            // check variables if fragment is not empty
            if (fragmentType != FragmentNode.Type.NONE) {
                DsqlMappingException mappingException = null;
                // Variable declarations are mapped before the fragment body, so paths in the body
                // can resolve the variables declared here.
                if (fragmentNode.hasVariableNodes()) {
                    // ensure current outputMapElem supports variables declaration
                    if (!DsqlMapEditorUtils.isVariableDefinitionSupported(outputMapElem)) {
                        // build exception range to be displayed
                        mappingException = new DsqlMappingException(Messages.getMessage("DsqlMapping.unsupportedVariableDefinition")); //$NON-NLS-1$
                        Range range = RangeUtils.getVariableRange(fragmentNode);
                        if (range != null) {
                            mappingException.setRange(range);
                        }

                        // call listener with exception and return
                        listener.onMappingError(outputMapElem, mappingException);
                        // An unsupported variable declaration ends the visit of this element
                        // entirely. The fragment body, the children and the compatibility
                        // validation are all skipped.
                        return;
                    }
                    List<AbstractVariableNode> variableNodes = fragmentNode.getVariableNodes();
                    checkMappingForVariables(outputMapElem, variableNodes, inputCtxProvider);
                }
            }

            // check mapping according to fragment type
            switch (fragmentType) {
            case FULL_QUERY:
                visitFullQuery(outputMapElem, fragmentNode.getQueryNode(), inputCtxProvider);
                break;
            case PARTIAL_QUERY:
                visitPartialQuery(outputMapElem, fragmentNode.getPartialQueryNode(), inputCtxProvider);
                break;
            case CONDITIONAL_PARTIAL_QUERY:
                visitConditionalPartialQuery(outputMapElem, fragmentNode.getConditionalPartialQueryNode(), inputCtxProvider);
                break;
            case FULL_EXPRESSION:
                visitConditionalAssignHolder(outputMapElem, fragmentNode.getFragmentExpressionNode(), inputCtxProvider);
                break;
            case PARTIAL_CONDITIONAL_EXPRESSION:
                visitPartialConditionalExpression(outputMapElem, fragmentNode.getConditionalContentNode(), inputCtxProvider);
                break;
            default:
                // do nothing
                break;
            }
        }

        // if generateSingle check if valid mapping and return, otherwise traverse outputMapElem children
        if (generateSingle) {
            // In single mode only this element's own fragment is visited and validated. Its
            // children are not traversed.
            validateAndFinishGenerateMapping(outputMapElem);
            return;
        }
        // continue mapping generation on mapElem's children
        switch (outputMapElem.getElemType()) {
        // Children are visited before this element's validateAndFinishGenerateMapping call, so the
        // listener receives finish notifications bottom-up: children before their parent.
        case RECORD:
            DSQLMapRecord record = (DSQLMapRecord) outputMapElem;
            for (DSQLMapElem field : record.getFieldsWithUnrolledSplits()) {
                visitMapElem(field);
            }
            break;
        case ARRAY:
            DSQLMapArray array = (DSQLMapArray) outputMapElem;
            DSQLMapElem arrayItem = array.getItem();
            // do not visit children if array of primitive type
            if (!DsqlMapEditorUtils.isPrimitive(arrayItem, dsqlMapApi.getDsqlMapIdResolver())) {
                // Arrays of primitives are skipped because their item mapping is carried by the
                // array's own fragment, which is checked through areCompatible.
                for (DSQLMapElem item : array.getItemsWithUnrolledSplits()) {
                    visitMapElem(item);
                }
            }
            break;
        case CHOICE:
            DSQLMapChoice choice = (DSQLMapChoice) outputMapElem;
            visitChoice(choice);
            break;
        case MAP:
            DSQLMapMap map = (DSQLMapMap) outputMapElem;
            for (DSQLMapElem entries : map.getEntriesWithUnrolledSplits()) {
                visitMapElem(entries);
            }
            break;
        case MAP_ENTRY:
            DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) outputMapElem;
            visitMapElem(mapEntry.getKey());
            visitMapElem(mapEntry.getValue());
            break;
        default:
            // do nothing
            break;
        }

        // validate mapping and finish generation
        validateAndFinishGenerateMapping(outputMapElem);
    }

    /**
     * Validates associated fragment node with its generated mapping.
     *
     * @param outputMapElem
     */
    protected void validateAndFinishGenerateMapping(DSQLMapElem outputMapElem) {
        boolean compatible = false;
        DsqlMappingException mappingException = null;

        if (listener != null) {
            // Finish is reported before validation, so any incompatibility error for this element
            // arrives after finishGenerateMapping.
            listener.finishGenerateMapping(outputMapElem);
        }

        // associate range of issues depending on associated fragment type, after element to fragment type compatibility check
        FragmentNode fragmentNode = fragments.getFragmentNode(outputMapElem);
        // Elements without a fragment, or with an empty one, are always accepted.
        if (fragmentNode != null && fragmentNode.getType() != FragmentNode.Type.NONE) {
            try {
                compatible = areFragmentAndElementTypesCompatible(fragmentNode, outputMapElem);
            } catch (DsqlMappingException e) {
                mappingException = e;
                compatible = false;
            }

            // fragment and element are not compatible
            if (!compatible) {
                if (mappingException == null) {
                    mappingException = new DsqlMappingException(Messages.getMessage("DsqlMapping.incompatibleMappedElements"));
                }

                // set range to be displayed
                Range range = fragmentNode.getRange();
                // The fragment's whole range is used unless the caught evaluation error already
                // carried a precise range.
                Throwable cause = mappingException.getCause();
                boolean hasPreciseRange = cause instanceof FragmentNodeToDsqlMapElemEvalException
                        && ((FragmentNodeToDsqlMapElemEvalException) cause).getRange() != null;
                if (range != null && !hasPreciseRange) {
                    mappingException.setRange(range);
                }

                // call listener with error
                listener.onMappingError(outputMapElem, mappingException);
                // An incompatible element is reported only through the listener. Nothing is thrown
                // to the caller.
                return;
            }
        }
    }

    /**
     * Visits choice to check mapping for all its alternatives.
     *
     * @param choice a DSQLMapChoice
     */
    protected void visitChoice(DSQLMapChoice choice) {
        for (DSQLMapElem alt : choice.getAlternativesWithUnrolledSplits()) {
            visitMapElem(alt);
        }
    }

    /**
     * Determines if a condition is set in the fragment of outputMapElem.
     *
     * @param outputMapElem a DSQLMapElem
     * @return <code>true</code> if a condition is set in the fragment of outputMapElem
     */
    protected boolean hasCondition(DSQLMapElem outputMapElem) {
        if (fragments.hasFragmentNode(outputMapElem)) {
            FragmentNode fragmentNode = fragments.getFragmentNode(outputMapElem);
            return DSQLMapModelUtils.hasCondition(fragmentNode);
        }

        return false;
    }

    /**
     * Visit a SELECT, a WITH or a combination of both.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param queryNode a fragment root node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitFullQuery(DSQLMapElem outputMapElem, QueryNode queryNode, InternalDsqlInputContextProvider inputCtxProvider) {
        // visit WITH statement nodes, if exists, add variables to context
        if (queryNode.hasWithNodes()) {
            // WITH variables are checked before SET variables, and both before any SELECT is
            // visited.
            checkMappingForWithVariables(outputMapElem, queryNode.getWithNodes(), inputCtxProvider);
        }

        // visit SET nodes, if exists, add variables to context
        if (queryNode.hasSetNodes()) {
            checkMappingForVariables(outputMapElem, queryNode.getSetNodes(), inputCtxProvider);
        }

        if (queryNode.hasSelectNodes()) {
            List<SelectNode> selectNodes = queryNode.getSelectNodes();
            for (SelectNode selectNode : selectNodes) {
                // for every SelectNode, create a new context from inputCtxProvider current context
                InternalDsqlInputContextProvider ctxProvider = new InternalDsqlInputContextProvider(dsqlMapApi);
                // Each SELECT starts from a copy of the current internal context. A FROM in one
                // SELECT therefore does not leave its iteration context entered for the next
                // SELECT.
                ctxProvider.initContext(inputCtxProvider.getCurrentInternalContext());

                visitSelectNode(outputMapElem, selectNode, ctxProvider);
            }

            return;
        }
    }

    /**
     * Visits a SELECT node: FROM and SELECT what.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param selectNode a SelectNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitSelectNode(DSQLMapElem outputMapElem, SelectNode selectNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        // FROM must be visited first: it enters the iteration context that ORDER BY, OFFSET, LIMIT
        // and the SELECT what are resolved against.
        FromNode fromNode = selectNode.getFromNode();
        if (fromNode != null) {
            visitFromNode(outputMapElem, fromNode, inputCtxProvider);
        }

        // ORDER BY node
        if (selectNode.hasOrderByNode()) {
            visitOrderByNodes(outputMapElem, selectNode.getOrderByNodes(), inputCtxProvider);
        }

        // OFFSET node
        if (selectNode.hasOffsetNode()) {
            visitOffsetNode(outputMapElem, selectNode.getOffsetNode(), inputCtxProvider);
        }

        // LIMIT node
        if (selectNode.hasLimitNode()) {
            visitLimitNode(outputMapElem, selectNode.getLimitNode(), inputCtxProvider);
        }

        // treat SELECT what
        visitSelectWhat(outputMapElem, selectNode, inputCtxProvider);
    }

    /**
     * Visits the SELECT what: the assign content node for one record or the projections for a record.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param selectNode a SelectNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitSelectWhat(DSQLMapElem outputMapElem, SelectNode selectNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        visitConditionalAssignHolder(outputMapElem, selectNode, inputCtxProvider);
    }

    /**
     * Visit parts of a query.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param partialQueryNode a fragment root node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitPartialQuery(DSQLMapElem outputMapElem, PartialQueryNode partialQueryNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        // visit WITH statement nodes: add variables to context
        if (partialQueryNode.hasWithNodes()) {
            checkMappingForWithVariables(outputMapElem, partialQueryNode.getWithNodes(), inputCtxProvider);
        }

        // visit SET nodes: add variables to context
        if (partialQueryNode.hasSetNodes()) {
            checkMappingForVariables(outputMapElem, partialQueryNode.getSetNodes(), inputCtxProvider);
        }

        // FROM node
        if (partialQueryNode.hasFromNode()) {
            visitFromNode(outputMapElem, partialQueryNode.getFromNode(), inputCtxProvider);
        }

        // ORDER BY node
        if (partialQueryNode.hasOrderByNode()) {
            visitOrderByNodes(outputMapElem, partialQueryNode.getOrderByNodes(), inputCtxProvider);
        }

        // OFFSET node
        if (partialQueryNode.hasOffsetNode()) {
            visitOffsetNode(outputMapElem, partialQueryNode.getOffsetNode(), inputCtxProvider);
        }

        // LIMIT node
        if (partialQueryNode.hasLimitNode()) {
            visitLimitNode(outputMapElem, partialQueryNode.getLimitNode(), inputCtxProvider);
        }
    }

    /**
     * Visit IF and parts of a query
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param conditionalPartialQueryNode a ConditionalPartialQueryNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitConditionalPartialQuery(DSQLMapElem outputMapElem,
            ConditionalPartialQueryNode conditionalPartialQueryNode, InternalDsqlInputContextProvider inputCtxProvider) {
        // visit IF node
        if (conditionalPartialQueryNode.hasConditionNode()) {
            visitELNodeForMapping(outputMapElem, conditionalPartialQueryNode.getConditionNode(), inputCtxProvider);
        }

        // visit rest of the PartialQuery
        visitPartialQuery(outputMapElem, conditionalPartialQueryNode, inputCtxProvider);
    }

    /**
     * Visit ORDER BY nodes.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param orderByNodes the list of ORDER BY nodes
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitOrderByNodes(DSQLMapElem outputMapElem, List<OrderByNode> orderByNodes,
            InternalDsqlInputContextProvider inputCtxProvider) {
        for (OrderByNode orderByNode : orderByNodes) {
            visitOrderByNode(outputMapElem, orderByNode, inputCtxProvider);
        }
    }

    /**
     * Visit ORDER BY node.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param orderByNode a ORDER BY node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitOrderByNode(DSQLMapElem outputMapElem, OrderByNode orderByNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        visitELNodeForMapping(outputMapElem, orderByNode.getELNode(), inputCtxProvider);
    }

    /**
     * Visit OFFSET node.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param offsetNode a OFFSET node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitOffsetNode(DSQLMapElem outputMapElem, OffsetNode offsetNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        visitELNodeForMapping(outputMapElem, offsetNode.getELNode(), inputCtxProvider);
    }

    /**
     * Visit LIMIT node.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param limitNode a LIMIT node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitLimitNode(DSQLMapElem outputMapElem, LimitNode limitNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        visitELNodeForMapping(outputMapElem, limitNode.getELNode(), inputCtxProvider);
    }

    /**
     * Visit iterParam node: mapping for source, hpath and nodes within the iteration.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param iterParam an iterParam node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitIterParam(DSQLMapElem outputMapElem, IterParam iterParam, InternalDsqlInputContextProvider inputCtxProvider) {
        // The loop advances before its first use, so the first iteration parameter is skipped.
        // That one is already entered by the caller through enterIterContext. Each later source is
        // resolved in the context left by the previous iteration.
        while (iterParam.hasNext()) {
            iterParam = iterParam.next();

            // check mapping for source: variables functions or path
            checkVariablesAndFunctions(outputMapElem, iterParam.getSourceNode(), inputCtxProvider);
            checkMapping(outputMapElem, iterParam.getSourceNode(), iterParam.getSourceHPath(), iterParam.getSourceHPathRange(),
                    inputCtxProvider);

            // enter iteration
            enterIterContext(outputMapElem, iterParam, iterParam.getRange(), inputCtxProvider);
        }
    }

    /**
     * Visit FROM node: will collect all input model elements used and check their validity.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param fromNode the FROM node corresponding to the root of the context
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitFromNode(DSQLMapElem outputMapElem, FromNode fromNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        // check mapping for source: variables functions or path
        checkVariablesAndFunctions(outputMapElem, fromNode.getSourceNode(), inputCtxProvider);
        // The source path is resolved in the context from before this FROM. Only afterwards is the
        // iteration entered, and LET, SET, WHERE, UNNEST, JOIN and GROUP BY are resolved inside
        // it.
        checkMapping(outputMapElem, fromNode.getSourceNode(), fromNode.getSourceHPath(), fromNode.getSourceHPathRange(),
                inputCtxProvider);

        // if first FROM visited, check streaming requirements
        if (inputCtxProvider.isFirstVisitedFrom()) {
            // Streaming is checked only for the first FROM this provider visits. Nested or later
            // FROM clauses on the same provider are not checked.
            checkStreaming(outputMapElem, fromNode.getSourceHPathRange());
        }

        // enter iteration
        enterIterContext(outputMapElem, fromNode.getIterParam(), fromNode.getRange(), inputCtxProvider);

        // multi iteration
        if (fromNode.isMultiIterNode()) {
            // Extra iteration parameters are entered only after the main one, so their sources can
            // refer to it.
            visitIterParam(outputMapElem, fromNode.getIterParam(), inputCtxProvider);
        }

        // visit LET nodes, if exists,: add variables to context
        if (fromNode.hasLetNodes()) {
            checkMappingForVariables(outputMapElem, fromNode.getLetNodes(), inputCtxProvider);
        }

        // visit SET nodes, if exists, add variables to context
        if (fromNode.hasSetNodes()) {
            checkMappingForVariables(outputMapElem, fromNode.getSetNodes(), inputCtxProvider);
        }

        // visit WHERE node if exists: add hpaths
        if (fromNode.hasWhereNode()) {
            visitELNodeForMapping(outputMapElem, fromNode.getWhereNode().getELNode(), inputCtxProvider);
        }

        // visit UNNEST nested node: add hpaths
        visitUnnestNodes(outputMapElem, fromNode, inputCtxProvider);

        // visit JOIN nesting node: add hpaths
        visitJoinNode(outputMapElem, fromNode, inputCtxProvider);

        // visit GROUP BY nesting node: add hpaths
        visitGroupBy(outputMapElem, fromNode, inputCtxProvider);
    }

    /**
     * Visit UNNEST nodes.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param fromNode the FROM node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitUnnestNodes(DSQLMapElem outputMapElem, FromNode fromNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        // UNNEST nodes form a chain. Each link's source is resolved in the context entered by the
        // previous link, and the loop ends when getUnnestNode returns null.
        UnnestNode unnestNode = fromNode.getUnnestNode();
        while (unnestNode != null) {
            // check mapping for source: variables functions or path
            checkVariablesAndFunctions(outputMapElem, unnestNode.getSourceNode(), inputCtxProvider);
            checkMapping(outputMapElem, unnestNode.getSourceNode(), unnestNode.getSourceHPath(), unnestNode.getSourceHPathRange(),
                    inputCtxProvider);

            // enter iteration
            enterIterContext(outputMapElem, unnestNode.getIterParam(), unnestNode.getRange(), inputCtxProvider);

            // multi iteration
            if (unnestNode.isMultiIterNode()) {
                visitIterParam(outputMapElem, unnestNode.getIterParam(), inputCtxProvider);
            }

            // visit LET nodes, if exists: add variables to context
            if (unnestNode.hasLetNodes()) {
                checkMappingForVariables(outputMapElem, unnestNode.getLetNodes(), inputCtxProvider);
            }

            // visit SET nodes, if exists: add variables to context
            if (unnestNode.hasSetNodes()) {
                checkMappingForVariables(outputMapElem, unnestNode.getSetNodes(), inputCtxProvider);
            }

            // visit WHERE node if exists: add hpaths
            if (unnestNode.hasWhereNode()) {
                visitELNodeForMapping(outputMapElem, unnestNode.getWhereNode().getELNode(), inputCtxProvider);
            }
            unnestNode = unnestNode.getUnnestNode();
        }
    }

    /**
     * Visit JOIN nesting node: add hpaths and check mapping for all nodes within the iteration.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param fromNode the FROM node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitJoinNode(DSQLMapElem outputMapElem, FromNode fromNode, InternalDsqlInputContextProvider inputCtxProvider) {
        if (fromNode.hasJoinNode()) {
            JoinNode joinNode = fromNode.getJoinNode();

            // check mapping for source: variables functions or path
            checkVariablesAndFunctions(outputMapElem, joinNode.getSourceNode(), inputCtxProvider);
            // The join source is resolved before the join context is entered. The join condition,
            // LET, SET and WHERE are resolved after it.
            checkMapping(outputMapElem, joinNode.getSourceNode(), joinNode.getSourceHPath(), joinNode.getSourceHPathRange(),
                    inputCtxProvider);

            // enter join
            enterJoinContext(outputMapElem, joinNode, inputCtxProvider);

            // add hpaths to context, if exist
            visitELNodeForMapping(outputMapElem, joinNode.getJoinConditionNode().getELNode(), inputCtxProvider);

            // visit LET nodes, if exists: add variables to context
            if (joinNode.hasLetNodes()) {
                checkMappingForVariables(outputMapElem, joinNode.getLetNodes(), inputCtxProvider);
            }

            // visit SET nodes, if exists: add variables to context
            if (joinNode.hasSetNodes()) {
                checkMappingForVariables(outputMapElem, joinNode.getSetNodes(), inputCtxProvider);
            }

            // visit WHERE node if exists: add hpaths
            if (joinNode.hasWhereNode()) {
                visitELNodeForMapping(outputMapElem, joinNode.getWhereNode().getELNode(), inputCtxProvider);
            }
        }
    }

    /**
     * Visit GROUP BY nesting node: add hpaths and check mapping for all nodes within the iteration.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param fromNode the FROM node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitGroupBy(DSQLMapElem outputMapElem, FromNode fromNode, InternalDsqlInputContextProvider inputCtxProvider) {
        if (fromNode.hasGroupByNode()) {
            GroupByNode groupByNode = fromNode.getGroupByNode();

            // Group keys are resolved in the context from before grouping. HAVING, LET and SET
            // come after enterGroupByContext.
            List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
            for (GroupByKeyNode groupByKey : groupByKeys) {
                // add hpaths to context if key references a record field
                visitELNodeForMapping(outputMapElem, groupByKey.getELNode(), inputCtxProvider);
            }

            // enter GROUP BY
            enterGroupByContext(outputMapElem, groupByNode, inputCtxProvider);

            // visit HAVING node, if exists: add hpaths
            if (groupByNode.hasHavingNode()) {
                visitELNodeForMapping(outputMapElem, groupByNode.getHavingNode().getELNode(), inputCtxProvider);
            }

            // visit LET nodes, if exists: add variables to context
            if (groupByNode.hasLetNodes()) {
                checkMappingForVariables(outputMapElem, groupByNode.getLetNodes(), inputCtxProvider);
            }

            // visit SET nodes, if exists: add variables to context
            if (groupByNode.hasSetNodes()) {
                checkMappingForVariables(outputMapElem, groupByNode.getSetNodes(), inputCtxProvider);
            }
        }
    }

    /**
     * Visit IF node and parts of the content of an expression.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param condAssignContentNode a ConditionalAssignContentNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitPartialConditionalExpression(DSQLMapElem outputMapElem,
            ConditionalAssignContentNode condAssignContentNode, InternalDsqlInputContextProvider inputCtxProvider) {
        visitConditionalAssignContentNode(outputMapElem, condAssignContentNode, inputCtxProvider);
    }

    /**
     * Visit the SELECT what, either an assign content node for one record or projections for a record.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param conditionalAssignHolder a ConditionalAssignHolder
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitConditionalAssignHolder(DSQLMapElem outputMapElem,
            AbstractConditionalAssignHolder conditionalAssignHolder, InternalDsqlInputContextProvider inputCtxProvider) {
        visitMultiConditionAssignContentNode(outputMapElem, conditionalAssignHolder.getMultiConditionAssignContentNode(),
                inputCtxProvider);
    }

    /**
     * Visit the IF and assign content.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param condAssignContentNode a ConditionalAssignContentNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitConditionalAssignContentNode(DSQLMapElem outputMapElem,
            ConditionalAssignContentNode condAssignContentNode, InternalDsqlInputContextProvider inputCtxProvider) {
        // visit IF node
        ELNode conditionNode = condAssignContentNode.getConditionNode();
        if (conditionNode != null) {
            visitELNodeForMapping(outputMapElem, conditionNode, inputCtxProvider);
        }

        // visit assign content node
        visitAssignContentNode(outputMapElem, condAssignContentNode, inputCtxProvider);
    }

    /**
     * Visit different kind of assign content: block, subquery, expression, multi condition assign content.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param assignContentNode a AssignContentNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitAssignContentNode(DSQLMapElem outputMapElem, AssignContentNode assignContentNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        // Only the first kind found is visited, in this priority: expression, block, subquery,
        // multi-condition.
        if (assignContentNode.hasExpressionNode()) {
            visitELNodeForAssign(outputMapElem, assignContentNode.getExpressionNode().getELNode(), inputCtxProvider);
        } else if (assignContentNode.hasBlockNode()) {
            visitBlock(outputMapElem, assignContentNode.getBlockNode(), inputCtxProvider);
        } else if (assignContentNode.hasSubQueryNode()) {
            visitFullQuery(outputMapElem, assignContentNode.getSubQueryNode(), inputCtxProvider);
        } else if (assignContentNode.hasMultiConditionAssignContentNode()) {
            visitMultiConditionAssignContentNode(outputMapElem, assignContentNode.getMultiCondAssignContentNode(), inputCtxProvider);
        }
    }

    /**
     * Visit the assign content node in which there can be several sequences of IF and assign content nodes.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param multiCondAssignContentNode a MultiConditionAssignContentNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitMultiConditionAssignContentNode(DSQLMapElem outputMapElem,
            MultiConditionAssignContentNode multiCondAssignContentNode, InternalDsqlInputContextProvider inputCtxProvider) {
        if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
            List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiCondAssignContentNode.getConditionalAssignContentNodes();
            for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
                visitConditionalAssignContentNode(outputMapElem, condAssignContentNode, inputCtxProvider);
            }
        }

        // ELSE assign content
        if (multiCondAssignContentNode.hasAssignContentNode()) {
            // The ELSE content is visited after all IF branches. Both may be present, and every
            // branch is visited.
            visitAssignContentNode(outputMapElem, multiCondAssignContentNode.getAssignContentNode(), inputCtxProvider);
        }
    }

    /**
     * Visit the block: add mapping for LET and SET markers that can be found in the block statements.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param blockNode a BlockNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitBlock(DSQLMapElem outputMapElem, BlockNode blockNode, InternalDsqlInputContextProvider inputCtxProvider) {
        // Statements are visited in block order. Nodes other than assign, LET and SET are ignored.
        blockNode.getMqlNodes().forEach(mqlNode -> {
            // assign nodes can reference LET nodes and define variables
            if (mqlNode instanceof AssignNode) {
                AssignNode assignNode = ((AssignNode) mqlNode);
                visitMultiConditionAssignContentNode(outputMapElem, assignNode.getMultiConditionAssignContentNode(),
                        inputCtxProvider);
            } else if (mqlNode instanceof LetNode) {
                // LET node: variable is defined from an expression
                checkMappingForVariable(outputMapElem, ((LetNode) mqlNode).getELNode(), inputCtxProvider);
            } else if (mqlNode instanceof SetNode) {
                checkMappingForVariable(outputMapElem, ((SetNode) mqlNode).getELNode(), inputCtxProvider);
            }
        });

    }

    /**
     * Updates exception range. Default range set is the range of the top node if valid, otherwise range of the first valid node
     * of the tree.
     *
     * @param exception the exception
     * @param node the root node of the tree used to build the exception
     */
    protected void updateExceptionRange(DsqlMappingException exception, ELNode node) {
        // Uses the node's full range when it is valid. Otherwise it falls back to the first valid
        // range found among its descendants, and leaves the exception unchanged if none exists.
        Range range = node.getFullRange();
        if (range == null || !range.isValid()) {
            // get first available valid range within the children
            range = RangeUtils.getFirstValidRange(node);
        }

        // set range to be displayed
        if (range != null) {
            exception.setRange(range);
        }
    }

    /**
     * Visit map elem and node to check mapping and compute potential associated condition. Handle specific cases such as mapping
     * on Enum.
     *
     * @param outputMapElem the mapped map elem
     * @param elNode EL node containing mapping references (hpath) to map
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitELNodeForAssign(DSQLMapElem outputMapElem, ELNode elNode, InternalDsqlInputContextProvider inputCtxProvider) {
        // handle evaluation of potential condition (SWITCH/CASE) using the EL
        // evaluation engine
        // It is done using a context built by using referenced variables, fields...

        // get context provided for current element
        InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem, elNode.getFullRange());
        // build mapping for associated DSQLMapElem and fragment
        if (inputContext != null) {
            DsqlMapElemExpressionEvaluator exprEvaluator = new DsqlMapElemExpressionEvaluator(dsqlMapApi, inputContext);
            exprEvaluator.setEvalPathOption(InputDsqlMapContext.ALL_OPTIONS);
            try {
                // covers most of the evaluation from map elements
                elNode.accept(exprEvaluator);
            } catch (DsqlMapElemExprEvalException e) {
                DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
                if (e.hasRange()) {
                    mappingException.setRange(e.getRange());
                }

                // report exception when mapping cannot be evaluated
                listener.onMappingError(outputMapElem, mappingException);
            }
        }

        // Path, variable and subquery mapping runs even when no input context was found and the
        // evaluation step was skipped. Evaluation errors do not stop it either.
        visitELNodeForMapping(outputMapElem, elNode, inputCtxProvider);
    }

    /**
     * Check functions and variables used.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param elNode EL node containing mapping references (hpath) to map
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void checkVariablesAndFunctions(DSQLMapElem outputMapElem, ELNode elNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem, elNode.getFullRange());
        // This uses the visitor's default conditional policy, unlike visitELNodeForMapping, which
        // passes ALL. The context may be null here.
        MappingExprVisitor visitor = new MappingExprVisitor(dsqlMapApi, inputContext);
        elNode.accept(visitor);
        if (visitor.hasMappingExceptions()) {
            List<DsqlMappingException> exceptions = visitor.getMappingExceptions();
            for (DsqlMappingException exception : exceptions) {
                listener.onMappingError(outputMapElem, exception);
            }
            return;
        }

    }

    /**
     * Check mapping and visit potential child EL nodes (nested functions or else).
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param elNode EL node containing mapping references (hpath) to map
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void visitELNodeForMapping(DSQLMapElem outputMapElem, ELNode elNode, InternalDsqlInputContextProvider inputCtxProvider) {
        // get context provided for current element
        InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem, elNode.getFullRange());

        // check all mapping within node
        MappingExprVisitor visitor = new MappingExprVisitor(dsqlMapApi, inputContext,
                BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL);
        // With ALL, every conditional branch is visited, so paths used in any branch are
        // registered.
        elNode.accept(visitor);
        if (visitor.hasMappingExceptions()) {
            List<DsqlMappingException> exceptions = visitor.getMappingExceptions();
            for (DsqlMappingException exception : exceptions) {
                listener.onMappingError(outputMapElem, exception);
            }
        }

        // check mapping for potential hpaths
        if (visitor.hasPathNodes()) {
            List<ELNode> pathNodes = visitor.getPathNodes();
            for (ELNode node : pathNodes) {
                // Each path is looked up by its text, with no source node. The path's own range is
                // used for errors and registration.
                checkMapping(outputMapElem, null, node.getImage(), node.getRange(), inputCtxProvider);
            }
        }

        // check mapping for potential variables
        if (visitor.hasVariableNodes()) {
            List<ELNode> variableNodes = visitor.getVariableNodes();
            for (ELNode variableNode : variableNodes) {
                // Variables referenced in the expression pull in the mapping of their definitions.
                // Recursion is limited by the in-progress stack.
                checkMappingForVariable(outputMapElem, variableNode, inputCtxProvider);
            }
        }

        // nested query start a new context
        if (visitor.hasSubQueries()) {
            // Each SELECT of the subquery gets a context copied from the provider's current one,
            // so the surrounding iteration is visible to it.
            for (QueryNode queryNode : visitor.getSubQueries()) {
                visitFullQuery(outputMapElem, queryNode, inputCtxProvider);
            }
        }

        // handle evaluation of potential condition (SWITCH/CASE) for Enum using the EL
        // evaluation engine
        // It is done using a context built by using referenced variables, fields
        if (DSQLMapModelUtils.isEnum(outputMapElem)) {
            // For enum outputs, and arrays of enums, symbol-to-symbol mappings are also derived
            // from a SWITCH over an input enum.
            visitEnumForMapping((DSQLMapEnum) outputMapElem, elNode, inputContext);
        } else if (DSQLMapModelUtils.isArrayOfEnum(outputMapElem)) {
            DSQLMapArray array = (DSQLMapArray) outputMapElem;
            DSQLMapEnum enumElem = (DSQLMapEnum) array.getItem();
            visitEnumForMapping(enumElem, elNode, inputContext);
        }
    }

    /**
     *
     * Check Enum mapping using an EL for deducting mapping.
     *
     * @param outputMapEnum the mapped DSQLMapEnum
     * @param elNode EL node containing mapping references (hpath) to map
     * @param inputContext the input context to evaluate mapping
     */
    protected void visitEnumForMapping(DSQLMapEnum outputMapEnum, ELNode elNode, InputDsqlMapContext inputContext) {
        // check if we have a switch that is mapping enum
        EnumSymbolMapping enumValueMapping = getEnumSymbolMapping(elNode, inputContext);
        // Null when the expression is not a SWITCH over a single input enum. The map is also null
        // when no CASE has literals on both sides.
        if (enumValueMapping != null) {
            Map<String, String> mapping = enumValueMapping.getMapping();
            // get the left mapped enum (input)
            if (mapping != null && mapping.isEmpty() != true) {
                DSQLMapEnum inputMapEnum = enumValueMapping.getInputMapEnum();
                // put a mapping for each symbol
                for (Map.Entry<String, String> entry : mapping.entrySet()) {
                    String leftSymbol = entry.getKey();
                    // Symbols unknown to either enum are skipped silently.
                    DSQLSymbolElem inputSymbolElem = getSymbol(inputMapEnum, leftSymbol);
                    if (inputSymbolElem != null) {
                        String rightSymbol = entry.getValue();
                        DSQLSymbolElem outputSymbolElem = getSymbol(outputMapEnum, rightSymbol);
                        if (outputSymbolElem != null) {
                            // Symbol mappings are registered with no path and no range.
                            listener.registerMapping(inputSymbolElem, null, null, outputSymbolElem);
                        }
                    }
                }
            }
        }

    }

    private DSQLSymbolElem getSymbol(DSQLMapEnum mapEnum, String symbol) {
        return dsqlMapApi.getDsqlEnumSymbols().getSymbol(dsqlMapApi.getDsqlMapIdResolver(), mapEnum, symbol);
    }

    /**
     * Holds the input enum and the literal-to-literal symbol pairs collected from CASE branches.
     */
    private static class EnumSymbolMapping {

        private DSQLMapEnum inputMapEnum;
        private Map<String, String> mapping;

        public EnumSymbolMapping(DSQLMapEnum inputMapEnum) {
            this.inputMapEnum = inputMapEnum;
        }

        public void registerMapping(String inputSymbol, String outputSymbol) {
            // The map is created lazily, so getMapping returns null until the first pair is
            // registered.
            if (mapping == null) {
                mapping = new HashMap<>();
            }
            // Surrounding quotes are removed from both literals so they can be looked up as enum
            // symbol names. For example, "A" -> "B" is stored as A -> B.
            String key = ExprValueUtils.hasQuotes(inputSymbol) ? ExprValueUtils.unQuote(inputSymbol) : inputSymbol;
            String value = ExprValueUtils.hasQuotes(outputSymbol) ? ExprValueUtils.unQuote(outputSymbol) : outputSymbol;
            // A repeated input literal keeps the output of the last CASE that uses it.
            mapping.put(key, value);
        }

        public DSQLMapEnum getInputMapEnum() {
            return inputMapEnum;
        }

        public Map<String, String> getMapping() {
            return mapping;
        }
    }

    protected EnumSymbolMapping getEnumSymbolMapping(ELNode elNode, InputDsqlMapContext inputContext) {
        EnumSymbolMapping enumSymbolMapping = null;
        // A root node is unwrapped to its first child, so both the full expression and its top
        // node are accepted.
        ELNode node = elNode.isRoot() ? elNode.getFirstChild() : elNode;
        if (node.getType() == ELNodeType.SWITCH) {
            // try to recover switch variable

            ELNode conditionNode = node.getFirstChild(ELNodeType.CONDITION);
            ELNode child = conditionNode.getFirstChild();
            // Only a SWITCH whose condition starts with a plain hpath is handled. Computed
            // conditions yield no mapping.
            if (child.getType() == ELNodeType.HPATH && inputContext != null) {
                String path = child.getImage();
                // check if we have an enum
                InputDsqlMapElements inputMapElements = inputContext.getInputMapElements(path, InputDsqlMapContext.CHECK_INDEXES);
                // The path must resolve to exactly one element, and that element must be an enum.
                // Otherwise no mapping is derived.
                if (inputMapElements.isSingleElement()) {
                    DSQLMapElem mapElem = inputMapElements.getMapElem();
                    // check if we have an enum
                    if (mapElem != null && DSQLMapModelUtils.isEnum(mapElem)) {
                        enumSymbolMapping = new EnumSymbolMapping((DSQLMapEnum) mapElem);
                    }
                }
            }
            // we have an enumeration in input, we can get mapping
            if (enumSymbolMapping != null) {
                List<ELNode> caseNodes = node.getChildren(ELNodeType.CASE);
                for (ELNode caseNode : caseNodes) {
                    ELNode literalNode = caseNode.getChild(0);
                    ELNode outputNode = caseNode.getChild(1);
                    // Only CASE branches with a literal on both sides contribute. Branches with
                    // computed input or output are ignored.
                    if (MaplangModelUtils.isLiteral(literalNode) && MaplangModelUtils.isLiteral(outputNode)) {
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
     * Check mapping for SQL variables.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param variableNode a variable ELNode
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void checkMappingForVariable(DSQLMapElem outputMapElem, ELNode variableNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        List<DsqlVariable> variables = dsqlMapApi.getDsqlVariables().getVariables(variableNode.getImage());
        // Nothing is done when the name matches no variable or more than one, or when the match is
        // an index variable.
        if (variables != null && variables.size() == 1 && !variables.get(0).isIndex()) {
            checkMappingForVariable(outputMapElem, variables.get(0), variableNode.getRange(), inputCtxProvider);
        }
    }

    /**
     * Check mapping for SQL variables
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param variable a variable
     * @param variableRange the variable range
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void checkMappingForVariable(DSQLMapElem outputMapElem, DsqlVariable variable, Range variableRange,
            InternalDsqlInputContextProvider inputCtxProvider) {
        // The variable name is the key used in the in-progress stack below.
        DSQLMapElem holder = variable.getHolder();
        String variableName = variable.getName();

        InputDsqlMapContext inputContext = null;
        // Block variables are resolved in the parent input context of their holder. All other
        // kinds use the provider's context at the variable range.
        if (variable.getKind() == DsqlVariable.Kind.BLOCK) {
            inputContext = context.getParentInputContext(holder);
        } else {
            inputContext = inputCtxProvider.getInputContext(outputMapElem, variableRange);
        }

        if (inputContext != null) {
            // check that variable comes from a WITH clause, so the context is live
            // otherwise, the supporting holder has not been filled with values and cannot
            // be introspected
            if (variable.isDefinedByWithNode()) {
                // The in-progress check below is what stops the recursion when a WITH variable's
                // expression refers back to the same variable. startVariableMapping and
                // finishVariableMapping must stay paired around everything in between.
                WithNode withNode = variable.getWithNode();

                // to avoid stack overflowError...
                if (!isVariableMappingInProgress(variableName)) {
                    // build mapping for variable definition using WITH context (case where local
                    // variable refers to a global variable)
                    startVariableMapping(variableName);

                    // The element produced by the WITH expression is registered first. Then the
                    // WITH body is visited in a fresh provider that starts from this context, so
                    // the caller's provider is left unchanged.
                    checkMappingForWithVariable(outputMapElem, withNode, inputContext);

                    // build mapping for expressions using the WITH context
                    InternalDsqlInputContextProvider withCtxProvider = new InternalDsqlInputContextProvider(dsqlMapApi);
                    withCtxProvider.enterVariableContext(inputContext);
                    visitConditionalAssignHolder(outputMapElem, withNode, withCtxProvider);
                    finishVariableMapping(variableName);
                }
            } else {
                // variable can be a defined with only an expression like a path
                ELNode exprNode = variable.getExprNode();
                // A variable without an expression node, or one already being mapped, registers
                // nothing here.
                if (exprNode != null && !isVariableMappingInProgress(variableName)) {
                    startVariableMapping(variableName);

                    // check all mapping within node
                    MappingExprVisitor visitor = new MappingExprVisitor(dsqlMapApi, inputContext);
                    exprNode.accept(visitor);

                    // check mapping for potential hpaths
                    if (visitor.hasPathNodes()) {
                        List<ELNode> pathNodes = visitor.getPathNodes();
                        for (ELNode node : pathNodes) {
                            // Paths found in the definition are registered under the variable name
                            // and range, not under the path itself.
                            checkMappingForVariable(outputMapElem, variableName, variableRange, node.getImage(), node.getRange(),
                                    inputContext);
                        }
                    }

                    // nested query start a new context
                    if (visitor.hasSubQueries()) {
                        for (QueryNode queryNode : visitor.getSubQueries()) {
                            // build mapping for expressions using the variable context
                            InternalDsqlInputContextProvider subqueryVariableCtxProvider = new InternalDsqlInputContextProvider(dsqlMapApi);
                            // A fresh provider started from the variable's context keeps the
                            // subquery's iteration out of the caller's provider.
                            subqueryVariableCtxProvider.enterVariableContext(inputContext);
                            visitFullQuery(outputMapElem, queryNode, subqueryVariableCtxProvider);
                        }
                    }
                    finishVariableMapping(variableName);
                }
            }

        }
    }

    protected void startVariableMapping(String variable) {
        variableMappingInProgress.push(variable);
    }

    /**
     * This is a linear scan over the whole stack, so any enclosing mapping with the same name
     * blocks re-entry, not only the innermost one. Different names can still nest freely.
     */
    protected boolean isVariableMappingInProgress(String variable) {
        return variableMappingInProgress.stream().anyMatch(v -> v.equals(variable));
    }

    protected void finishVariableMapping(String variable) {
        // Start and finish calls must pair in last-in, first-out order. Popping a name other than
        // the one being finished means the nesting broke, and this throws instead of silently
        // dropping another variable's guard.
        String poppedVariable = variableMappingInProgress.pop();
        if (!variable.equals(poppedVariable)) {
            throw new DsqlMappingException(Messages.getMessage("DsqlMappingGenerator.variableError", variable)); //$NON-NLS-1$
        }
    }

    /**
     * Check mapping for WITH variables on a new context.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param withNode a WithNode
     * @param inputContext the input context used to evaluate the WITH variable
     */
    protected void checkMappingForWithVariable(DSQLMapElem outputMapElem, WithNode withNode, InputDsqlMapContext inputContext) {
        // get expression of the WITH variable and compute the DSQLMapElem referred by the
        // variable
        DSQLMapElem mapElem = null;
        Range variableRange = withNode.getVariableRange();
        try {
            // A separate evaluator is created here because this lookup takes an explicit input
            // context. The cached instance from getFragmentNodeEvaluator is used only for the
            // context-free check.
            FragmentNodeToDsqlMapElemEvaluator evaluator = new FragmentNodeToDsqlMapElemEvaluator(dsqlMapApi);
            mapElem = evaluator.getDsqlMapElem(withNode, outputMapElem, inputContext);
        } catch (FragmentNodeToDsqlMapElemEvalException e) {
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            // The error is placed on the WITH variable, not on the position reported by the
            // evaluator.
            if (variableRange != null) {
                mappingException.setRange(variableRange);
            }

            // report exception when mapping cannot be evaluated
            listener.onMappingError(outputMapElem, mappingException);
        }

        // Stays null after an evaluation error, so nothing is registered in that case.
        if (mapElem != null) {
            // check that the mapped element is existing in the input (not deleted for
            // example) otherwise report the error and do nothing
            if (checkMappedInputElem(mapElem, outputMapElem, variableRange)) {
                // register mapping
                listener.registerMapping(mapElem, withNode.getVariable(), variableRange, outputMapElem);
            }
        }
    }

    /**
     * Find mapping for the provided variable using its associated hpath, and send it back to mapping generator listener.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param variableName the variable name whose mapping needs to be registered
     * @param variableRange the variable's range
     * @param path the hpath associated to the variable
     * @param range the path's range
     * @param inputContext the input context used to resolve the path
     */
    protected void checkMappingForVariable(DSQLMapElem outputMapElem, String variableName, Range variableRange, String path,
            Range range, InputDsqlMapContext inputContext) {

        // check if path is valid using input context: it is valid if a MapElem is
        // returned and it is not deleted
        InputDsqlMapElements inputMapElements = null;
        try {
            // A lookup failure is reported at the variable's range, and registration is skipped.
            inputMapElements = inputContext.getInputMapElements(path, InputDsqlMapContext.ALL_OPTIONS);
        } catch (DsqlMapContextException e) {
            // report exception when mapping cannot be evaluated
            inputMapElements = null;
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            if (variableRange != null) {
                mappingException.setRange(variableRange);
            }

            // report exception when mapping cannot be evaluated
            listener.onMappingError(outputMapElem, mappingException);
        }

        if (inputMapElements != null) {
            // A path that resolves to several elements registers each valid one under the same
            // variable name.
            if (inputMapElements.isMultipleElements()) {
                List<DSQLMapElem> mapElems = inputMapElements.getMapElems();
                for (DSQLMapElem mapElem : mapElems) {
                    if (checkMappedInputElem(mapElem, outputMapElem, variableRange)) {
                        // register mapping for each possible path
                        listener.registerMapping(mapElem, variableName, variableRange, outputMapElem);
                    }
                }
            } else {
                if (checkMappedInputElem(inputMapElements.getMapElem(), outputMapElem, variableRange)) {
                    // register mapping
                    listener.registerMapping(inputMapElements.getMapElem(), variableName, variableRange, outputMapElem);
                }
            }
        }
    }

    /**
     * Find mapping for all provided SQL variables using their associated hpaths, and send them back to mapping generator
     * listener.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param variableNodes A list of {@link AbstractVariableNode} containing references (variable/hpath) to map
     * @param inputCtxProvider the provider used to build the input context
     */
    protected <T extends AbstractVariableNode> void checkMappingForVariables(DSQLMapElem outputMapElem,
            List<T> variableNodes, InternalDsqlInputContextProvider inputCtxProvider) {
        for (AbstractVariableNode variableNode : variableNodes) {
            // The lookup uses both name and range, so same-named variables declared in different
            // places are told apart.
            DsqlVariable variable = dsqlMapApi.getDsqlVariables().getVariable(variableNode.getVariable(),
                    variableNode.getVariableRange());
            if (variable != null && !variable.isIndex()) {
                // The variable's own declared range is passed on, not the range of the node that
                // declared it.
                checkMappingForVariable(outputMapElem, variable, variable.getRange(), inputCtxProvider);
            }
        }
    }

    protected <T extends AbstractVariableNode> void checkMappingForWithVariables(DSQLMapElem outputMapElem,
            List<WithNode> withNodes, InternalDsqlInputContextProvider inputCtxProvider) {
        for (WithNode withNode : withNodes) {
            DsqlVariable variable = dsqlMapApi.getDsqlVariables().getVariable(withNode.getVariable(), withNode.getVariableRange());
            if (variable != null && !variable.isIndex()) {
                checkMappingForVariable(outputMapElem, variable, variable.getRange(), inputCtxProvider);
            }
        }
    }

    /**
     * Visits the hpath to check for mapping.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param sourceNode the ELNode that has been visited to collect the source path
     * @param path the hpath string to map
     * @param range the path's range
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void checkMapping(DSQLMapElem outputMapElem, ELNode sourceNode, String path, Range range,
            InternalDsqlInputContextProvider inputCtxProvider) {
        InputDsqlMapContext inputContext = inputCtxProvider.getInputContext(outputMapElem, range);
        // Without an input context the path is skipped and no error is reported.
        if (inputContext != null) {
            checkMapping(outputMapElem, sourceNode, path, range, inputContext);
        }
    }

    /**
     * Visits the hpath to check for mapping.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param node the ELNode that has been visited to collect the source path
     * @param path the hpath string to map if already computed, <code>null</code> otherwise
     * @param range the path's range
     * @param inputContext the context provided for current element
     */
    protected void checkMapping(DSQLMapElem outputMapElem, ELNode node, String path, Range range,
            InputDsqlMapContext inputContext) {
        InputDsqlMapElements inputMapElements = null;
        try {
            // A precomputed path takes priority. Otherwise the element is resolved from the node
            // itself.
            inputMapElements = (path != null) ? inputContext.getInputMapElements(path, InputDsqlMapContext.ALL_OPTIONS)
                    : inputContext.getInputMapElements(node);
        } catch (DsqlMapContextException e) {
            // report exception when mapping cannot be evaluated
            inputMapElements = null;
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            if (range != null) {
                mappingException.setRange(range);
            }

            // report exception when mapping cannot be evaluated
            listener.onMappingError(outputMapElem, mappingException);
        }

        if (inputMapElements != null) {
            // register mapping when path is valid
            if (inputMapElements.isMultipleElements()) {
                // Every element the path can denote is registered with the same path and range.
                // Invalid ones are reported one by one.
                List<DSQLMapElem> mapElems = inputMapElements.getMapElems();
                for (DSQLMapElem mapElem : mapElems) {
                    if (checkMappedInputElem(mapElem, outputMapElem, range)) {
                        // register mapping for each possible path
                        listener.registerMapping(mapElem, path, range, outputMapElem);
                    }
                }
            } else {
                DSQLMapElem inputMapElem = inputMapElements.getMapElem();
                if (checkMappedInputElem(inputMapElem, outputMapElem, range)) {
                    // register mapping
                    listener.registerMapping(inputMapElem, path, range, outputMapElem);
                }
            }
        }
    }

    /**
     * Checks that streaming requirements are met.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param range the FROM source path range
     */
    protected void checkStreaming(DSQLMapElem outputMapElem, Range range) {
        // get input element and add a warning if streaming is not in the exact conditions
        InputDsqlMapContext inputContext = context.getFirstDirectContext(outputMapElem);
        // Streaming is checked only when the element's first direct context is a FROM and
        // streaming is enabled for this output.
        if (inputContext != null && inputContext.isFrom()) {
            if (DSQLMapModelUtils.isStreamingEnabled(dsqlMapApi.getDsqlMap(), outputMapElem)) {
                // streaming enabled: check validity of the streamed input element
                DSQLMapElem fromElem = inputContext.getContextRootElem();
                checkStreaming(outputMapElem, fromElem, range);
            }
        }
    }

    /**
     * Checks that streaming requirements are met.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param inputMapElem the streamed input element
     * @param range the FROM source path range
     */
    protected void checkStreaming(DSQLMapElem outputMapElem, DSQLMapElem inputMapElem, Range range) {
        if (DsqlStreamingUtils.isValidStreamedInputElement(inputMapElem, dsqlMapApi)) {
            // streamed element is valid
            return;
        }

        // invalid streamed element: report a warning whose message depends on the kind of input element
        DSQLMapIdResolver idResolver = dsqlMapApi.getDsqlMapIdResolver();
        String warningMsg = null;
        // Message priority: not an input element of the map, then array of primitives, then the
        // general array-or-root case.
        if (!DSQLMapModelUtils.isInputElementOfMap(dsqlMapApi.getDsqlMap(), inputMapElem)) {
            warningMsg = Messages.getMessage("DsqlMapping.streamingIssue.notInputElem"); //$NON-NLS-1$
        } else if (DSQLMapModelUtils.isArrayOfPrimitive(inputMapElem, idResolver)) {
            warningMsg = Messages.getMessage("DsqlMapping.streamingIssue.arrayOfPrimitive"); //$NON-NLS-1$
        } else {
            warningMsg = Messages.getMessage("DsqlMapping.streamingIssue.arrayOrRoot"); //$NON-NLS-1$
        }
        DsqlMappingException mappingException = new DsqlMappingException(warningMsg);
        // Streaming problems are reported as warnings, not as errors.
        mappingException.setType(FragmentErrors.Type.WARNING);
        if (range != null) {
            mappingException.setRange(range);
        }
        listener.onMappingError(outputMapElem, mappingException);
    }

    /**
     * Check that a mapped input element is valid (not a reference and not deleted): call listener otherwise
     *
     * @param inputMapElem A mapped element
     * @param outputMapElem the mapped DSQLMapElem
     * @param range the source's range
     * @return <code>true</code> when input is valid, <code>false</code> otherwise
     */
    protected boolean checkMappedInputElem(DSQLMapElem inputMapElem, DSQLMapElem outputMapElem, Range range) {
        DsqlMappingException mappingException = null;
        // A reference is checked before deletion, so a deleted reference gets the reference
        // message.
        if (inputMapElem.getElemType() == DSQLMapElemType.REF) {
            mappingException = new DsqlMappingException(Messages.getMessage("DsqlMapping.cannotMapInputRefElement"));
        } else if (inputMapElem.isDeleted()) {
            mappingException = new DsqlMappingException(Messages.getMessage("DsqlMapping.cannotMapInputDeletedElement"));
        }

        // valid when no exception
        if (mappingException == null) {
            return true;
        }

        // handle exception
        // set range to be displayed
        if (range != null) {
            mappingException.setRange(range);
        }

        // call listener with error
        listener.onMappingError(outputMapElem, mappingException);
        return false;
    }

    /**
     * Updates input context for iteration.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param iterParam the iteration and its source
     * @param range the path's range
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void enterIterContext(DSQLMapElem outputMapElem, IterParam iterParam,
            Range range, InternalDsqlInputContextProvider inputCtxProvider) {
        try {
            // A failure to enter the iteration is reported, and the traversal continues with the
            // provider's context as it stands.
            inputCtxProvider.enterIterContext(outputMapElem, iterParam, range);
        } catch (DsqlMapContextException e) {
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            if (e.hasRange()) {
                mappingException.setRange(e.getRange());
            }

            listener.onMappingError(outputMapElem, mappingException);
        }
    }

    /**
     * Updates input context for join.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param joinNode the JOIN node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void enterJoinContext(DSQLMapElem outputMapElem, JoinNode joinNode, InternalDsqlInputContextProvider inputCtxProvider) {
        try {
            // As with iterations, a failed join entry is reported and the caller goes on resolving
            // the join's nodes.
            inputCtxProvider.enterJoinContext(outputMapElem, joinNode);
        } catch (DsqlMapContextException e) {
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            if (e.hasRange()) {
                mappingException.setRange(e.getRange());
            }

            listener.onMappingError(outputMapElem, mappingException);
        }
    }

    /**
     * Updates input context for group by.
     *
     * @param outputMapElem the mapped DSQLMapElem
     * @param groupByNode the GROUP BY node
     * @param inputCtxProvider the provider used to build the input context
     */
    protected void enterGroupByContext(DSQLMapElem outputMapElem, GroupByNode groupByNode,
            InternalDsqlInputContextProvider inputCtxProvider) {
        try {
            // A failed group-by entry is reported, and HAVING, LET and SET are still resolved
            // afterwards.
            inputCtxProvider.enterGroupByContext(outputMapElem, groupByNode);
        } catch (DsqlMapContextException e) {
            DsqlMappingException mappingException = new DsqlMappingException(e.getMessage(), e);
            if (e.hasRange()) {
                mappingException.setRange(e.getRange());
            }

            listener.onMappingError(outputMapElem, mappingException);
        }
    }

    /**
     * DSQL mapping generator listener API. Allows to get mapping findings during its traversal and to trigger action.
     */
    public interface DsqlMappingGeneratorListener {

        /**
         * Start the mapping generation for the provided map element.
         *
         * @param mapElem the mapped DSQL map element
         */
        void startGenerateMapping(DSQLMapElem mapElem);

        /**
         * Notify listener when a mapping error has been encountered.
         *
         * @param outputMapElem the mapped DSQLMapElem
         * @param mappingException the exception raised
         */
        void onMappingError(DSQLMapElem outputMapElem, DsqlMappingException mappingException);

        /**
         * Register a mapping found between an hpath (input) of an input DSQLMapElem to an output DSQLMapElem.
         *
         * @param inputMapElem the mapped input DSQLMapElem
         * @param path the mapped input hpath
         * @param range the mapped input range
         * @param outputMapElem the mapped DSQLMapElem
         */
        void registerMapping(DSQLMapElem inputMapElem, String path, Range range, DSQLMapElem outputMapElem);

        /**
         * End of mapping generation for the provided map element.
         *
         * @param mapElem the mapped DSQL map element
         */
        void finishGenerateMapping(DSQLMapElem mapElem);
    }

}
