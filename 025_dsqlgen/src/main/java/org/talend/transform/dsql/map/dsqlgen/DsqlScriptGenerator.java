/*
 * Turns a DSQL map model into a script by first building a tree of generation nodes and then
 * letting the root node write itself into a ScriptGenBuffer. generate clears the state, and
 * prepare marks each non-deleted element as a producer when it or a descendant has a valid
 * fragment. visitDSQLMapElem then walks from the output element and dispatches on element type.
 * Each visit method creates gen nodes, attaches them to the current node through
 * linkToCurrentGenNode, and brackets child visits with pushGenNode/popGenNode. The first element
 * visited becomes the root. Optional WITH definitions are written before the root generates, and
 * all of this state lives in instance fields shared across the calls.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapString;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

/**
 * The DSQL Script Generator. It transforms the DSQL transformation model into a DSQL script
 * depending on its configuration.
 * 
 */
public class DsqlScriptGenerator {
    /** The provider of additional information for the DSQL transformation model */
    private IDsqlMapInfoProvider _mapInfoProvider = null;

    /** The configuration for the generated script */
    private DsqlScriptGenConfig config = null;

    /** The DSQL root element to be generated at the end */
    private DsqlBaseGenNode _rootGenNode = null;

    /** Stack of opened elements */
    private Stack<DsqlBaseGenNode> _genNodeStack = new Stack<>();

    /** Current element */
    private DsqlBaseGenNode _currentGenNode = null;

    /** Producer flag of each DSQL map element */
    private Map<DSQLMapElem, Boolean> _producerNodes = new HashMap<>();

    /**
     * With no provider given, prepare builds a DefaultDsqlMapInfoProvider for the map passed to
     * the first generate call.
     */
    public DsqlScriptGenerator() {
        this(null, DsqlScriptGenConfig.getDefaultConfig());
    }

    /**
     * Same as the default constructor, but with the given configuration instead of the default
     * one.
     */
    public DsqlScriptGenerator(DsqlScriptGenConfig config) {
        this(null, config);
    }

    /**
     * Creates an instance for the given dsql map info provider with the provided configuration
     */
    public DsqlScriptGenerator(IDsqlMapInfoProvider mapInfoProvider, DsqlScriptGenConfig config) {
        // The provider may be null here. prepare only replaces a null provider, so a provider it
        // builds for one map stays in place for later generate calls unless setDsqlMapInfoProvider
        // is called.
        _mapInfoProvider = mapInfoProvider;
        this.config = config;
    }

    /**
     * Replaces the provider used by the next generate call, including one built earlier by
     * prepare.
     */
    public void setDsqlMapInfoProvider(IDsqlMapInfoProvider mapInfoProvider) {
        _mapInfoProvider = mapInfoProvider;
    }

    /**
     * Runs prepare, then the tree-building visit, then optional WITH definitions, then root
     * generation, giving each step one monitor unit. Returns null when no root node was created,
     * which happens if the monitor is canceled before the visit or the output element is deleted.
     * It also happens for a REF output element when references are not generated.
     */
    public GeneratedScript generate(DSQLMap dsqlMap, boolean withOffsets, ProgressMonitor monitor) {
        reset();
        // Three units cover prepare, visit and root generation. A fourth is added only when
        // parameterized expressions are enabled and at least one definition has content, matching
        // the extra step below.
        int totalTask = 3;
        if (config.isGenerateParameterizedExpressions() && hasDefinedParameterizedExpressions(dsqlMap)) {
            totalTask = 4;
        }
        monitor.beginTask(Messages.getMessage("DsqlMapModel.dsqlgen.generateDSQLScript"), totalTask);
        try {
            prepare(dsqlMap, monitor.newChild(1));

            visitDSQLMapElem(dsqlMap, dsqlMap.getOutputMapElem(), monitor.newChild(1));
            // The buffer is created only after the tree is built, so a generation error during the
            // visit leaves no partial output.
            ScriptGenBuffer buffer = new ScriptGenBuffer(config);

            if (_rootGenNode == null) {
                return null;
            }
            // The WITH definitions go into the buffer before the root node writes itself, so they
            // precede the main query in the script.
            if (config.isGenerateParameterizedExpressions() && hasDefinedParameterizedExpressions(dsqlMap)) {
                generateParameterizedExpressions(dsqlMap, buffer, monitor.newChild(1));
            }
            _rootGenNode.generate(buffer, monitor.newChild(1));
            return buffer.getFullScript(withOffsets);
        } finally {
            // Runs on success, on the null return and on any DsqlScriptGenException, so the
            // monitor is always closed.
            monitor.done();
        }
    }

