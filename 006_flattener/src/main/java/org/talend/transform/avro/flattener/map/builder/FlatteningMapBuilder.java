/*
 * Builds a FlatteningMap that maps an input tree onto a flat output of rows and columns, written
 * as expression strings. build() assembles three parts through Map.Builder: an input MapElem tree,
 * an output tree, and the namespace list. The input tree is either one named Sequence or a
 * recursive copy of a provider's tree. The output tree is a root Sequence holding a row Sequence,
 * which holds one Primitive per column of the FlattenedSchemaModel. The generators read the names
 * and representation fields at build time, so the setters must be called before build(). Rows loop
 * over the repeatable ancestors of the pivot node, and columns under repeating elements get an
 * Emit guard and an AgConcat value nested along their MaxOccursContext chain.
 */
package org.talend.transform.avro.flattener.map.builder;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.map.builder.api.Emit;
import org.talend.transform.avro.flattener.map.builder.api.Expression;
import org.talend.transform.avro.flattener.map.builder.api.Loop;
import org.talend.transform.avro.flattener.map.builder.api.Map;
import org.talend.transform.avro.flattener.map.builder.api.MapElem;
import org.talend.transform.avro.flattener.map.builder.api.Namespace;
import org.talend.transform.avro.flattener.map.builder.api.Primitive;
import org.talend.transform.avro.flattener.map.builder.api.Sequence;
import org.talend.transform.avro.flattener.map.builder.api.Value;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.schema.Column;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.avro.flattener.schema.MaxOccursContext;
import org.talend.transform.runtime.common.CommonTypes;

public class FlatteningMapBuilder {

	private static final String XML_REP = "XML";

	private static final String CSV_REP = "CSV";

	/**
	 * Namespace URI that addDummyNamespace puts at position 0 of inputNamespaces with a null
	 * prefix, which moves every namespace added earlier up one position.
	 */
	private static final String DUMMY_NS = "___osdtDummy___";

	private static final String SEP = "/";

	private static final String EMPTY = "";

	/**
	 * Prefix of every input path in generated expressions; callers append either SEP and a name or
	 * a path that already starts with a separator, giving for example in$/doc/a.
	 */
	private static final String IN = "in$";

	private static final String OUT = "out$";

	/**
	 * Placeholder arguments written literally into loop expressions where no filter, sort keys or
	 * contexts are generated.
	 */
	private static final String FILTER = "{Filter}";

	private static final String SORT_KEYS = "{Sort Keys}";

	private static final String CONTEXTS = "{Contexts}";

	private FlatteningMapBuilderPolicy builderPolicy;
	
	private String mapName;

	private String inputStructurePath;

	private String inputRootName;

	private String inputRepName;

	private InputMapElemProvider inputMapElemProvider;

	private String outputStructurePath;

	private String outputRootName;

	private String outputRowName;

	/**
	 * Used inside the $out_ variable names of emit expressions; defaults to CSV when
	 * setOutputRepName is never called.
	 */
	private String outputRepName = CSV_REP;

	/**
	 * List order is kept when build() passes the namespaces to Map.Builder, so insertion order
	 * decides each namespace's position.
	 */
	private List<NamespaceItem> inputNamespaces = new ArrayList<NamespaceItem>();

	public FlatteningMapBuilder() {
	}

	/**
	 * @param mapName
	 */
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	/**
	 * @param builderPolicy
	 */
	public void setBuilderPolicy(FlatteningMapBuilderPolicy builderPolicy) {
		this.builderPolicy = builderPolicy;
	}

	/**
	 * @param inputMapElemProvider
	 */
	public void setInputMapElemProvider(InputMapElemProvider inputMapElemProvider) {
		this.inputMapElemProvider = inputMapElemProvider;
	}

	/**
	 * @param inputRootName
	 */
	public void setInputRootName(String inputRootName) {
		this.inputRootName = inputRootName;
	}

	/**
	 * @param inputRepName
	 */
	public void setInputRepName(String inputRepName) {
		this.inputRepName = inputRepName;
	}

	/**
	 * @param inputStructurePath
	 */
	public void setInputStructurePath(String inputStructurePath) {
		this.inputStructurePath = inputStructurePath;
	}

	/**
	 * @return input structure path
	 */
	protected String getInputStructurePath() {
		// A null path becomes the empty string, so Map.Builder never receives a null input
		// structure path.
		return inputStructurePath == null ? EMPTY : inputStructurePath;
	}

