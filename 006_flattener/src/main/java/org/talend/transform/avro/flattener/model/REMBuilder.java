package org.talend.transform.avro.flattener.model;

import java.util.Iterator;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.flattener.AvroFlattenerException;
import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.model.REMNode.AvroType;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

/**
 * This builder allows to create a Relational Element Model (REM) representation of the given Avro schema. The output is
 * a set of {@link REMNode} which are linked together as a tree. The {@link REMNode} contains information about the Avro
 * structure (locations, original names and primitive counts).
 * <p>
 * At the end of the building, the client will have an {@link RepeatableElementModel} wrapping the root of the tree.
 */
public class REMBuilder
{

    private Schema _schema;

    private REMNode _rootNode;

    private REMNode _currentNode;

    private REMNodePathBuilder _remNodePathBuilder = new REMNodePathBuilder();

    /**
     * build a REM builder with the given schema. We assume that the schema is not null and is a Record schema.
     * 
     * @param schema Any schema must have a {@link org.apache.avro.Schema.Type#RECORD RECORD} as top level,
     *            {@link org.apache.avro.Schema.Type#ARRAY array} and {@link org.apache.avro.Schema.Type#MAP map} cannot
     *            be at top level.
     */
    public REMBuilder( Schema schema )
    {
        // A null schema fails here with a NullPointerException. Any type other than RECORD is
        // rejected below.
        Type schematype = schema.getType();
        if (schematype != Type.RECORD) {
            throw new AvroFlattenerException( Messages.getMessage( "AvroFlattener.model.REMBuilder.SchemaNotConform", schema.getName() ) );
        }
        _schema = schema;
    }

    /**
     * Build the REM tree with the given data and transform it into a {@link RepeatableElementModel} object.
     * 
     * @return The {@link RepeatableElementModel} of the given schema operating with the given parameters.
     */
    public RepeatableElementModel build( ProgressMonitor monitor )
    {
        // Clear previous building
        _remNodePathBuilder.clear();
        // Each build starts a fresh tree, so models returned by earlier builds keep their own
        // nodes.
        _rootNode = new REMNode( AvroType.RECORD );
        _currentNode = _rootNode;
        // startRoot must come before updateNodePaths so the root node takes the root location and
        // names.
        _remNodePathBuilder.startRoot( _schema.getName(), AvroSchemaUtils.getOriginalName( _schema ) );
        updateNodePaths( _currentNode );

        monitor.beginTask( Messages.getMessage( "AvroFlattener.model.REMBuilder.ModelBuild" ), -1 );
        VisitedRecord visitedRecord = new VisitedRecord();

        // If the monitor is cancelled, visitSchema returns early and the model below wraps a
        // partial tree.
        visitSchema( _schema, monitor, visitedRecord );

        _remNodePathBuilder.endRoot();
        // Create the object
        RepeatableElementModel model = new RepeatableElementModel( _rootNode );
        monitor.done();
        return model;
    }

