/*
 * Walks an Avro record schema depth-first and builds the matching UnflatNodeImpl tree through the
 * factory. The walk keeps mutable state across its calls: a stack of name segments that forms each
 * original path, the current node, the parent that new field nodes join, and the last record or
 * array schema seen. The top record becomes the root, and a single-field top-level array becomes
 * an ARRAY node holding the element fields. Nullable unions are unwrapped. Maps, other unions, and
 * records met after a field are rejected with UnflattenerException. Nothing resets this state
 * between build calls.
 */
package org.talend.transform.unflattener.model.internal;

import java.util.List;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;

/**
 * Visits Avro schema to create an unflattening model
 * made of {@link UnflatNode}.
 */
public class UnflatNodeBuilder {

private UnflatNodeFactory nodeFactory;
    
    private UnflatNodeImpl root;
    
    private UnflatNodeImpl currentNode;
    
    private UnflatNodeImpl parent;
    
    /**
     * Segments are pushed when a record or field is entered and popped when it is left. The root's
     * segment is pushed once and never popped.
     */
    private Stack<String> pathSegments = new Stack<String>();
    
    private static final String SLASH = "/";

    /**
     * The last record or array schema entered; visitArray reads its fields to take the row name.
     */
    private Schema previousSchema;
    
    /**
     * Set only when an ARRAY node is created; stays null for a flat record.
     */
    protected String rowName;

    
    public UnflatNodeBuilder(UnflatNodeFactory nodeFactory) {
        this.nodeFactory = nodeFactory;
    }

    /**
     * @return the name of the input row attached to this unflatten*
     */
    public String getInputRowName() {
        return this.rowName;
    }
    
    /**
     * Create the root node of the UnflatenningModel with the specified input 
     * schema
     * @param inputSchema
     * @return a {@link UnflatNodeImpl}, the root node of the model
     */
    public UnflatNodeImpl build(Schema inputSchema) {

        if (inputSchema == null) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.model.unflatNodeBuilder.inputSchemaNull"));
        }

        Type inputSchemaType = inputSchema.getType();
        if ( inputSchemaType != Type.RECORD) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.model.unflatNodeBuilder.invalidInputSchema", inputSchemaType));
        }

        // The root record has no enclosing field, hence null.
        visitSchema(inputSchema, null);

        return root;
    }

    private void visitSchema(Schema schema, Field field) {

        Type schemaType = schema.getType();
        switch (schemaType) {
        case RECORD: {
            visitRecord(schema, field);
            break;
        }

        case ARRAY: {
            visitArray(schema, field);
            break;
        }

        case MAP:
            visitMap(schema, field);
            break;

        case UNION:
            visitUnion(schema, field);
            break;

        default: {
            visitField(schema, field);
            break;
        }

        }
    }

    private void visitRecord(Schema schema, Field field) {

        String schemaName = AvroSchemaUtils.getOriginalName(schema);
        
        // currentNode is null only for the first record, which becomes root, parent and current
        // node at once. For Root{rows: array<Item{a,b}>} the tree is Root / rows (ARRAY) / a, b.
        if (currentNode == null) { // root
            pathSegments.push(schemaName);
            UnflatNodeImpl record = nodeFactory.createRoot(schemaName, getOriginalPath());
            currentNode = record;
            this.parent = record;
            this.root = record;

        } else {
            // A record reached right after a field node was created is rejected.
            if(currentNode.getType() == UnflatNode.Type.FIELD){
                throw new UnflattenerException(
                        Messages.getMessage("Unflattener.model.unflatNodeBuilder.unsupportRecordSchema"));
            }
        }
        // Recorded before visiting the fields, so an array field sees its enclosing record here.
        previousSchema = schema;
        List<Schema.Field> fields= schema.getFields();
        for (Schema.Field recordField : fields) {
            pathSegments.push(recordField.name());
            visitSchema(recordField.schema(), recordField);
            pathSegments.pop();
        }
    }

    private void visitArray(Schema schema, Field field) {

        // An array is accepted only while the current node is the root, and the enclosing record
        // must have exactly one field. That field's name becomes rowName and the array node's
        // name.
        if(currentNode.getType() != UnflatNode.Type.ROOT){
            throw new UnflattenerException(
                    Messages.getMessage("Unflattener.model.unflatNodeBuilder.unsupportArraySchema"));        
        }
        
        if(previousSchema.getFields().size()>1){
            throw new UnflattenerException(
                    Messages.getMessage("Unflattener.model.unflatNodeBuilder.invalideParentArraySchema"));
        }
        
        
        rowName = previousSchema.getFields().get(0).name();
        UnflatNodeImpl array = nodeFactory.createArray(rowName);
        linkNodes(currentNode, array);
        currentNode = array;
        this.parent = array;
        // The element type is visited with the array's own field, so a primitive element becomes a
        // field named after that field.
        previousSchema = schema;
        visitSchema(schema.getElementType(), field);
    }

    private void visitMap(Schema schema, Field field) {
        throw new UnflattenerException(
                Messages.getMessage("Unflattener.model.unflatNodeBuilder.unsupportedSchemaType", schema.getType()));
    }

   
    /**
     * Only unions that AvroSchemaUtils treats as optional are unwrapped; the same field is passed
     * on so the node keeps the field's name.
     */
    private void visitUnion(Schema schema, Field field) {

        if (AvroSchemaUtils.isOptional(schema)) {
            visitSchema(AvroSchemaUtils.getOptionalSchema(schema), field);
        } else {
            throw new UnflattenerException(
                    Messages.getMessage("Unflattener.model.unflatNodeBuilder.unsupportedSchemaType", schema.getType()));
        }
    }

    /**
     * Fields join this.parent (the root or the array), not currentNode. Making the field current
     * is what makes a later record fail in visitRecord.
     */
    private void visitField(Schema schema, Field field) {
            UnflatNodeImpl fieldNode = nodeFactory.createField(field.name(), getOriginalPath(), schema);
            linkNodes(this.parent, fieldNode);
            currentNode = fieldNode;
    }

    private void linkNodes(UnflatNodeImpl parent, UnflatNodeImpl child) {
        parent.addChild(child);
        child.setParent(parent);
    }

    /**
     * Stack iteration runs bottom to top, so segments [Root, rows, a] give "/Root/rows/a".
     */
    private String getOriginalPath() {
        StringBuilder buf= new StringBuilder();
        for (String pathSegment : pathSegments) {
            buf.append(SLASH);
            buf.append(pathSegment);
        }
        return buf.toString();
    }
}
