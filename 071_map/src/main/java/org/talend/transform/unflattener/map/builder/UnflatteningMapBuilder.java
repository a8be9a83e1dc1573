package org.talend.transform.unflattener.map.builder;

import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.builder.MapBuilder;
import org.talend.transform.map.api.builder.internal.Expression;
import org.talend.transform.map.api.builder.internal.LoopExpr;
import org.talend.transform.map.api.builder.internal.MapElem;
import org.talend.transform.map.api.builder.internal.Primitive;
import org.talend.transform.map.api.builder.internal.Sequence;
import org.talend.transform.map.api.builder.internal.ValueExpr;
import org.talend.transform.runtime.common.CommonTypes;
import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.map.UnflatteningMapException;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

/**
 * Builds the output map element for {@link UnflatteningModel} 
 * 
 */
public class UnflatteningMapBuilder extends MapBuilder {
    
    /**
     * Always followed by "(" in the generated strings, so each use needs one matching closing
     * parenthesis later.
     */
    private static final String NESTED_CONTEXT = "NestedContext"; //$NON-NLS-1$

    /**
     * Written inside the brackets of a group-by loop, then the quoted element name, e.g.
     * distinctChildElem="city".
     */
    private static final String DISTINCT_CHILD_ELEM = "distinctChildElem="; //$NON-NLS-1$
    
    /**
     * Set from the model on each build. When null, loops run over the input root alone and fields
     * read their path directly instead of the aggregated expression.
     */
    private String inputRowName;


    private UnflatteningModel unflatModel = null;
    
    /*
     * Whether the element being built is at the top level of the output.
     */
    private boolean root;

    /**
     * Constructor
     *
     * @param unflatModel the unflattening model
     */
    public UnflatteningMapBuilder(UnflatteningModel unflatModel) {
        this.unflatModel = unflatModel;
    }

    /* (non-Javadoc)
     * @see org.talend.transform.map.api.builder.MapBuilder#buildOutputMapElem(org.talend.transform.common.monitor.ProgressMonitor)
     */
    @Override
    protected MapElem buildOutputMapElem(ProgressMonitor monitor) {
        // getTotalWork() runs before the try, so a null model throws IllegalArgumentException with
        // neither beginTask nor done called.
        monitor.beginTask(Messages.getMessage("Unflattener.map.builder.buildOutputMapElem"), getTotalWork()); //$NON-NLS-1$
        try {
            UnflatNode root = unflatModel.getRoot();
            inputRowName = unflatModel.getInputRowName();
            
            // With no children, the finally block still calls done() before the exception below is
            // thrown.
            if (root.hasChildren()) {// output have elements
                return build(root, monitor);
            }
        } finally {
            monitor.done();
        }
        throw new UnflatteningMapException(Messages.getMessage("Unflattener.map.builder.noOutputElement")); //$NON-NLS-1$
    }