    /**
     * True only if the map declares definitions and at least one reports content. Empty
     * definitions alone do not trigger the extra step.
     */
    protected boolean hasDefinedParameterizedExpressions(DSQLMap dsqlMap) {
        if (dsqlMap.hasParameterizedExprDefinitions()) {
            List<DSQLParamExprDefinition> paramExprDefs = dsqlMap.getParameterizedExprDefinitions();
            return paramExprDefs.stream().anyMatch(ped -> ped.hasContent());
        }
        return false;
    }

    protected void generateParameterizedExpressions(DSQLMap dsqlMap, ScriptGenBuffer buffer, ProgressMonitor monitor) {
        // The provider is non-null here because prepare ran earlier in generate. Only the names it
        // reports as valid are looked up in the map and written, in the order the provider returns
        // them.
        List<String> validParameterizedExpressions = _mapInfoProvider.getValidParameterizedExpressions();
        if (validParameterizedExpressions != null && !validParameterizedExpressions.isEmpty()) {
            List<DSQLParamExprDefinition> paramExprDefs = validParameterizedExpressions.stream()
                    .map(n -> dsqlMap.getParameterizedExprDefinition(n)).collect(Collectors.toList());
            // One work unit per definition, reported after each WITH clause is appended.
            monitor.beginTask(Messages.getMessage("DsqlMapModel.dsqlgen.generateParamExprs"), paramExprDefs.size());

            try {
                for (DSQLParamExprDefinition paramExprDef : paramExprDefs) {
                    generateParameterizedExpression(paramExprDef, buffer);
                    monitor.worked(1);
                }

            } finally {
                monitor.done();
            }
        }
    }

    /**
     * Writes one clause of the form "WITH name(params) =" followed by the content. For example,
     * name f with parameters "a, b" gives "WITH f(a, b) =". The forced new line ends the clause so
     * the next clause or the query starts on a fresh line.
     */
    protected void generateParameterizedExpression(DSQLParamExprDefinition paramExprDef, ScriptGenBuffer buffer) {
        buffer.append("WITH ");
        buffer.append(paramExprDef.getName());
        buffer.append("(");
        buffer.append(paramExprDef.getParametersAsString());
        buffer.append(") =");
        populateParamExprContent(buffer, paramExprDef.getContent());
        buffer.forceNewLine();
    }

    protected void populateParamExprContent(ScriptGenBuffer buffer, String content) {

        // CRLF is replaced before lone CR so a Windows line break becomes one newline rather than
        // two. String.split drops trailing empty strings, so "a\r\nb\n" yields ["a", "b"] and
        // trailing line breaks add no empty lines.
        String cleanedContent = content.replace("\r\n", "\n").replace("\r", "\n");
        String[] lines = cleanedContent.split("\n");
        // The content lines are bracketed by enterSubpart and exitSubpart so they are emitted as a
        // sub-part below the WITH header.
        buffer.enterSubpart(true);
        boolean first = true;
        for (String line : lines) {
            // New lines are inserted only between lines, so a single-line content adds no line
            // break of its own.
            if (!first) {
                buffer.newLine();
            }
            buffer.append(line);
            first = false;
        }
        buffer.exitSubpart(true);
    }