	/**
	 * @param outputRootName
	 */
	public void setOutputRootName(String outputRootName) {
		this.outputRootName = outputRootName;
	}

	/**
	 * @param outputRowName
	 */
	public void setOutputRowName(String outputRowName) {
		this.outputRowName = outputRowName;
	}

	/**
	 * @param outputStructurePath
	 */
	public void setOutputStructurePath(String outputStructurePath) {
		this.outputStructurePath = outputStructurePath;
	}

	/**
	 * @return output structure path
	 */
	protected String getOutputStructurePath() {
		return outputStructurePath == null ? EMPTY : outputStructurePath;
	}

	/**
	 * @param outputRepName
	 */
	public void setOutputRepName(String outputRepName) {
		this.outputRepName = outputRepName;
	}

	/**
	 * @param namespaceUri
	 * @param namespacePrefix
	 */
	public void addInputNamespace(String namespaceUri, String namespacePrefix) {
		inputNamespaces.add(new NamespaceItem(namespaceUri, namespacePrefix));
	}

	/**
	 * Add dummy namespace
	 */
	public void addDummyNamespace() {
		// Inserts at the front rather than appending, so the dummy entry comes before every
		// namespace added by addInputNamespace, whatever the call order.
		inputNamespaces.add(0, new NamespaceItem(DUMMY_NS, null));
	}

	/**
	 * @param fsm
	 * @param monitor
	 * @return the flattening map, or null if the monitor was canceled
	 */
	public FlatteningMap build(FlattenedSchemaModel fsm, ProgressMonitor monitor) {
		// Total work equals the column count, and populateColumns reports one unit per column
		// built.
		monitor.beginTask(Messages.getMessage("AvroFlattener.map.builder.buildFlatteningMap"), fsm.getSize());
		FlatteningMap flatteningMap = null;
		try {
			// Without a provider the input side is just an empty Sequence named inputRootName.
			MapElem inputMapElem = inputMapElemProvider == null ? buildInputMapElem()
					: buildInputMapElem(inputMapElemProvider);
			MapElem outputMapElem = buildOutputMapElem(fsm, monitor);
			List<Namespace> inputNsList = buildInputNamespaces();
			// A cancel during populateColumns leaves the output tree partial, so no map is
			// assembled and null is returned.
			if (!monitor.isCanceled()) {
				Map.Builder mapBuilder = new Map.Builder().name(mapName).inStruct(getInputStructurePath())
						.outStruct(getOutputStructurePath()).inputMapElem(inputMapElem).outputMapElem(outputMapElem);
				for (Namespace ns : inputNsList) {
					mapBuilder = mapBuilder.inputNsList(ns);
				}
				Map map = mapBuilder.build();
				flatteningMap = new FlatteningMap(map);
				flatteningMap.setName(mapName);
			}
			return flatteningMap;
		} finally {
			// Runs on normal return, on the canceled path and on exceptions, so every beginTask is
			// closed.
			monitor.done();
		}
	}

	/**
	 * @return List of namespaces
	 */
	protected List<Namespace> buildInputNamespaces() {
		List<Namespace> namespaces = new ArrayList<Namespace>();
		for (NamespaceItem nsItem : inputNamespaces) {
			namespaces.add(new Namespace(nsItem.getUri(), nsItem.getPrefix()));
		}
		return namespaces;
	}

	/**
	 * @return Sequence root MapElem
	 */
	protected MapElem buildInputMapElem() {
		return new Sequence.Builder().name(inputRootName).build();
	}

	/**
	 * @param provider
	 * @return Input MapElem tree built using the provider
	 */
	protected MapElem buildInputMapElem(InputMapElemProvider provider) {
		Object root = provider.getRoot();
		return buildInputMapElem(provider, root);
	}

	/**
	 * @param provider
	 * @param elem
	 * @return MapElem
	 */
	protected MapElem buildInputMapElem(InputMapElemProvider provider, Object elem) {
		// Elements with children become Sequences and are visited recursively; leaves become
		// Primitives that carry the data type and description. Recursion depth equals the depth of
		// the provider's tree.
		if (provider.hasChildren(elem)) {
			return buildSequenceInputMapElem(provider, elem);
		} else {
			return buildPrimitiveInputMapElem(provider, elem);
		}
	}

