/*
 * Builds a FlatteningMap from a flattened schema model. The map pairs an input element tree, an
 * output element tree and a list of input namespaces. The input tree is either a bare sequence
 * named after the input root or a recursive copy of the tree exposed by an InputMapElemProvider.
 * The output tree mirrors the model: a root sequence, one anchor per output for multi-output
 * models, and one row sequence of column primitives. Loop and value expressions are generated as
 * strings that combine input paths, output paths and placeholder slots. Configure through the
 * setters before calling build, since every generated expression reads the fields at build time.
 */
package org.talend.transform.flattener.map.builder;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.map.FlatteningMap;
import org.talend.transform.flattener.map.builder.api.Expression;
import org.talend.transform.flattener.map.builder.api.IOExpr;
import org.talend.transform.flattener.map.builder.api.LoopExpr;
import org.talend.transform.flattener.map.builder.api.Map;
import org.talend.transform.flattener.map.builder.api.MapElem;
import org.talend.transform.flattener.map.builder.api.Namespace;
import org.talend.transform.flattener.map.builder.api.Primitive;
import org.talend.transform.flattener.map.builder.api.Sequence;
import org.talend.transform.flattener.map.builder.api.ValueExpr;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.MaxOccursContext;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.runtime.common.CommonTypes;

/**
 * Holds its configuration in plain mutable fields, so a setter called after build has no effect on
 * a map already produced.
 */
public class FlatteningMapBuilder {

    private static final String CSV_REP = "CSV"; //$NON-NLS-1$
    /**
     * Namespace URI that addDummyNamespace puts at the front of the list, with a null prefix.
     */
    private static final String DUMMY_NS = "___osdtDummy___"; //$NON-NLS-1$
    private static final String SEP = "/"; //$NON-NLS-1$
    private static final String EMPTY = ""; //$NON-NLS-1$

    /**
     * Prefix for input paths in generated expressions, as in "in$/root".
     */
    private static final String IN = "in$"; //$NON-NLS-1$
    /**
     * Prefix for output paths, used only inside LoopIndex references.
     */
    private static final String OUT = "out$"; //$NON-NLS-1$

    /**
     * Placeholder slots written verbatim into every SimpleLoop expression, in the order filter,
     * sort keys, contexts.
     */
    private static final String FILTER = "{Filter}"; //$NON-NLS-1$
    private static final String SORT_KEYS = "{Sort Keys}"; //$NON-NLS-1$
    private static final String CONTEXTS = "{Contexts}"; //$NON-NLS-1$

    private FlatteningMapBuilderPolicy builderPolicy;

    private String mapName;

    private String inputStructurePath;
    private String inputRootName;
    private InputMapElemProvider inputMapElemProvider;

    private String outputStructurePath;
    /**
     * Representation name written into the WriteURL expression of each output anchor; only
     * multi-output models produce anchors.
     */
    private String outputRepName = CSV_REP;

    /**
     * Insertion order is kept and passed unchanged to the map.
     */
    private List<NamespaceItem> inputNamespaces = new ArrayList<>();

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setBuilderPolicy(FlatteningMapBuilderPolicy builderPolicy) {
        this.builderPolicy = builderPolicy;
    }

    public void setInputMapElemProvider(InputMapElemProvider inputMapElemProvider) {
        this.inputMapElemProvider = inputMapElemProvider;
    }

    public void setInputRootName(String inputRootName) {
        this.inputRootName = inputRootName;
    }

    public void setInputStructurePath(String inputStructurePath) {
        this.inputStructurePath = inputStructurePath;
    }

    /**
     * Falls back to an empty string so the map builder never receives a null structure path.
     */
    protected String getInputStructurePath() {
        return inputStructurePath == null ? EMPTY : inputStructurePath;
    }

    public void setOutputStructurePath(String outputStructurePath) {
        this.outputStructurePath = outputStructurePath;
    }

    protected String getOutputStructurePath() {
        return outputStructurePath == null ? EMPTY : outputStructurePath;
    }

    public void setOutputRepName(String outputRepName) {
        this.outputRepName = outputRepName;
    }

    public void addInputNamespace(String namespaceUri, String namespacePrefix) {
        inputNamespaces.add(new NamespaceItem(namespaceUri, namespacePrefix));
    }