    /*
     * Visit the schema, dispatching to the dedicated visit methods.
     */
    private void visitSchema( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {

        // Cancellation is checked at every schema step, and nodes already built are kept.
        if (monitor.isCanceled()) {
            return;
        }

        Type type = schema.getType();

        switch (type) {
            case RECORD:
                visitRecord( schema, monitor, visitedRecord );
                break;
            case ARRAY:
                visitArray( schema, monitor, visitedRecord );
                break;
            case MAP:
                visitMap( schema, monitor, visitedRecord );
                break;
            case UNION:
                visitUnion( schema, monitor, visitedRecord );
                break;

            // These are trivial and do not count as source primitive (even unmanaged ones)
            case NULL:
                break;
            // Primitives never create a node. Each adds one to the current node: the nearest
            // array, map, kept union, pseudo record or root.
            default:// Anything else counts as a primitive
                visitPrimitive( monitor );
                break;
        }

    }

    /*
     * Visit a map: add a node for it and visit its value type below it.
     */
    private void visitMap( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {
        // Indicate we open a MAP
        _remNodePathBuilder.startType( org.apache.avro.Schema.Type.MAP );

        // Add a node for that
        REMNode mapNode = new REMNode( AvroType.MAP );
        // Called after startType so the node's location includes the MAP step.
        updateNodePaths( mapNode );
        linkNodes( _currentNode, mapNode );
        _currentNode = mapNode;

        Schema valueType = schema.getValueType();
        visitSchema( valueType, monitor, visitedRecord );
        // Moving back to the parent mirrors the endType below. The map node stays linked while its
        // value type is visited, so getParent is its enclosing node.
        _currentNode = _currentNode.getParent();
        // Close Map step at AvroLoc path
        _remNodePathBuilder.endType( org.apache.avro.Schema.Type.MAP );
    }

    /*
     * Perform the trivial primitive addition.
     */
    private void visitPrimitive( ProgressMonitor monitor )
    {
        _currentNode.addPrimitive();
    }

    /*
     * Visit a union : optional unions are visited transparently, other ones as a group choice
     */
    private void visitUnion( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {

        // Simple : this is a trivial optional so we do not create a structural node but maintain the hierarchy
        if (AvroSchemaUtils.isOptional( schema )) {
            // No node is created for an optional. The inner type is visited in place, so its
            // primitives count on the current node.
            Schema optionalSchema = AvroSchemaUtils.getOptionalSchema( schema );
            visitSchema( optionalSchema, monitor, visitedRecord );
        } else {
            // The union is a real union, we have to go for the real group choice
            visitGroupChoice( schema, monitor, visitedRecord );
        }
    }

    /*
     * Visit a groupChoice. The REM tree is modified if not required.
     */
    private void visitGroupChoice( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {

        // Create the structural node
        REMNode unionNode = new REMNode( AvroType.UNION );
        updateNodePaths( unionNode );
        linkNodes( _currentNode, unionNode );
        _currentNode = unionNode;

        // Record alternatives get pseudo RECORD nodes under unionNode. Primitive alternatives add
        // to unionNode's own count.
        visitUnionTypes( schema, monitor, visitedRecord );

        // If the choice is allowed, lets keep this structure			
        if (keepUnion( unionNode )) {
            // Indicate we no more are in this choice extension : remove all pseudo record steps
            removeUnionRecordNode( unionNode );
            // Only reached when the union is kept; the removal branch moves the current node
            // itself.
            _currentNode = unionNode.getParent();
        } else {
            // Unlinks the union and adds its direct children's primitive counts to the enclosing
            // node.
            removeUnionNode( unionNode );
        }
    }

    /*
     * Iterate through the union, visiting each type but NULL
     */
    private void visitUnionTypes( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {
        List<Schema> types = schema.getTypes();

        // Only non-NULL alternatives are numbered, so [null, string, Rec] gives string index 0 and
        // Rec index 1.
        int altIndex = 0;

        for (Iterator<Schema> it = types.iterator(); it.hasNext();) {
            Schema altSchema = it.next();

            // Deal with NULL types, they do not have a separation value
            if (altSchema.getType() != Type.NULL) {

                // The original name is read before unwrapping, so the alternative keeps the
                // wrapper's name.
                String originalName = AvroSchemaUtils.getOriginalName( altSchema );
                if (org.talend.transform.flattener.AvroSchemaUtils.isTypeWrapper( altSchema )) {
                    altSchema = org.talend.transform.flattener.AvroSchemaUtils.unwrapSchema( altSchema );
                }

                // Indicate we extend the groupChoice
                _remNodePathBuilder.startAlternative( altIndex, originalName );

                // Visit type
                visitSchema( altSchema, monitor, visitedRecord );

                // Close Alternative	step in AvroLoc path
                _remNodePathBuilder.endAlternative();

                altIndex++;
            }
        }

    }

    /*
     * Remove all pseudo nodes generated by the records within the union node. Then move the primitive counts to
     * ourself.
     */
    private void removeUnionRecordNode( REMNode unionNode )
    {
        int childColumns = 0;
        for (int i = 0; i < unionNode.getChildrenSize(); i++) {
            REMNode recordNode = unionNode.getChild( i );
            // Only childless pseudo records are folded in. A record holding an array, map or union
            // keeps its node.
            if (recordNode.getAvroType() == AvroType.RECORD && recordNode.getChildrenSize() == 0) {
                childColumns += recordNode.getPrimitiveNumber();
                unlinkNodes( unionNode, recordNode );
                // The following child has moved to the current index
                i--;
            }
        }
        unionNode.incrementPrimitive( childColumns );
    }

    /*
     * Remove any union from the structure. Sum up all primitive nodes.
     */
    private void removeUnionNode( REMNode unionNode )
    {
        // The current node moves up first; the unlink and the count increment below both apply to
        // that parent.
        _currentNode = unionNode.getParent();
        unlinkNodes( _currentNode, unionNode );
        int childColumns = unionNode.getPrimitiveNumber();
        for (int i = 0; i < unionNode.getChildrenSize(); i++) {
            REMNode recordNode = unionNode.getChild( i );
            childColumns += recordNode.getPrimitiveNumber();

        }
        _currentNode.incrementPrimitive( childColumns );
    }

    /*
     * Does this node has any repeatable child ?
     */
    private boolean keepUnion( REMNode unionNode )
    {
        // A union is kept only if some alternative can repeat: an array, a map, or a record with
        // an array, map or union child.
        for (int i = 0; i < unionNode.getChildrenSize(); i++) {
            REMNode child = unionNode.getChild( i );
            if (child.getAvroType() == AvroType.ARRAY
                    || child.getAvroType() == AvroType.MAP
                    || (child.getAvroType() == AvroType.RECORD && hasRepeatableChild( child ))) {
                return true;
            }
        }
        return false;
    }

    /*
     * Does this record has any repeatable child ?
     */
    private boolean hasRepeatableChild( REMNode recordNode )
    {
        for (int i = 0; i < recordNode.getChildrenSize(); i++) {
            REMNode child = recordNode.getChild( i );
            // A UNION child here is one already kept, because dropped unions are unlinked before
            // visitGroupChoice returns.
            if (child.getAvroType() == AvroType.ARRAY
                    || child.getAvroType() == AvroType.MAP
                    || child.getAvroType() == AvroType.UNION) {
                return true;
            }
        }
        return false;
    }

    /*
     * Visits the array
     */
    private void visitArray( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {
        _remNodePathBuilder.startType( org.apache.avro.Schema.Type.ARRAY );

        // Add a node for that
        REMNode arrayNode = new REMNode( AvroType.ARRAY );
        updateNodePaths( arrayNode );
        linkNodes( _currentNode, arrayNode );
        _currentNode = arrayNode;

        // Start element and interior
        Schema elementType = schema.getElementType();
        visitSchema( elementType, monitor, visitedRecord );
        _currentNode = _currentNode.getParent();

        // Close Array step at AvroLoc path
        _remNodePathBuilder.endType( org.apache.avro.Schema.Type.ARRAY );

    }

    /*
     * Visit the record, manages the pseudo REMNode for RECORDs below a UNION
     */
    private void visitRecord( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {
        String fullName = schema.getFullName();

        // The name is marked before the fields are visited, so a record that reaches itself
        // through its own fields throws instead of recursing without end.
        if (visitedRecord.alreadyVisited( fullName )) {
            throw new AvroFlattenerException( Messages.getMessage("AvroFlattener.model.REMBuilder.recursivityDetected",fullName) );
        }
        visitedRecord.startRecordVisit( fullName );

        // We are within a group choice : create a pseudo node for each record alternative of this group choice
        if (_currentNode.getAvroType() == AvroType.UNION) {

            // One pseudo node per record alternative, so keepUnion and removeUnionRecordNode can
            // later keep or fold it.
            REMNode recordNode = new REMNode( AvroType.RECORD );
            updateNodePaths( recordNode );
            linkNodes( _currentNode, recordNode );
            _currentNode = recordNode;
            visitRecordFields( schema, monitor, visitedRecord );
            _currentNode = recordNode.getParent();
        } else {
            // Visit all fields of the record
            visitRecordFields( schema, monitor, visitedRecord );
        }

        // Paired with startRecordVisit on every normal return. An exception leaves the mark set,
        // but it also aborts the build.
        visitedRecord.endRecordVisit( fullName );

    }

    /*
     * Visits all fields of the record
     */
    private void visitRecordFields( Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord )
    {
        List<Field> fields = schema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();
            // startField and endField bracket each field so nodes created inside carry this field
            // in their paths.
            _remNodePathBuilder.startField( field.name(), AvroSchemaUtils.getOriginalName( field ) );
            visitSchema( fieldSchema, monitor, visitedRecord );
            _remNodePathBuilder.endField();
        }
    }

    /*
     * Update paths from path builder to node
     */
    private void updateNodePaths( REMNode node )
    {
        // Copies the builder's current state, so it must follow the start call that opens this
        // node's step.
        node.setAvroLoc( _remNodePathBuilder.getAvroLoc() );
        node.setOriginalPath( _remNodePathBuilder.getOriginalPath() );
        node.setOriginalName( _remNodePathBuilder.getOriginalName() );
    }

    /*
     * Link parent and child
     */
    private void linkNodes( REMNode parent, REMNode child )
    {
        parent.addChild( child );
        child.setParent( parent );
        // Depth is one more than the parent's: root 0, an array under it 1, a map inside that
        // array 2.
        child.setDepth( parent.getDepth() + 1 );
    }

    /*
     * Unlinks parent and child
     */
    private void unlinkNodes( REMNode parent, REMNode child )
    {
        parent.removeChild( child );
        // Only the parent link is cleared; the depth keeps its old value.
        child.setParent( null );
    }
}