	/**
	 * @param provider
	 * @param elem
	 * @return Sequence built using the provider
	 */
	protected MapElem buildSequenceInputMapElem(InputMapElemProvider provider, Object elem) {
		Sequence.Builder builder = new Sequence.Builder().name(provider.getLocalName(elem))
				.occurMinTimes(provider.getOccurMinTimes(elem)).occurMaxTimes(provider.getOccurMaxTimes(elem))
				.minSize(provider.getMinSize(elem)).maxSize(provider.getMaxSize(elem))
				.groupType(provider.getGroupType(elem)).usedCount(provider.getUsedCount(elem))
				.namespaceIndex(provider.getNamespaceIndex(elem));
		Object[] children = provider.getChildren(elem);
		for (int i = 0; i < children.length; i++) {
			builder.addChild(buildInputMapElem(provider, children[i]));
		}
		return builder.build();
	}

	/**
	 * @param provider
	 * @param elem
	 * @return Primitive built using the provider
	 */
	protected MapElem buildPrimitiveInputMapElem(InputMapElemProvider provider, Object elem) {
		Primitive.Builder builder = new Primitive.Builder().name(provider.getLocalName(elem))
				.description(provider.getDescription(elem)).occurMinTimes(provider.getOccurMinTimes(elem))
				.occurMaxTimes(provider.getOccurMaxTimes(elem)).minSize(provider.getMinSize(elem))
				.maxSize(provider.getMaxSize(elem)).dataType(provider.getDataType(elem))
				.usedCount(provider.getUsedCount(elem)).namespaceIndex(provider.getNamespaceIndex(elem));
		return builder.build();
	}

	/**
	 * @param fsm
	 * @param monitor
	 * @return Root Sequence for the output MapElem
	 */
	protected MapElem buildOutputMapElem(FlattenedSchemaModel fsm, ProgressMonitor monitor) {
		// The root Sequence loops once over the input root and holds a single child, the row
		// Sequence with all columns.
		return new Sequence.Builder().name(fsm.getRootName()).addExpression(rootLoopExpr())
				.addChild(buildOutputRowMapElem(fsm, monitor)).build();
	}

	/**
	 * @return root loop expression
	 */
	protected Expression rootLoopExpr() {
		return new Loop(genRootLoopExpr());
	}

	/**
	 * @return root loop expression string
	 */
	protected String genRootLoopExpr() {
		// With inputRootName "doc" this yields SimpleLoop(in$/doc,{Filter},{Sort
		// Keys},{Contexts}).
		StringBuilder buf = new StringBuilder();
		buf.append("SimpleLoop(");
		buf.append(IN);
		buf.append(SEP);
		buf.append(inputRootName);
		buf.append(",");
		buf.append(FILTER);
		buf.append(",");
		buf.append(SORT_KEYS);
		buf.append(",");
		buf.append(CONTEXTS);
		buf.append(")");
		return buf.toString();
	}

	/**
	 * @param fsm
	 * @param monitor
	 * @return Sequence for the output row MapElem
	 */
	protected MapElem buildOutputRowMapElem(FlattenedSchemaModel fsm, ProgressMonitor monitor) {
		// The row Sequence carries the row loop, and populateColumns adds the columns as its
		// children in model order.
		Sequence.Builder columnBuilder = new Sequence.Builder().name(fsm.getRowName()).
				occurMaxTimes(-1)
				.addExpression(rowLoopExpr(fsm.getPivot()));
		populateColumns(columnBuilder, fsm, monitor);
		return columnBuilder.build();
	}

	/**
	 * @param pivot
	 * @return Whether we can loop on pivot
	 */
	protected boolean canLoopOnPivot(REMNode pivot) {
		// A null pivot, or a pivot with no repeatable node on its ancestor chain, makes the caller
		// use a fixed loop instead.
		return pivot != null ? hasRepeatableNodes(pivot) : false;
	}

	/**
	 * @param pivot
	 * @return row loop expression
	 */
	protected Expression rowLoopExpr(REMNode pivot) {
		if (canLoopOnPivot(pivot)) {
			return new Loop(genRowLoopExpr(pivot));
		} else {
			// Without a repeatable pivot chain, the output gets a single row:
			// FixedLoop([count="1"],{Number of Times}).
			return new Loop(genFixedLoopExpr(1));
		}
	}