    /**
     * Inserts at index 0, shifting every namespace already added one place down; each call adds
     * another entry.
     */
    public void addDummyNamespace() {
        inputNamespaces.add(0, new NamespaceItem(DUMMY_NS, null));
    }

    /**
     * Builds the input tree, the output tree and the namespaces, then checks for cancellation and
     * assembles the Map only if the monitor was not cancelled. A cancelled build returns null even
     * though both element trees were already built. monitor.done runs in the finally block, on
     * success, on cancellation and on exception.
     */
    public FlatteningMap build(FlattenedModel flatModel, ProgressMonitor monitor) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.map.builder.buildFlatteningMap"), getTotalWork(flatModel)); //$NON-NLS-1$
        FlatteningMap flatteningMap = null;
        try {
            // Without a provider the input side is only an empty sequence named inputRootName,
            // with no children.
            MapElem inputMapElem = inputMapElemProvider == null
                    ? buildInputMapElem() : buildInputMapElem(inputMapElemProvider);
            MapElem outputMapElem = buildOutputMapElem(flatModel, monitor);
            List<Namespace> inputNsList = buildInputNamespaces();
            if (!monitor.isCanceled()) {
                Map.Builder mapBuilder = new Map.Builder()
                        .name(mapName)
                        .inStruct(getInputStructurePath())
                        .outStruct(getOutputStructurePath())
                        .inputMapElem(inputMapElem)
                        .outputMapElem(outputMapElem);
                for (Namespace ns : inputNsList) {
                    mapBuilder = mapBuilder.inputNsList(ns);
                }
                Map map = mapBuilder.build();
                flatteningMap = new FlatteningMap(map);
                flatteningMap.setName(mapName);
                return flatteningMap;
            }
        } finally {
            monitor.done();
        }
        // Reached only after cancellation, so flatteningMap is still null here.
        return flatteningMap;
    }

    /**
     * Work units match how the output side reports progress: one per column for a single model,
     * and one per output for a multi model, where each output gets a child monitor worth 1. Any
     * other model type is rejected, and a null model fails with a NullPointerException on
     * getClass.
     */
    protected int getTotalWork(FlattenedModel flatModel) {
        if (flatModel instanceof FlattenedSchemaModel) {
            return ((FlattenedSchemaModel) flatModel).getSize();
        } else if (flatModel instanceof MultiFlattenedSchemaModel) {
            return ((MultiFlattenedSchemaModel) flatModel).getNumberOfOutputs();
        }
        throw new IllegalArgumentException(
                Messages.getMessage("AvroFlattener.map.builder.unknownFlattenedModel", flatModel.getClass())); //$NON-NLS-1$
    }

    protected List<Namespace> buildInputNamespaces() {
        List<Namespace> namespaces = new ArrayList<>();
        for (NamespaceItem nsItem : inputNamespaces) {
            namespaces.add(new Namespace(nsItem.getUri(), nsItem.getPrefix()));
        }
        return namespaces;
    }

    protected MapElem buildInputMapElem() {
        return new Sequence.Builder()
                .name(inputRootName)
                .build();
    }

    protected MapElem buildInputMapElem(InputMapElemProvider provider) {
        Object root = provider.getRoot();
        return buildInputMapElem(provider, root);
    }

    /**
     * Recursive: a node with children becomes a Sequence whose children are converted the same
     * way, and a leaf becomes a Primitive, so the result has the shape of the provider's tree.
     */
    protected MapElem buildInputMapElem(InputMapElemProvider provider, Object elem) {
        if (provider.hasChildren(elem)) {
            return buildSequenceInputMapElem(provider, elem);
        }
        return buildPrimitiveInputMapElem(provider, elem);
    }

    /**
     * Sequences take a group type but no description or data type; primitives below take the
     * opposite.
     */
    protected MapElem buildSequenceInputMapElem(InputMapElemProvider provider, Object elem) {
        Sequence.Builder builder = new Sequence.Builder()
                .name(provider.getLocalName(elem))
                .occurMinTimes(provider.getOccurMinTimes(elem))
                .occurMaxTimes(provider.getOccurMaxTimes(elem))
                .minSize(provider.getMinSize(elem))
                .maxSize(provider.getMaxSize(elem))
                .groupType(provider.getGroupType(elem))
                .usedCount(provider.getUsedCount(elem))
                .namespaceIndex(provider.getNamespaceIndex(elem));
        Object[] children = provider.getChildren(elem);
        for (int i = 0; i < children.length; i++) {
            builder.addChild(buildInputMapElem(provider, children[i]));
        }
        return builder.build();
    }

    protected MapElem buildPrimitiveInputMapElem(InputMapElemProvider provider, Object elem) {
        Primitive.Builder builder = new Primitive.Builder()
                .name(provider.getLocalName(elem))
                .description(provider.getDescription(elem))
                .occurMinTimes(provider.getOccurMinTimes(elem))
                .occurMaxTimes(provider.getOccurMaxTimes(elem))
                .minSize(provider.getMinSize(elem))
                .maxSize(provider.getMaxSize(elem))
                .dataType(provider.getDataType(elem))
                .usedCount(provider.getUsedCount(elem))
                .namespaceIndex(provider.getNamespaceIndex(elem));
        return builder.build();
    }

    protected MapElem buildOutputMapElem(FlattenedModel flatModel, ProgressMonitor monitor) {
        if (flatModel instanceof FlattenedSchemaModel) {
            return buildOutputMapElem((FlattenedSchemaModel) flatModel, monitor);
        } else if (flatModel instanceof MultiFlattenedSchemaModel) {
            return buildOutputMapElem((MultiFlattenedSchemaModel) flatModel, monitor);
        }
        throw new IllegalArgumentException(
                Messages.getMessage("AvroFlattener.map.builder.unknownFlattenedModel", flatModel.getClass())); //$NON-NLS-1$
    }

    /**
     * Single model: a root sequence carrying the root loop, with the single row sequence as its
     * only child.
     */
    protected MapElem buildOutputMapElem(FlattenedSchemaModel fsm, ProgressMonitor monitor) {
        OutputRowContext outputRowCtx = new OutputRowContext(fsm);
        return new Sequence.Builder()
                .name(fsm.getRootName())
                .addExpression(rootLoopExpr())
                .addChild(buildOutputRowMapElem(outputRowCtx, monitor))
                .build();
    }

    /**
     * One anchor child per output, in output index order, each reporting into its own child
     * monitor.
     */
    protected MapElem buildOutputMapElem(MultiFlattenedSchemaModel multiFsm, ProgressMonitor monitor) {
        Sequence.Builder builder = new Sequence.Builder()
                .name(multiFsm.getRootName())
                .addExpression(rootLoopExpr());
        for (int i = 0; i < multiFsm.getNumberOfOutputs(); i++) {
            MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput = multiFsm.getFlattenedOutput(i);
            builder.addChild(buildOutputAnchor(multiFsm, flattenedOutput, monitor.newChild(1)));
        }
        return builder.build();
    }

    /**
     * The child monitor is sized by the output's column count and closed in the finally block. If
     * building the row throws, the exception propagates before outputBuilder is dereferenced.
     */
    protected MapElem buildOutputAnchor(MultiFlattenedSchemaModel multiFsm,
            MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput, ProgressMonitor monitor) {
        String outputName = flattenedOutput.getName();
        FlattenedSchemaModel fsm = flattenedOutput.getFsm();
        monitor.beginTask(Messages.getMessage("AvroFlattener.map.builder.buildOutput", outputName), fsm.getSize()); //$NON-NLS-1$
        Sequence.Builder outputBuilder = null;
        try {
            OutputRowContext outputRowCtx = new OutputRowContext(multiFsm, flattenedOutput, fsm);
            outputBuilder = new Sequence.Builder()
                    .name(outputName)
                    .inheritsFrom(flattenedOutput.getInheritsFrom())
                    .addExpression(writeUrlExpr())
                    .addChild(buildOutputRowMapElem(outputRowCtx, monitor));
        }
        finally {
            monitor.done();
        }
        return outputBuilder.build();
    }

    protected Expression writeUrlExpr() {
        return new IOExpr(genWriteUrlExpr());
    }

    /**
     * With the default representation this yields WriteURL([repName="CSV"],{URL}).
     */
    protected String genWriteUrlExpr() {
        StringBuilder buf = new StringBuilder();
        buf.append("WriteURL(["); //$NON-NLS-1$
        buf.append("repName=\""); //$NON-NLS-1$
        buf.append(outputRepName);
        buf.append("\"]"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{URL}"); //$NON-NLS-1$
        buf.append(")"); //$NON-NLS-1$
        return buf.toString();
    }

    protected Expression rootLoopExpr() {
        return new LoopExpr(genRootLoopExpr());
    }

    /**
     * For inputRootName "root" this yields SimpleLoop(in$/root,{Filter},{Sort Keys},{Contexts}).
     * An unset root name is appended as the text "null".
     */
    protected String genRootLoopExpr() {
        StringBuilder buf = new StringBuilder();
        buf.append("SimpleLoop("); //$NON-NLS-1$
        buf.append(IN);
        buf.append(SEP);
        buf.append(inputRootName);
        buf.append(","); //$NON-NLS-1$
        buf.append(FILTER);
        buf.append(","); //$NON-NLS-1$
        buf.append(SORT_KEYS);
        buf.append(","); //$NON-NLS-1$
        buf.append(CONTEXTS);
        buf.append(")"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * occurMaxTimes of -1 leaves the row unbounded, so it repeats once per iteration of its row
     * loop.
     */
    protected MapElem buildOutputRowMapElem(OutputRowContext outputRowCtx, ProgressMonitor monitor) {
        Sequence.Builder columnBuilder = new Sequence.Builder()
                .name(outputRowCtx.getRowName())
                .occurMaxTimes(-1)
                .addExpression(rowLoopExpr(outputRowCtx.getPivot()));
        populateColumns(columnBuilder, outputRowCtx, monitor);
        return columnBuilder.build();
    }

    protected boolean canLoopOnPivot(REMNode pivot) {
        if (pivot != null) {
            return hasRepeatableNodes(pivot);
        }
        return false;
    }

    /**
     * A null pivot, or a pivot with no repeatable node in its ancestry, gets a FixedLoop of 1,
     * which produces exactly one row.
     */
    protected Expression rowLoopExpr(REMNode pivot) {
        if (canLoopOnPivot(pivot)) {
            return new LoopExpr(genRowLoopExpr(pivot));
        }
        return new LoopExpr(genFixedLoopExpr(1));
    }

    /**
     * For count 1 this yields FixedLoop([count="1"],{Number of Times}).
     */
    protected String genFixedLoopExpr(int count) {
        StringBuilder buf = new StringBuilder();
        buf.append("FixedLoop(["); //$NON-NLS-1$
        buf.append("count=\""); //$NON-NLS-1$
        buf.append(count);
        buf.append("\"]"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Number of Times}"); //$NON-NLS-1$
        buf.append(")"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * Only called when canLoopOnPivot holds, so the node list has at least one entry.
     */
    protected String genRowLoopExpr(REMNode pivot) {
        StringBuilder buf = new StringBuilder();
        List<REMNode> pivotNodes = getPivotNodes(pivot);
        populateRowLoopExpr(buf, pivotNodes, 0);
        return buf.toString();
    }

    /**
     * Each level after the first is wrapped in NestedContext and recursed into the contexts slot
     * of its parent loop. For nodes A (original path "/r/a") and B (relative path "/b"), the
     * result is SimpleLoop(in$/r/a,{Filter},{Sort
     * Keys},NestedContext(SimpleLoop(in$/r/a/b,{Filter},{Sort Keys},{Contexts}))). The two
     * conditional closing parentheses balance the NestedContext and SimpleLoop opened at that
     * level.
     */
    protected void populateRowLoopExpr(StringBuilder buf, List<REMNode> pivotNodes, int index) {
        if (index > 0 ) {
            buf.append("NestedContext("); //$NON-NLS-1$
        }
        buf.append("SimpleLoop("); //$NON-NLS-1$
        buf.append(IN);
        buf.append(getOriginalPath(pivotNodes, index));
        buf.append(","); //$NON-NLS-1$
        buf.append(FILTER);
        buf.append(","); //$NON-NLS-1$
        buf.append(SORT_KEYS);
        buf.append(","); //$NON-NLS-1$
        if (index < pivotNodes.size() - 1) {
            populateRowLoopExpr(buf, pivotNodes, index + 1);
        } else {
            buf.append(CONTEXTS);
        }
        buf.append(")"); //$NON-NLS-1$
        if (index > 0) {
            buf.append(")"); //$NON-NLS-1$
        }
    }

    /**
     * Rebuilds the absolute path of node index by starting from the first node's original path and
     * appending each following node's path relative to its predecessor. Each predecessor is cast
     * to FlattenNode, so a predecessor of another REMNode type fails with ClassCastException.
     */
    protected String getOriginalPath(List<REMNode> pivotNodes, int index) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i <= index; i++) {
            REMNode node = pivotNodes.get(i);
            if (i == 0) {
                buf.append(node.getOriginalPath());
            } else {
                buf.append(node.getRelativeOriginalPath((FlattenNode) pivotNodes.get(i - 1)));
            }
        }
        return buf.toString();
    }

    /**
     * The pivot itself is checked first, then each parent up to the top.
     */
    protected boolean hasRepeatableNodes(REMNode pivot) {
        REMNode node = pivot;
        while (node != null) {
            if (node.isRepeatableElement()) {
                return true;
            }
            node = node.getParentREMNode();
        }
        return false;
    }

    /**
     * Inserting at index 0 while walking upward leaves the list ordered from the outermost
     * repeatable node down to the pivot. Non-repeatable ancestors are skipped.
     */
    protected List<REMNode> getPivotNodes(REMNode pivot) {
        List<REMNode> nodes = new ArrayList<>();
        REMNode node = pivot;
        while (node != null) {
            if (node.isRepeatableElement()) {
                nodes.add(0, node);
            }
            node = node.getParentREMNode();
        }
        return nodes;
    }

    /**
     * Stops early when cancelled, leaving a row with only the columns added so far. Progress
     * advances by 1 per column. The subtask label uses the zero-based index and is refreshed at
     * indexes 0, 10, 20 and so on, for example "10/25 (name)".
     */
    protected void populateColumns(Sequence.Builder columnBuilder, OutputRowContext outputRowCtx, ProgressMonitor monitor) {
        int size = outputRowCtx.getNbrOfColumns();
        for (int i = 0; i < size && !monitor.isCanceled(); i++) {
            Column column = outputRowCtx.getColumn(i);
            columnBuilder.addChild(buildColumn(column, outputRowCtx));
            monitor.worked(1);
            if (i % 10 == 0) {
                monitor.subTask(new StringBuilder().append(i).append("/").append(size) //$NON-NLS-1$
                        .append(" (").append(column.getName()).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Without a policy, every column gets a mapping expression.
     */
    protected boolean generateMappingExpressions(Column column) {
        if (builderPolicy != null) {
            return builderPolicy.generateMappingExpressions(column);
        }
        return true;
    }

    /**
     * A column the policy excludes still appears with its name and data type, but carries no value
     * expression.
     */
    protected MapElem buildColumn(Column column, OutputRowContext outputRowCtx) {
        Primitive.Builder builder = new Primitive.Builder()
                .name(column.getName())
                .dataType(getDataType(column));
        if (generateMappingExpressions(column)) {
            builder = builder.addExpression(valueExpr(column, outputRowCtx));
        }
        return builder.build();
    }

    protected Expression valueExpr(Column column, OutputRowContext outputRowCtx) {
        return new ValueExpr(genValueExpr(column, outputRowCtx));
    }

    /**
     * Columns with a max-occurs context are aggregated; ENUM columns are mapped through a value
     * table; all others read the source path directly. For a source path "/r/x", this gives
     * MapValues(in$/r/x,{Values}) for an enum and in$/r/x otherwise.
     */
    protected String genValueExpr(Column column, OutputRowContext outputRowCtx) {
        if (column.hasMaxOccursContext()) {
            return genAgConcatExpr(column, outputRowCtx);
        } else if (column.getType() == Schema.Type.ENUM) {
            StringBuilder buf = new StringBuilder();
            buf.append("MapValues("); //$NON-NLS-1$
            buf.append(IN);
            buf.append(column.getSourceOriginalPath());
            buf.append(",{Values})"); //$NON-NLS-1$
            return buf.toString();
        } else {
            return new StringBuilder(IN).append(column.getSourceOriginalPath()).toString();
        }
    }

    /**
     * Always starts from the root of the context chain, whichever context the column holds.
     */
    protected String genAgConcatExpr(Column column, OutputRowContext outputRowCtx) {
        StringBuilder buf = new StringBuilder();
        MaxOccursContext maxOccursContext = column.getMaxOccursContext();
        maxOccursContext = maxOccursContext.getRoot();
        populateRootAgConcatExpr(buf, column, maxOccursContext, outputRowCtx);
        return buf.toString();
    }

    /**
     * The output has the shape
     * ConstantIfBlank([...],AgConcat(in$source(SimpleLoop(in$rootPath,selector,{Sort
     * Keys},contexts)))). The final "))))" closes SimpleLoop, the parenthesis after the source
     * path, AgConcat and ConstantIfBlank. When the row loops on the pivot, the selector is the
     * {Filter} slot. Otherwise it pins element 1 through LoopIndex relative to out$/rootName.
     * Parent paths in the pivot take precedence over further chained contexts.
     */
    protected void populateRootAgConcatExpr(StringBuilder buf, Column column, MaxOccursContext rootCtx, OutputRowContext outputRowCtx) {
        buf.append("ConstantIfBlank([value=\"\","); //$NON-NLS-1$
        buf.append("dataType=\""); //$NON-NLS-1$
        buf.append(getDataType(column));
        buf.append("\",null=\"true\"],"); //$NON-NLS-1$
        buf.append("AgConcat("); //$NON-NLS-1$
        buf.append(IN);
        buf.append(column.getSourceOriginalPath());
        buf.append("("); //$NON-NLS-1$
        buf.append("SimpleLoop("); //$NON-NLS-1$
        buf.append(IN);
        buf.append(rootCtx.getSourcePath());
        buf.append(",");  //$NON-NLS-1$
        if (canLoopOnPivot(outputRowCtx.getPivot())) {
            buf.append(FILTER);
        } else {
            buf.append("SingleIndex([index=\"1\"],LoopIndex("); //$NON-NLS-1$
            buf.append("[loopingElem=\""); //$NON-NLS-1$
            buf.append(rootCtx.getSourcePath());
            buf.append("\"],");  //$NON-NLS-1$
            buf.append(OUT);
            buf.append(SEP);
            buf.append(outputRowCtx.getRootName());
            buf.append("))"); //$NON-NLS-1$
        }
        buf.append(","); //$NON-NLS-1$
        buf.append(SORT_KEYS);
        buf.append(","); //$NON-NLS-1$
        if (rootCtx.hasParentsInPivot()) {
            List<String> parentsInPivot = rootCtx.getParentsInPivot();
            populateAgConcatExpr(buf, column, rootCtx, parentsInPivot, 0, outputRowCtx);
        } else if (rootCtx.hasNext()) {
            populateAgConcatExpr(buf, column, rootCtx.next());
        } else {
            buf.append(CONTEXTS);
        }
        buf.append("))))"); //$NON-NLS-1$
    }

    /**
     * Emits one NestedContext per parent path, in list order. Each loop selects index 1 of
     * LoopIndex over that path, relative to the output row path. After the last parent, the chain
     * continues with rootCtx.next() if present, otherwise it ends with {Contexts}. Each level
     * closes its own SimpleLoop and NestedContext with "))".
     */
    protected void populateAgConcatExpr(StringBuilder buf, Column column, MaxOccursContext rootCtx, List<String> parentsInPivot,
            int index, OutputRowContext outputRowCtx) {
        String parentsInPivotPath = parentsInPivot.get(index);
        int pivotSize = parentsInPivot.size();
        buf.append("NestedContext"); //$NON-NLS-1$
        buf.append("(SimpleLoop("); //$NON-NLS-1$
        buf.append(IN);
        buf.append(parentsInPivotPath);
        buf.append(",");  //$NON-NLS-1$
        buf.append("SingleIndex([index=\"1\"],LoopIndex("); //$NON-NLS-1$
        buf.append("[loopingElem=\""); //$NON-NLS-1$
        buf.append(parentsInPivotPath);
        buf.append("\"],");  //$NON-NLS-1$
        buf.append(OUT);
        buf.append(SEP);
        buf.append(outputRowCtx.getOutputRowPath());
        buf.append("))"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append(SORT_KEYS);
        buf.append(","); //$NON-NLS-1$
        if (index < pivotSize - 1) {
            populateAgConcatExpr(buf, column, rootCtx, parentsInPivot, index + 1, outputRowCtx);
        } else if (rootCtx.hasNext()) {
            populateAgConcatExpr(buf, column, rootCtx.next());
        } else {
            buf.append(CONTEXTS);
        }
        buf.append("))"); //$NON-NLS-1$
    }

    /**
     * Each remaining context in the chain adds a NestedContext that picks its fixed index through
     * SingleIndex with the {Index} slot. Recursion follows next() until the chain ends with
     * {Contexts}.
     */
    protected void populateAgConcatExpr(StringBuilder buf, Column column, MaxOccursContext ctx) {
        buf.append("NestedContext"); //$NON-NLS-1$
        buf.append("(SimpleLoop("); //$NON-NLS-1$
        buf.append(IN);
        buf.append(ctx.getSourcePath());
        buf.append(",");  //$NON-NLS-1$
        buf.append("SingleIndex([index=\""); //$NON-NLS-1$
        buf.append(ctx.getIndex());
        buf.append("\"],{Index})"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append(SORT_KEYS);
        buf.append(","); //$NON-NLS-1$
        if (ctx.hasNext()) {
            populateAgConcatExpr(buf, column, ctx.next());
        } else {
            buf.append(CONTEXTS);
        }
        buf.append("))"); //$NON-NLS-1$
    }

    /**
     * Columns carrying a schema are typed through CommonTypes. Otherwise FIXED and BYTES share a
     * code, and every type not listed, including STRING and ENUM, takes the default.
     */
    protected int getDataType(Column column) {
        if (column.hasSchema()) {
            return CommonTypes.toDataType(column.getSchema());
        }
        // data type codes of the map model for the Avro primitive types
        switch(column.getType()) {
        case FIXED:
        case BYTES:
            return 3;
        case INT:
            return 12;
        case LONG:
            return 13;
        case FLOAT:
            return 20;
        case DOUBLE:
            return 21;
        case BOOLEAN:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * URI/prefix pair kept until build converts it into a Namespace; the prefix may be null.
     */
    private static class NamespaceItem {
        private String uri;
        private String prefix;

        public NamespaceItem(String uri, String prefix) {
            this.uri = uri;
            this.prefix = prefix;
        }

        public synchronized String getUri() {
            return uri;
        }

        public synchronized String getPrefix() {
            return prefix;
        }
    }

    /**
     * Gives row and column builders one view over either a single model or one output of a multi
     * model. multiFSM and flattenedOutput are null in the single case.
     */
    private static class OutputRowContext {
        private MultiFlattenedSchemaModel multiFSM;
        private MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput;
        private FlattenedSchemaModel fsm;

        protected OutputRowContext(FlattenedSchemaModel fsm) {
            this(null, null, fsm);
        }

        protected OutputRowContext(MultiFlattenedSchemaModel multiFSM, MultiFlattenedSchemaModel.FlattenedOutput flattenedOutput,
                FlattenedSchemaModel fsm) {
            this.multiFSM = multiFSM;
            this.flattenedOutput = flattenedOutput;
            this.fsm = fsm;
        }

        protected REMNode getPivot() {
            return fsm.getPivot();
        }

        /**
         * In a multi model this is the overall root, not the output's own model root, so
         * root-level LoopIndex references point at the shared root sequence.
         */
        protected String getRootName() {
            if (multiFSM != null) {
                return multiFSM.getRootName();
            }
            return fsm.getRootName();
        }

        protected String getRowName() {
            return fsm.getRowName();
        }

        /**
         * Path of the row sequence from the output root. A multi model with root "R", output "O"
         * and row "row" gives "R/O/row"; a single model gives "R/row".
         */
        protected String getOutputRowPath() {
            if (multiFSM != null) {
                return new StringBuilder()
                        .append(multiFSM.getRootName()).append(SEP)
                        .append(flattenedOutput.getName()).append(SEP)
                        .append(fsm.getRowName()).toString();
            }
            return new StringBuilder().append(fsm.getRootName()).append(SEP).append(fsm.getRowName()).toString();
        }

        protected int getNbrOfColumns() {
            return fsm.getSize();
        }

        protected Column getColumn(int index) {
            return fsm.getColumn(index);
        }
    }
}