    /**
     * Clears the current partial result to be ready to generate a new script
     */
    public void reset() {
        // Clears every piece of per-run state, so one instance can generate several scripts in
        // turn. The provider and configuration are kept. This also rebalances the stack after an
        // exception interrupted a visit.
        _rootGenNode = null;
        _genNodeStack.clear();
        _currentGenNode = null;
        _producerNodes.clear();
    }

    /**
     * Prepares the generation and updates the map producer information, i.e. whether a map element
     * should be generated
     */
    private void prepare(DSQLMap dsqlMap, ProgressMonitor monitor) {
        // Creating the default provider here, before the producer pass, lets every later step rely
        // on a non-null provider.
        if (_mapInfoProvider == null) {
            _mapInfoProvider = new DefaultDsqlMapInfoProvider(dsqlMap);
        }
        prepare(dsqlMap.getOutputMapElem(), monitor);
    }

    /**
     * Performs a recursive visit of the DSQL map model from the given element to compute the map
     * producer information
     */
    private boolean prepare(DSQLMapElem mapElem, ProgressMonitor monitor) {
        // Returns true when this element has a valid fragment or any non-deleted descendant does.
        // Deleted elements get no entry in _producerNodes, so isProducer treats them as
        // non-producers. On cancellation the child loop stops, and the element is recorded with
        // what its visited children returned.
        boolean result = false;

        // don't visit deleted children
        if (!mapElem.isDeleted()) {

            // visit children recursively
            for (DSQLMapElem child : DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem)) {
                if (monitor.isCanceled()) {
                    // stop visit if canceled
                    break;
                }
                // after visiting child to avoid short circuit
                result = prepare(child, monitor) || result;
            }

            // check for fragment
            result = _mapInfoProvider.hasValidFragment(mapElem) || result;
            // The producer flag is recorded even when false, but every element not reached here
            // reads as false through isProducer anyway.
            _producerNodes.put(mapElem, result);
            return result;
        }
        return result;
    }

    /**
     * Elements with no recorded flag count as non-producers. Those are deleted elements or
     * elements not reached because the prepare pass was canceled.
     */
    private boolean isProducer(DSQLMapElem mapElem) {
        Boolean producer = _producerNodes.get(mapElem);

        return producer != null ? producer : false;
    }

    /**
     * Generate the equivalent DSQL scripts for the given element, appending it to the current
     * script buffer
     */
    private boolean visitDSQLMapElem(DSQLMap dsqlMap, DSQLMapElem mapElem, ProgressMonitor monitor) {
        // A cancellation returns false without creating nodes. If it happens before the first
        // element, the root stays null and generate returns null.
        if (monitor.isCanceled()) {
            return false;
        }

        // don't visit deleted children
        if (mapElem.isDeleted()) {
            return false;
        }

        // A valid fragment is passed on to the gen nodes. A fragment with a parse error aborts
        // generation, and an element with neither is visited with a null fragment.
        FragmentNode fragmentNode = null;
        if (_mapInfoProvider.hasValidFragment(mapElem)) { // If fragment is valid.
            fragmentNode = _mapInfoProvider.getFragmentNode(mapElem);
        } else if (_mapInfoProvider.hasFragmentError(mapElem)) {
            FragmentParserException fragmentError = _mapInfoProvider.getFragmentError(mapElem);
            throwFragmentError(mapElem, fragmentError);
        }
        // Element types that are not matched by a case, and REF when references are enabled, fall
        // through to visitPrimitive and become leaf nodes.
        switch (mapElem.getElemType()) {
        case RECORD:
            return visitRecord(dsqlMap, (DSQLMapRecord) mapElem, fragmentNode, monitor);
        case ARRAY:
            return visitArray(dsqlMap, (DSQLMapArray) mapElem, fragmentNode, monitor);
        case CHOICE:
            return visitChoice(dsqlMap, (DSQLMapChoice) mapElem, fragmentNode, monitor);
        case MAP:
            return visitMap(dsqlMap, (DSQLMapMap) mapElem, fragmentNode, monitor);
        case MAP_ENTRY:
            return visitMapEntry(dsqlMap, (DSQLMapMapEntry) mapElem, fragmentNode, monitor);
        case REF:
            // ref nodes are not generated, unless the configuration asks for their own fragment
            if (!config.isGenerateReferences()) {
                return false;
            }
            break;
        default:
        }

        return visitPrimitive(dsqlMap, mapElem, fragmentNode, monitor);
    }

    private void throwFragmentError(DSQLMapElem mapElem, FragmentParserException fragmentError) {
        // The message identifies the element through the provider's identifying path and keeps the
        // parser exception as the cause.
        String msg = Messages.getMessage("DsqlMapModel.dsqlgen.error", _mapInfoProvider.getIdentifyingPath(mapElem));

        throw new DsqlScriptGenException(msg, fragmentError);
    }

    private FragmentNode.Type getFragmentType(FragmentNode node) {
        return (node != null) ? node.getType() : null;
    }

    /**
     * When the record is the first element visited, it first creates the root. If the record has
     * parameterized WITH calls and its fragment is not a partial query, conditional partial query
     * or variables definition, the whole record becomes one leaf root and its fields are never
     * visited. Otherwise the root is a partial query node, and the record's own block is then
     * linked beneath it as the select content.
     */
    private boolean visitRecord(DSQLMap dsqlMap, DSQLMapRecord record, FragmentNode fragmentNode,
            ProgressMonitor monitor) {
        boolean produced = false;

        if (_rootGenNode == null) {
            checkRootGenNode(record);
            if (_mapInfoProvider.hasParameterizedWithCalls(record)
                    && _mapInfoProvider.getFragmentType(record) != FragmentNode.Type.PARTIAL_QUERY
                    && _mapInfoProvider.getFragmentType(record) != FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY
                    && _mapInfoProvider.getFragmentType(record) != FragmentNode.Type.VARIABLES_DEFINITION) {
                _rootGenNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, record, fragmentNode, config, true);
                _currentGenNode = _rootGenNode;
                return true;
            }

            _rootGenNode = new DsqlPartialQueryGenNode(_mapInfoProvider, dsqlMap, record, fragmentNode, config);
            _currentGenNode = _rootGenNode;
        }

        if (isProducer(record)) {

            // A block is built when the record has no parameterized WITH calls, or its fragment is
            // a partial conditional expression or variables definition. Otherwise the record is
            // emitted as a single leaf. These accepted types differ from the root check above.
            if (!_mapInfoProvider.hasParameterizedWithCalls(record)
                    || _mapInfoProvider.getFragmentType(record) == FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION
                    || _mapInfoProvider.getFragmentType(record) == FragmentNode.Type.VARIABLES_DEFINITION) {
                DsqlBlockGenNode blockGenNode = new DsqlBlockGenNode(_mapInfoProvider, dsqlMap, record, fragmentNode,
                        config);
                linkToCurrentGenNode(blockGenNode);
                pushGenNode(blockGenNode);
                // Each field goes through visitField, because a block node only accepts assign
                // nodes. The visit is placed before the OR so every field is visited even after
                // one has produced.
                for (DSQLMapElem field : record.getFieldsWithUnrolledSplits()) {
                    produced = visitField(dsqlMap, field, monitor) || produced;
                }
                popGenNode();
            } else {
                DsqlLeafGenNode leafGenNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, record, fragmentNode,
                        config);
                linkToCurrentGenNode(leafGenNode);
                produced = true;
            }
        }

        return produced;
    }

    /**
     * Wraps each producer field in an assign node named after the field and makes it current. The
     * node built for the field's value then becomes the assign content. The assign node is linked
     * before the visit, so it stays in the tree even when the visit produces nothing, for example
     * for a REF that is not generated.
     */
    private boolean visitField(DSQLMap dsqlMap, DSQLMapElem field, ProgressMonitor monitor) {
        boolean produced = false;
        if (isProducer(field)) {
            DsqlAssignGenNode assignGenNode = new DsqlAssignGenNode(_mapInfoProvider, dsqlMap, field, field.getName(),
                    config);
            linkToCurrentGenNode(assignGenNode);
            pushGenNode(assignGenNode);
            produced = visitDSQLMapElem(dsqlMap, field, monitor);
            popGenNode();
        }
        return produced;
    }

    /**
     * As root, an array of primitive items becomes a single leaf root and returns at once without
     * becoming current. Its fragment, if any, must be a full query or full expression. An array of
     * non-primitive items becomes a partial query root whose fragment must be a partial query
     * type. The item element is given to checkFragmentType only for the error path. Such an array,
     * when a producer, then links a second node of its own beneath that root.
     */
    private boolean visitArray(DSQLMap dsqlMap, DSQLMapArray array, FragmentNode fragmentNode, ProgressMonitor monitor) {
        boolean produced = false;
        DSQLMapElem arrayItem = array.getItem();

        if (_rootGenNode == null) {
            checkRootGenNode(array);
            if (DSQLMapModelUtils.isPrimitive(arrayItem, dsqlMap)) {
                checkFragmentType(fragmentNode, arrayItem, FragmentNode.Type.FULL_QUERY,
                        FragmentNode.Type.FULL_EXPRESSION);
                _rootGenNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, array, fragmentNode, config);
                return true;
            } else {
                checkFragmentType(fragmentNode, arrayItem, FragmentNode.Type.PARTIAL_QUERY,
                        FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY);
                _rootGenNode = new DsqlPartialQueryGenNode(_mapInfoProvider, dsqlMap, array, fragmentNode, config);
                _currentGenNode = _rootGenNode;
            }
        }

        if (isProducer(array)) {
            if (DSQLMapModelUtils.isPrimitive(arrayItem, dsqlMap)) {
                // for primitive items, simply create a leaf gen node corresponding to the array
                DsqlLeafGenNode leafGenNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, array, fragmentNode,
                        config);
                linkToCurrentGenNode(leafGenNode);
                produced = true;
            } else {
                // An array can be a producer only because its items have fragments. Non-primitive
                // arrays still need their own query fragment, so that case is rejected here.
                if (!_mapInfoProvider.hasValidFragment(array)) {
                    throw new DsqlScriptGenException(
                            Messages.getMessage("DsqlMapModel.dsqlgen.arrayQueryMissing", array.getName()));
                }

                // Same leaf-versus-partial-query rule as for records: parameterized WITH calls
                // with a fragment other than partial query, conditional partial query or variables
                // definition produce a single leaf with no item visit.
                if (_mapInfoProvider.hasParameterizedWithCalls(array)
                        && _mapInfoProvider.getFragmentType(array) != FragmentNode.Type.PARTIAL_QUERY
                        && _mapInfoProvider.getFragmentType(array) != FragmentNode.Type.CONDITIONAL_PARTIAL_QUERY
                        && _mapInfoProvider.getFragmentType(array) != FragmentNode.Type.VARIABLES_DEFINITION) {
                    DsqlLeafGenNode leafGenNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, array, fragmentNode,
                            config);
                    linkToCurrentGenNode(leafGenNode);
                    produced = true;
                } else {
                    // the fragment is a partial query, need to produce the query part first
                    DsqlPartialQueryGenNode partialQueryGenNode = new DsqlPartialQueryGenNode(_mapInfoProvider, dsqlMap,
                            array, fragmentNode, config);

                    linkToCurrentGenNode(partialQueryGenNode);
                    pushGenNode(partialQueryGenNode);
                    // visit items with the partial query gen node as current gen node, so that
                    // they link themselves to it
                    produced = visitArrayItems(dsqlMap, array, monitor);
                    popGenNode();
                }
            }
        }

        return produced;
    }

    /**
     * Items are grouped under a union node when more than one of them produces or any producing
     * item is unrolled. Otherwise the single producing item is visited directly under the array's
     * partial query node.
     */
    private boolean visitArrayItems(DSQLMap dsqlMap, DSQLMapArray array, ProgressMonitor monitor) {
        boolean produced = false;

        if (isArrayItemWithUnion(array)) {
            DsqlNestedArrayUnionGenNode unionGenNode = new DsqlNestedArrayUnionGenNode(_mapInfoProvider, dsqlMap, array,
                    config);
            linkToCurrentGenNode(unionGenNode);

            pushGenNode(unionGenNode);

            List<DSQLMapElem> itemsWithUnrolledSplits = array.getItemsWithUnrolledSplits();

            for (DSQLMapElem item : itemsWithUnrolledSplits) {
                // don't visit items that are not producer
                if (isProducer(item)) {
                    produced = visitDSQLMapElem(dsqlMap, item, monitor) || produced;
                }
            }
            popGenNode();
        } else {
            DSQLMapElem arrayItem = getProducerArrayItem(array);
            produced = visitDSQLMapElem(dsqlMap, arrayItem, monitor);
        }
        return produced;
    }

    private boolean isArrayItemWithUnion(DSQLMapArray array) {
        List<DSQLMapElem> itemsWithUnrolledSplits = array.getItemsWithUnrolledSplits();

        // Example: for items [A producer, B not, C producer], the counter reaches 2 at C and the
        // result is true. A single producing item that is not unrolled gives false.
        int counter = 0;
        for (DSQLMapElem item : itemsWithUnrolledSplits) {
            if (isProducer(item)) {
                if (item.isUnrolled()) {
                    return true;
                }
                counter++;

                if (counter > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first producing item in unrolled order and falls back to the declared item when
     * none produces.
     */
    private DSQLMapElem getProducerArrayItem(DSQLMapArray array) {
        List<DSQLMapElem> itemsWithUnrolledSplits = array.getItemsWithUnrolledSplits();
        for (DSQLMapElem item : itemsWithUnrolledSplits) {
            if (isProducer(item)) {
                return item;
            }
        }
        return array.getItem();
    }

    /**
     * The root map gets a map node flagged as root, and its entries are visited with that node
     * current. A nested map is handled only when it is a producer, getting its own map node pushed
     * for its entries.
     */
    private boolean visitMap(DSQLMap dsqlMap, DSQLMapMap map, FragmentNode fragmentNode, ProgressMonitor monitor) {
        boolean produced = false;

        if (_rootGenNode == null) {
            checkRootGenNode(map);
            _rootGenNode = new DsqlMapGenNode(_mapInfoProvider, dsqlMap, map, fragmentNode, config);
            ((DsqlMapGenNode) _rootGenNode).setRoot(true);
            _currentGenNode = _rootGenNode;
            produced = visitMapEntries(dsqlMap, map, monitor);
        } else if (isProducer(map)) {
            DsqlMapGenNode mapGenNode = new DsqlMapGenNode(_mapInfoProvider, dsqlMap, map, fragmentNode, config);
            linkToCurrentGenNode(mapGenNode);
            pushGenNode(mapGenNode);
            produced = visitMapEntries(dsqlMap, map, monitor);
            popGenNode();

        }
        return produced;
    }

    /**
     * Only producer entries are visited. A map where none of them produced anything fails with the
     * missing entry, key or value message, and this applies to the root map as well.
     */
    private boolean visitMapEntries(DSQLMap dsqlMap, DSQLMapMap map, ProgressMonitor monitor) {
        boolean produced = false;

        List<DSQLMapElem> entriesWithUnrolledSplits = map.getEntriesWithUnrolledSplits();

        for (DSQLMapElem entries : entriesWithUnrolledSplits) {
            // don't visit ignored entries
            if (isProducer(entries)) {
                produced = visitDSQLMapElem(dsqlMap, entries, monitor) || produced;
            }
        }

        if (!produced) {

            // throw exception if no entry was produced
            throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.missingMapEntryOrKeyOrValue",
                    DSQLMapModelUtils.getIdentifyingPath(map)));
        }

        return produced;
    }

    /**
     * Each producing entry becomes a block node holding two assign nodes, key first and then
     * value, both made through visitField. An entry where the key or the value is not a producer
     * fails generation.
     */
    private boolean visitMapEntry(DSQLMap dsqlMap, DSQLMapMapEntry mapEntry, FragmentNode fragmentNode,
            ProgressMonitor monitor) {
        boolean produced = false;

        if (isProducer(mapEntry)) {

            DsqlBlockGenNode blockGenNode = new DsqlBlockGenNode(_mapInfoProvider, dsqlMap, mapEntry, fragmentNode,
                    config);
            linkToCurrentGenNode(blockGenNode);

            pushGenNode(blockGenNode);

            DSQLMapString key = mapEntry.getKey();
            DSQLMapElem value = mapEntry.getValue();

            if (isProducer(key) && isProducer(value)) {
                // visit key
                produced = visitField(dsqlMap, key, monitor);

                // visit value
                produced = visitField(dsqlMap, value, monitor) || produced;
            } else {
                throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.missingMapEntryOrKeyOrValue",
                        DSQLMapModelUtils.getIdentifyingPath(mapEntry)));
            }

            popGenNode();
        }

        return produced;
    }

    /**
     * As root, a choice is wrapped in a partial query root, and its choice node becomes that
     * root's select content. Every producing alternative is then visited with the choice node
     * current, which adds one alternative node per produced element.
     */
    private boolean visitChoice(DSQLMap dsqlMap, DSQLMapChoice choice, FragmentNode fragmentNode,
            ProgressMonitor monitor) {
        boolean produced = false;
        if (_rootGenNode == null) {
            checkRootGenNode(choice);
            _rootGenNode = new DsqlPartialQueryGenNode(_mapInfoProvider, dsqlMap, choice, fragmentNode, config);
            _currentGenNode = _rootGenNode;
        }

        if (isProducer(choice)) {
            DsqlChoiceGenNode choiceGenNode = new DsqlChoiceGenNode(_mapInfoProvider, dsqlMap, choice, fragmentNode,
                    config);
            linkToCurrentGenNode(choiceGenNode);

            pushGenNode(choiceGenNode);

            List<DSQLMapElem> alternatives = choice.getAlternativesWithUnrolledSplits();

            for (DSQLMapElem alternative : alternatives) {
                if (isProducer(alternative)) {
                    produced = visitDSQLMapElem(dsqlMap, alternative, monitor) || produced;
                }
            }

            popGenNode();
        }
        return produced;
    }

    /**
     * A root primitive becomes the sole leaf root, built with the extra true flag, and is always
     * reported as produced. Below the root, a producer is checked for a full expression, full
     * query or variables definition fragment, unless DSQLMapModelUtils.isAlternative is true for
     * it. A null fragment passes the check.
     */
    private boolean visitPrimitive(DSQLMap dsqlMap, DSQLMapElem mapElem, FragmentNode fragmentNode,
            ProgressMonitor monitor) {
        boolean produced = false;
        if (_rootGenNode == null) {
            // rule "root must be producer"
            checkRootGenNode(mapElem);
            _currentGenNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, mapElem, fragmentNode, config, true);
            _rootGenNode = _currentGenNode;
            return true;
        }
        if (isProducer(mapElem)) {

            if (!DSQLMapModelUtils.isAlternative(mapElem)) {
                checkFragmentType(fragmentNode, mapElem, FragmentNode.Type.FULL_EXPRESSION,
                        FragmentNode.Type.FULL_QUERY, FragmentNode.Type.VARIABLES_DEFINITION);
            }

            DsqlLeafGenNode genNode = new DsqlLeafGenNode(_mapInfoProvider, dsqlMap, mapElem, fragmentNode, config);
            linkToCurrentGenNode(genNode);
            produced = true;
        }
        return produced;
    }

    /**
     * Attaches a new node according to the kind of current node. Partial query and assign nodes
     * take one content node through a setter. Blocks accept only assign nodes. Map nodes accept
     * only partial query, block or leaf nodes. Choice and union nodes add any node. Any other
     * current node, including null, raises an error naming both nodes.
     */
    private void linkToCurrentGenNode(DsqlBaseGenNode genNode) {
        if (_currentGenNode instanceof DsqlPartialQueryGenNode) {
            ((DsqlPartialQueryGenNode) _currentGenNode).setSelectContentGenNode(genNode);
        } else if (_currentGenNode instanceof DsqlAssignGenNode) {
            ((DsqlAssignGenNode) _currentGenNode).setAssignContentGenNode(genNode);
        } else if (_currentGenNode instanceof DsqlBlockGenNode) {
            if (!(genNode instanceof DsqlAssignGenNode)) {
                throw new DsqlScriptGenException();
            }

            ((DsqlBlockGenNode) _currentGenNode).addAssignGenNode((DsqlAssignGenNode) genNode);
        } else if (_currentGenNode instanceof DsqlChoiceGenNode) {
            ((DsqlChoiceGenNode) _currentGenNode).addAlternativeGenNode(genNode);
        } else if (_currentGenNode instanceof DsqlMapGenNode) {
            if (!(genNode instanceof DsqlPartialQueryGenNode) && !(genNode instanceof DsqlBlockGenNode)
                    && !(genNode instanceof DsqlLeafGenNode)) {
                throw new DsqlScriptGenException();
            }
            ((DsqlMapGenNode) _currentGenNode).addEntriesGenNode(genNode);
        } else if ((_currentGenNode instanceof DsqlNestedArrayUnionGenNode)) {
            ((DsqlNestedArrayUnionGenNode) _currentGenNode).addItemGenNode(genNode);
        } else {
            throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.cannotLinkGenNode",
                    genNode.getClass(), _currentGenNode));
        }
    }

    /**
     * The root must be a producer. A root element with no valid fragment anywhere in its subtree
     * is rejected with the root query missing message.
     */
    private void checkRootGenNode(DSQLMapElem mapElem) {
        if (!isProducer(mapElem)) {
            throw new DsqlScriptGenException(
                    Messages.getMessage("DsqlMapModel.dsqlgen.rootQueryMissing", mapElem.getName()));
        }
    }

    /**
     * A null fragment is always accepted. Otherwise the fragment's type must equal one of the
     * accepted enum constants, or generation fails with the type and the element's identifying
     * path.
     */
    private void checkFragmentType(FragmentNode fragmentNode, DSQLMapElem mapElem,
            FragmentNode.Type... acceptedTypes) {

        if (fragmentNode == null) { // no fragments specified
            return;
        }

        FragmentNode.Type fragmentType = getFragmentType(fragmentNode);
        for (FragmentNode.Type acceptedType : acceptedTypes) {
            if (acceptedType == fragmentType) {
                return;
            }
        }

        throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedFragmentType",
                fragmentType, _mapInfoProvider.getIdentifyingPath(mapElem)));
    }

    /**
     * Saves the previous current node so the matching popGenNode restores it once the children are
     * visited. Each visit method pairs these calls within its own body.
     */
    private void pushGenNode(DsqlBaseGenNode genNode) {
        _genNodeStack.push(_currentGenNode);
        _currentGenNode = genNode;
    }

    private void popGenNode() {
        // Restores the node that was current before the matching push, so later siblings link to
        // the right parent.
        _currentGenNode = _genNodeStack.pop();
    }

}