	/**
	 * @param count
	 * @return fixed loop expression
	 */
	protected String genFixedLoopExpr(int count) {
		StringBuilder buf = new StringBuilder();
		buf.append("FixedLoop([count=\"");
		buf.append(count);
		buf.append("\"],{Number of Times})");
		return buf.toString();
	}

	/**
	 * @param pivot
	 * @return row loop expression
	 */
	protected String genRowLoopExpr(REMNode pivot) {
		// Only reached when canLoopOnPivot is true, so pivotNodes holds at least one node and
		// getOriginalPath(…, 0) has an element to read.
		StringBuilder buf = new StringBuilder();
		List<REMNode> pivotNodes = getPivotNodes(pivot);
		populateRowLoopExpr(buf, pivotNodes, 0);
		return buf.toString();
	}

	/**
	 * @param buf
	 * @param pivotNodes
	 * @param index
	 */
	protected void populateRowLoopExpr(StringBuilder buf, List<REMNode> pivotNodes, int index) {
		// Emits one SimpleLoop per repeatable node, outermost first, each inner one wrapped in
		// NestedContext. For nodes at /r/a and /r/a/b the result is
		// SimpleLoop(in$/r/a,{Filter},{Sort
		// Keys},NestedContext(SimpleLoop(in$/r/a/b,{Filter},{Sort Keys},{Contexts}))).
		if (index > 0) {
			buf.append("NestedContext(");
		}
		buf.append("SimpleLoop(");
		buf.append(IN);
		buf.append(getOriginalPath(pivotNodes, index));
		buf.append(",");
		buf.append(FILTER);
		buf.append(",");
		buf.append(SORT_KEYS);
		buf.append(",");
		// The innermost loop gets {Contexts}; every outer loop gets the next nested loop as its
		// contexts argument.
		if (index < pivotNodes.size() - 1) {
			populateRowLoopExpr(buf, pivotNodes, index + 1);
		} else {
			buf.append(CONTEXTS);
		}
		buf.append(")");
		// Closes the NestedContext opened at the top, keeping the parentheses balanced with the
		// opening step.
		if (index > 0) {
			buf.append(")");
		}

	}