    /**
     * If the unflattening model contains more than one output root element.
     * 
     * @return whether there is more than one output root element.
     */
    private boolean isAddRootRecord() {
        if (unflatModel.getRoot().getChildrenSize() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds the MapElem for the given unflat node
     * 
     * @param node
     *            to build
     * @param monitor
     *            to report progress
     * @return a map element
     */
    private MapElem build(UnflatNode node, ProgressMonitor monitor) {
        UnflatNode.Type type = node.getType();
        // Only buildRoot and buildGroupby clear this, each after building its own loop expression.
        // So only a group-by reached before either of them (directly or through records, fields or
        // arrays) gets the outer NestedContext wrapper.
        root = true;
        switch (type) {
        case ROOT:
            return buildRoot(node, monitor);
        case RECORD:
            return buildRecord(node, false, monitor);
        case FIELD:
            return buildField(node, false, monitor);
        case GROUP_BY:
            return buildGroupby(node, monitor);
        case ARRAY:
            return buildArray(node, monitor);
        default:
            throw new UnflatteningMapException(Messages.getMessage("Unflattener.map.builder.unsupportedType", type)); //$NON-NLS-1$
        }
    }

    /**
     * Build a <code>Sequence</code> for the given <code>ROOT</code>
     * 
     * @param UnflatNode
     *            RootNode
     * @return a map element
     */
    private MapElem buildRoot(UnflatNode node, ProgressMonitor monitor) {
        Sequence.Builder builder = new Sequence.Builder().name(node.getName());

        builder = builder.addExpression(new LoopExpr(genRootRecordLoopExpr()));
        // From here on, group-bys under the root produce a plain distinct loop.
        root = false;

        populate(builder, node.getChildren(), false, monitor);

        monitor.worked(1);
        return builder.build();
    }
    /**
     * Build a <code>Primitive</code> for the given <code>FIELD</code>
     * 
     * @param UnflatNode
     *            FIELD Node
     * @return a map element
     */
    private MapElem buildField(UnflatNode node, boolean inLoop, ProgressMonitor monitor) {
        Expression expr = null;
        // At the top level with a row name set, the value is aggregated across the input rows.
        // Inside a loop, or without a row name, the node's path is read directly.
        if (!inLoop && inputRowName != null) {//if using input loop
            expr = new ValueExpr(genAgConcatExpr(node));
        } else {
            expr = valueExpr(node);
        }
        
        Primitive.Builder builder = new Primitive.Builder().name(node.getName()).dataType(getDataType(node))
                .addExpression(expr);
        
        monitor.worked(1);
        return builder.build();
    }

    private MapElem buildArray(UnflatNode node, ProgressMonitor monitor) {
        Sequence.Builder builder = new Sequence.Builder().name(node.getName())
                .addExpression(new LoopExpr(genSimpleLoopExpr(node)));
        // A primitive array carries its own value and its children are not visited.
        if (node.isPrimitiveArray()) {
            builder = builder.addExpression(valueExpr(node));
        } else {
            populate(builder, node.getChildren(), true, monitor);
        }
        monitor.worked(1);
        return builder.build();
    }

    private MapElem buildRecord(UnflatNode node, boolean inLoop, ProgressMonitor monitor) {
        // Records report no progress and pass inLoop through unchanged, so fields under a
        // top-level record still take the aggregated form.
        Sequence.Builder builder = new Sequence.Builder().name(node.getName());
        populate(builder, node.getChildren(), inLoop, monitor);
        return builder.build();
    }

    private MapElem buildGroupby(UnflatNode node, ProgressMonitor monitor) {
        // The loop expression reads root, so it must be built before root is cleared on the next
        // line.
        Sequence.Builder builder = new Sequence.Builder().name(node.getName())
                .addExpression(new LoopExpr(genGroupByLoopExpr(node)));
        root = false;

        if (node.isPrimitiveGroupby()) {
            builder = builder.addExpression(valueExpr(node));
        } else {
            populate(builder, node.getChildren(), true, monitor);
        }

        monitor.worked(1);
        return builder.build();
    }

    private void populate(Sequence.Builder builder, List<UnflatNode> nodes, boolean inLoop, ProgressMonitor monitor) {
        // On cancellation the remaining children are skipped and the sequence is built from what
        // was added, without an exception.
        for (int i = 0; i < nodes.size() && !monitor.isCanceled(); i++) {
            UnflatNode node = nodes.get(i);
            switch (node.getType()) {
            case RECORD:
                populateRecord(builder, node, inLoop, monitor);
                break;
            case FIELD:
                populateField(builder, node, inLoop, monitor);
                break;
            case GROUP_BY:
                // Group-bys and arrays ignore inLoop: their children are always populated with
                // inLoop true.
                populateGroupby(builder, node, monitor);
                break;
            case ARRAY:
                populateArray(builder, node, monitor);
                break;
            default:
                throw new UnflatteningMapException(
                        Messages.getMessage("Unflattener.map.builder.unsupportedType", node.getType())); //$NON-NLS-1$
            }
        }
    }

    private void populateField(Sequence.Builder columnBuilder, UnflatNode node, boolean inGroupBy, ProgressMonitor monitor) {
        columnBuilder.addChild(buildField(node, inGroupBy, monitor));
    }

    private void populateArray(Sequence.Builder builder, UnflatNode node, ProgressMonitor monitor) {
        builder.addChild(buildArray(node, monitor));
    }

    private void populateGroupby(Sequence.Builder builder, UnflatNode node, ProgressMonitor monitor) {
        builder.addChild(buildGroupby(node, monitor));
    }

    private void populateRecord(Sequence.Builder builder, UnflatNode node, boolean inLoop, ProgressMonitor monitor) {
        builder.addChild(buildRecord(node, inLoop, monitor));
    }

    /**
     * Builds the corresponding ValueExpr for the given UnflatNode
     * 
     * @param node
     *            for input path
     * @return ValueExpr corresponding to the given node
     */
    protected Expression valueExpr(UnflatNode node) {
        // A primitive group-by reads the group-by path, the same element its distinct loop
        // iterates.
        if (node.isPrimitiveGroupby()) {
            return new ValueExpr("in$" + node.getGroupByPath()); //$NON-NLS-1$
        }
        return new ValueExpr("in$" + node.getOriginalPath()); //$NON-NLS-1$
    }

    /**
     * Constructs corresponding root loop expression string.
     * 
     * @return Map LoopExpr string.
     */
    protected String genRootRecordLoopExpr() {
        // E.g. input root name "rows" gives SimpleLoop(in$/rows,{Filter},{Sort Keys},{Contexts}).
        StringBuilder buf = new StringBuilder();
        buf.append("SimpleLoop("); //$NON-NLS-1$
        buf.append("in$"); //$NON-NLS-1$
        buf.append("/"); //$NON-NLS-1$
        buf.append(this.getInputRootName());
        buf.append(","); //$NON-NLS-1$
        buf.append("{Filter}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Sort Keys}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Contexts}"); //$NON-NLS-1$
        buf.append(")"); //$NON-NLS-1$
        return buf.toString();
    }

    /**
     * Constructs corresponding loop expression string.
     * 
     * @return Map LoopExpr string.
     */
    protected String genSimpleLoopExpr(UnflatNode node) {
        StringBuilder buf = new StringBuilder();
        buf.append("SimpleLoop("); //$NON-NLS-1$
        buf.append("in$"); //$NON-NLS-1$
        buf.append("/"); //$NON-NLS-1$
        buf.append(this.getInputRootName());
        // E.g. root "rows", row "row" gives in$/rows/row; without a row name, in$/rows.
        if (inputRowName != null) {
        	buf.append("/"); //$NON-NLS-1$
        	buf.append(inputRowName);
        }
        
        buf.append(","); //$NON-NLS-1$
        buf.append("{Filter}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Sort Keys}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Contexts}"); //$NON-NLS-1$
        buf.append(")"); //$NON-NLS-1$
        return buf.toString();
    }

protected String genGroupByLoopExpr(UnflatNode groupby) {
    StringBuilder buf = new StringBuilder();
    // Wraps the distinct loop as SimpleLoop(in$/rows,{Filter},{Sort Keys},NestedContext(...)). The
    // extra parentheses are closed at the end.
    if (root && inputRowName != null) {
        buf.append("SimpleLoop(");//$NON-NLS-1$
        buf.append("in$"); //$NON-NLS-1$
        buf.append("/"); //$NON-NLS-1$
        buf.append(this.getInputRootName());
        buf.append(","); //$NON-NLS-1$
        buf.append("{Filter}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Sort Keys}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append(NESTED_CONTEXT);
        buf.append("(");//$NON-NLS-1$
    }
    
    buf.append("SimpleLoop(["); //$NON-NLS-1$
    buf.append(DISTINCT_CHILD_ELEM);
    // the last segment of the group-by path is the element name
    buf.append("\""); //$NON-NLS-1$
    // E.g. group-by path "/rows/row/city" yields city. A path with no "/" is used whole, since
    // lastIndexOf returns -1.
    buf.append(groupby.getGroupByPath().substring(groupby.getGroupByPath().lastIndexOf("/") + 1)); //$NON-NLS-1$
    buf.append("\""); //$NON-NLS-1$ 
    buf.append("]");  //$NON-NLS-1$ 
    buf.append(","); //$NON-NLS-1$
    buf.append("in$"); //$NON-NLS-1$
    buf.append("/"); //$NON-NLS-1$
    buf.append(this.getInputRootName());
    
    if (inputRowName != null) {
    	buf.append("/"); //$NON-NLS-1$
    	buf.append(inputRowName);
    }

    buf.append(","); //$NON-NLS-1$
    buf.append("{Filter}"); //$NON-NLS-1$
    buf.append(","); //$NON-NLS-1$
    buf.append("{Sort Keys}"); //$NON-NLS-1$
    buf.append(","); //$NON-NLS-1$
    buf.append("{Contexts}"); //$NON-NLS-1$
    buf.append(")"); //$NON-NLS-1$
    
    // Closes NestedContext( and the outer SimpleLoop( opened above. Both conditions must stay
    // identical.
    if (root && inputRowName != null) {
        buf.append(")");//$NON-NLS-1$
        buf.append(")");//$NON-NLS-1$
    }
    
    return buf.toString();
}

    /**
     * Generates expression for input row selection
     * 
     * @param node
     *            to generate value expression
     * @return Map expression string
     */
    private String genAgConcatExpr(UnflatNode node) {
        StringBuilder buf = new StringBuilder();
        // Options go in brackets: blank value, the node's integer data type, and null="true".
        buf.append("ConstantIfBlank(["); //$NON-NLS-1$
        buf.append("value=\"\""); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("dataType=\"");
        buf.append(getDataType(node));
        buf.append("\"");
        buf.append(","); //$NON-NLS-1$
        buf.append("null=\"true\"");
        buf.append("]");
        buf.append(","); //$NON-NLS-1$
        buf.append("AgConcatFirstPresentValue("); //$NON-NLS-1$
        buf.append("in$"); //$NON-NLS-1$
        buf.append(node.getOriginalPath());
        
        buf.append("(SimpleLoop("); //$NON-NLS-1$ 
        buf.append("in$"); //$NON-NLS-1$
        buf.append("/"); //$NON-NLS-1$
        buf.append(this.getInputRootName());
        
        buf.append(","); //$NON-NLS-1$
        buf.append("{Filter}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Sort Keys}"); //$NON-NLS-1$
        
        buf.append(","); //$NON-NLS-1$
        buf.append(NESTED_CONTEXT);
        buf.append("("); //$NON-NLS-1$ 		
        
        buf.append("SimpleLoop("); //$NON-NLS-1$
        buf.append("in$"); //$NON-NLS-1$
        buf.append("/"); //$NON-NLS-1$
        buf.append(this.getInputRootName());
        // Always true from the only caller, buildField, which requires a row name.
        if (inputRowName != null) {
        	buf.append("/"); //$NON-NLS-1$
        	buf.append(inputRowName);
        }

        buf.append(","); //$NON-NLS-1$
        buf.append("{Filter}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Sort Keys}"); //$NON-NLS-1$
        buf.append(","); //$NON-NLS-1$
        buf.append("{Contexts}"); //$NON-NLS-1$
        
        // Six closers for ConstantIfBlank, AgConcatFirstPresentValue, the bare "(", the outer
        // SimpleLoop, NestedContext and the inner SimpleLoop. Adding a level means adding one
        // here.
        buf.append("))))))"); //$NON-NLS-1$ 
        return buf.toString();
    }

    /**
     * Get talend type of given unflat node.
     * 
     * @param node to get datatype
     * @return talend data type
     */
    private int getDataType(UnflatNode node) {
        Schema primitiveSchema = node.getPrimitiveSchema();
        // Every field, and every node whose data type is requested, must carry a primitive schema,
        // or the whole build fails.
        if (primitiveSchema == null) {
            throw new UnflatteningMapException(Messages.getMessage("Unflattener.map.builder.primitiveSchemaNull")); //$NON-NLS-1$
        }
        return CommonTypes.toDataType(primitiveSchema);
    }

    /* (non-Javadoc)
     * @see org.talend.transform.map.api.builder.MapBuilder#getTotalWork()
     */
    @Override
    protected int getTotalWork() {
        if (unflatModel == null) {
            throw new IllegalArgumentException(Messages.getMessage("Unflattener.map.builder.unflatModelNull")); //$NON-NLS-1$
        }
        // E.g. model size 5 with two root children gives 6 units. A single root child adds
        // nothing.
        return unflatModel.getSize() + (isAddRootRecord() ? 1 : 0);
    }

}