	/**
	 * @param pivotNodes
	 * @param index
	 * @return XPath
	 */
	protected String getOriginalPath(List<REMNode> pivotNodes, int index) {
		// The full path of node index is the first node's absolute path followed by each later
		// node's path relative to the node before it, so the path grows one level per index.
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i <= index; i++) {
			REMNode node = pivotNodes.get(i);
			if (i == 0) {
				buf.append(node.getOriginalPath());
			} else {
				buf.append(node.getRelativeOriginalPath(pivotNodes.get(i - 1)));
			}
		}
		return buf.toString();
	}

	/**
	 * @param pivot
	 * @return whether the node or one of its ancestors are repeatable
	 */
	protected boolean hasRepeatableNodes(REMNode pivot) {
		REMNode node = pivot;
		while (node != null) {
			if (node.isRepeatableElement()) {
				return true;
			}
			node = node.getParent();
		}
		return false;
	}

	/**
	 * @param pivot
	 * @return List of repeatable nodes and ancestors
	 */
	protected List<REMNode> getPivotNodes(REMNode pivot) {
		List<REMNode> nodes = new ArrayList<REMNode>();
		REMNode node = pivot;
		while (node != null) {
			if (node.isRepeatableElement()) {
				// Inserting at the front orders the list from the outermost repeatable ancestor
				// down to the pivot, which is the nesting order populateRowLoopExpr needs.
				nodes.add(0, node);
			}
			node = node.getParent();
		}
		return nodes;
	}

	/**
	 * @param columnBuilder
	 * @param fsm
	 * @param monitor
	 */
	protected void populateColumns(Sequence.Builder columnBuilder, FlattenedSchemaModel fsm, ProgressMonitor monitor) {
		int size = fsm.getSize();
		// Cancellation is checked before each column, so a cancel stops at the next column and
		// leaves the row Sequence partial.
		for (int i = 0; i < size && !monitor.isCanceled(); i++) {
			Column column = fsm.getColumn(i);
			columnBuilder.addChild(buildColumn(column, fsm));
			monitor.worked(1);
			// Progress text is updated on columns 0, 10, 20 and so on, for example "10/35
			// (price)".
			if (i % 10 == 0) {
				monitor.subTask(new StringBuilder(String.valueOf(i)).append(SEP).append(size)
						.append(" (").append(column.getName()).append(")").toString());
			}
		}
	}

	/**
	 * @param column
	 * @return whether we must generate mapping expressions for the column
	 */
	protected boolean generateMappingExpressions(Column column) {
		// With no policy set, every column gets its mapping expressions.
		return builderPolicy != null ? builderPolicy.generateMappingExpressions(column) : true; 
	}
	
	/**
	 * @param column
	 * @param fsm
	 * @return Output column Primitive MapElem
	 */
	protected MapElem buildColumn(Column column, FlattenedSchemaModel fsm) {
		Primitive.Builder builder = new Primitive.Builder().name(column.getName()).dataType(getDataType(column));
		if (generateMappingExpressions(column)) {
			// The Emit expression is added before the Value expression and only for columns inside
			// a repeating context. When the policy says no, the column carries only its name and
			// data type.
			if (column.hasMaxOccursContext()) {
				builder = builder.addExpression(emitExpr(column));
			}
			builder = builder.addExpression(valueExpr(column, fsm));
		}
		return builder.build();
	}

	/**
	 * @param column
	 * @return emit expression
	 */
	protected Expression emitExpr(Column column) {
		return new Emit(genEmitExpr(column));
	}

	/**
	 * @param buf
	 * @param name
	 */
	private void populateOutputRep(StringBuilder buf, String name) {
		// Appends "_" + representation name + "_" + name, the unit that builds the $out variable
		// names.
		buf.append("_");
		buf.append(outputRepName);
		buf.append("_");
		buf.append(name);
	}

	/**
	 * @param size
	 * @return qualified name for a $out variable in a XQuery expression for the output rep
	 */
	private String genXQueryOutLoopVar(int size) {
		// Splits "root/row" from getOutputRowPath into two steps and repeats the row part size
		// times. With CSV, root R, row row and size 2 the result is $out_CSV_R_CSV_row_CSV_row.
		String path = getOutputRowPath();
		String[] steps = path.split(SEP);
		String root = steps[0];
		String row = steps[1];
		StringBuilder buf = new StringBuilder();
		buf.append("$out");
		populateOutputRep(buf, root);
		for (int i = 0; i < size; i++) {
			populateOutputRep(buf, row);
		}
		return buf.toString();
	}

	/**
	 * @param buf
	 */
	protected void addInputRepIfNeeded(StringBuilder buf) {
		// XML input and an unset input representation leave steps unqualified; any other name is
		// written as a "name:" qualifier.
		if (inputRepName != null && !inputRepName.equals(XML_REP)) {
			buf.append(inputRepName);
			buf.append(":");
		}
	}

	/**
	 * @param buf
	 * @param path
	 */
	protected void populateWithInputRepIfNeeded(StringBuilder buf, String path) {
		// An empty path appends nothing. Otherwise each step is written with a separator and an
		// optional qualifier, so /a/b becomes /JSON:a/JSON:b for input rep JSON and stays /a/b for
		// XML.
		if (path.isEmpty()) {
			return;
		}
		// The leading separator is dropped so split does not produce an empty first step.
		String myPath = path.startsWith(SEP) ? path.substring(1) : path;
		String[] steps = myPath.split(SEP);
		for (int i = 0; i < steps.length; i++) {
			buf.append(SEP);
			addInputRepIfNeeded(buf);
			buf.append(steps[i]);
		}
	}

	/**
	 * @param column
	 * @param from
	 * @param context
	 * @return full XPath string
	 */
	protected String genXPath(Column column, String from, MaxOccursContext context) {
		// Walks the contexts after the root, each contributing the part of its source path beyond
		// the previous reference plus an [index] predicate, then appends the rest of the column
		// path. This depends on each source path starting with the previous one. Example: from
		// /doc, a context /doc/a with index 2 and column /doc/a/v give /a[2]/v.
		StringBuilder buf = new StringBuilder();
		String ref = from;
		MaxOccursContext ctx = context.getRoot();
		while (ctx.hasNext()) {
			ctx = ctx.next();
			String sourcePath = ctx.getSourcePath();
			String path = sourcePath.substring(ref.length());
			populateWithInputRepIfNeeded(buf, path);
			buf.append("[");
			buf.append(ctx.getIndex());
			buf.append("]");
			ref = sourcePath;
		}
		String sourceOriginalPath = column.getSourceOriginalPath();
		String pathEnd = sourceOriginalPath.substring(ref.length());
		populateWithInputRepIfNeeded(buf, pathEnd);
		return buf.toString();
	}

	/**
	 * @param column
	 * @return emit expression string
	 */
	protected String genEmitExpr(Column column) {
		StringBuilder buf = new StringBuilder();
		MaxOccursContext maxOccursContext = column.getMaxOccursContext().getRoot();
		StringBuilder xpathBuf = new StringBuilder();
		String from = null;
		// With pivot parents the XPath starts at the row variable nested once per parent and is
		// taken relative to the last parent; otherwise it starts at the root variable and is taken
		// relative to /inputRootName.
		if (maxOccursContext.hasParentsInPivot()) {
			String lastParentInPivot = maxOccursContext.getLastParentInPivot();
			xpathBuf.append(genXQueryOutLoopVar(maxOccursContext.getParentsInPivotSize()));
			from = lastParentInPivot;
		}
		else {
			xpathBuf.append("$out_");
			xpathBuf.append(outputRepName);
			xpathBuf.append("_");
			// Colons are replaced here, so output root ns:R gives the variable $out_CSV_ns_R.
			xpathBuf.append(fixName(outputRootName));
			from = new StringBuilder(SEP).append(inputRootName).toString();
		}
		xpathBuf.append(genXPath(column, from, maxOccursContext));
		buf.append("HasValue(Constant([value=\"");
		buf.append(xpathBuf.toString());
		buf.append("\",dataType=\"50\"],))");
		return buf.toString();
	}

	/**
	 * @param column
	 * @param fsm
	 * @return Value expression
	 */
	protected Expression valueExpr(Column column, FlattenedSchemaModel fsm) {
		return new Value(genValueExpr(column, fsm));
	}

	/**
	 * @param column
	 * @param fsm
	 * @return String for the Value expression
	 */
	protected String genValueExpr(Column column, FlattenedSchemaModel fsm) {
		// Columns in repeating contexts get an AgConcat expression. ENUM columns get
		// MapValues(in$/path,{Values}), and all others the bare in$ path.
		if (column.hasMaxOccursContext()) {
			return genAgConcatExpr(column, fsm);
		} else {
			if (column.getType() == Schema.Type.ENUM) {
				StringBuilder buf = new StringBuilder();
				buf.append("MapValues(");
				buf.append(IN);
				buf.append(column.getSourceOriginalPath());
				buf.append(",{Values})");
				return buf.toString();
			}
			else {
				return new StringBuilder(IN).append(column.getSourceOriginalPath()).toString();
			}
		}
	}

	/**
	 * @param column
	 * @param fsm
	 * @return AgConcat expression string
	 */
	protected String genAgConcatExpr(Column column, FlattenedSchemaModel fsm) {
		StringBuilder buf = new StringBuilder();
		MaxOccursContext maxOccursContext = column.getMaxOccursContext();
		maxOccursContext = maxOccursContext.getRoot();
		populateRootAgConcatExpr(buf, column, maxOccursContext, fsm);
		return buf.toString();
	}

	/**
	 * @param buf
	 * @param column
	 * @param rootCtx
	 * @param fsm 
	 */
	protected void populateRootAgConcatExpr(StringBuilder buf, Column column, MaxOccursContext rootCtx, FlattenedSchemaModel fsm) {
		// Produces AgConcat(in$<column path>(SimpleLoop(in$<root context path>,<selection>,{Sort
		// Keys},<contexts>))). The final ")))" closes the SimpleLoop, the parenthesis after the
		// column path, and AgConcat.
		buf.append("AgConcat(");
		buf.append(IN);
		buf.append(column.getSourceOriginalPath());
		buf.append("(SimpleLoop(");
		buf.append(IN);
		buf.append(rootCtx.getSourcePath());
		buf.append(",");
		// When rows follow the pivot the loop is unfiltered; otherwise only the first occurrence
		// is selected, indexed against out$/outputRootName.
		if (canLoopOnPivot(fsm.getPivot())) {
			buf.append(FILTER);
		}
		else {
			buf.append("SingleIndex([index=\"1\"],LoopIndex(");
			buf.append("[loopingElem=\"");
			buf.append(rootCtx.getSourcePath());
			buf.append("\"],");
			buf.append(OUT);
			buf.append(SEP);
			buf.append(outputRootName);
			buf.append("))");
		}
		buf.append(",");
		buf.append(SORT_KEYS);
		buf.append(",");
		// Pivot parents are nested first and then the remaining contexts; with neither, the loop
		// ends with {Contexts}.
		if (rootCtx.hasParentsInPivot()) {
			List<String> parentsInPivot = rootCtx.getParentsInPivot();
			populateAgConcatExpr(buf, column, rootCtx, parentsInPivot, 0);
		} else if (rootCtx.hasNext()) {
			populateAgConcatExpr(buf, column, rootCtx.next());
		} else {
			buf.append(CONTEXTS);
		}
		buf.append(")))");
	}

	/**
	 * @param buf
	 * @param column
	 * @param rootCtx
	 * @param parentsInPivot
	 * @param index
	 */
	protected void populateAgConcatExpr(StringBuilder buf, Column column, MaxOccursContext rootCtx,
			List<String> parentsInPivot, int index) {
		// Adds one NestedContext per pivot-parent path, in list order, each picking index 1
		// relative to the output row path. Only called when parentsInPivot is non-empty, so
		// get(index) is valid.
		String parentsInPivotPath = parentsInPivot.get(index);
		int pivotSize = parentsInPivot.size();
		buf.append("NestedContext");
		buf.append("(SimpleLoop(");
		buf.append(IN);
		buf.append(parentsInPivotPath);
		buf.append(",");
		buf.append("SingleIndex([index=\"1\"],LoopIndex(");
		buf.append("[loopingElem=\"");
		buf.append(parentsInPivotPath);
		buf.append("\"],");
		buf.append(OUT);
		buf.append(SEP);
		buf.append(getOutputRowPath());
		buf.append("))");
		buf.append(",");
		buf.append(SORT_KEYS);
		buf.append(",");
		// After the last pivot parent, the chain continues with the root context's successors, or
		// ends with {Contexts} if there are none.
		if (index < pivotSize - 1) {
			populateAgConcatExpr(buf, column, rootCtx, parentsInPivot, index + 1);
		}
		else if (rootCtx.hasNext()) {
			populateAgConcatExpr(buf, column, rootCtx.next());
		}
		else {
			buf.append(CONTEXTS);
		}
		// Closes this SimpleLoop and its NestedContext; the recursive calls above close their own.
		buf.append("))");
	}

	/**
	 * @param buf
	 * @param column
	 * @param ctx
	 */
	protected void populateAgConcatExpr(StringBuilder buf, Column column, MaxOccursContext ctx) {
		// Pins each later context to its fixed occurrence by writing its index into SingleIndex,
		// then recurses until the context chain ends.
		buf.append("NestedContext");
		buf.append("(SimpleLoop(");
		buf.append(IN);
		buf.append(ctx.getSourcePath());
		buf.append(",");
		buf.append("SingleIndex([index=\"");
		buf.append(ctx.getIndex());
		buf.append("\"],{Index})");
		buf.append(",");
		buf.append(SORT_KEYS);
		buf.append(",");
		if (ctx.hasNext()) {
			populateAgConcatExpr(buf, column, ctx.next());
		} else {
			buf.append(CONTEXTS);
		}
		buf.append("))");
	}
	
	/**
	 * @param column
	 * @return data type value
	 */
	protected int getDataType(Column column) {
		// A column with a schema is typed by CommonTypes. Otherwise the Avro type decides, and the
		// default branch covers every type not listed, such as STRING, ENUM and RECORD.
		if (column.hasSchema()) {
			return CommonTypes.toDataType(column.getSchema());
		}
		else {
			switch (column.getType()) {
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
	}

	/**
	 * @return path to the output row
	 */
	protected String getOutputRowPath() {
		// String.valueOf turns a null root name into the text "null" instead of throwing; root R
		// and row row give R/row.
		return new StringBuilder(String.valueOf(outputRootName)).append(SEP).append(outputRowName).toString();
	}

	/**
	 * @param name
	 * @return New name
	 */
	protected String fixName(String name) {
		// Replaces every colon, so ns:R becomes ns_R, for use inside a variable name.
		return name.replace(':', '_');
	}

	/**
	 * Utility class for ensemble target namespace and prefix
	 */
	private static class NamespaceItem {
		private String uri;

		private String prefix;

		/**
		 * The prefix may be null, as addDummyNamespace stores it.
		 */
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

}
