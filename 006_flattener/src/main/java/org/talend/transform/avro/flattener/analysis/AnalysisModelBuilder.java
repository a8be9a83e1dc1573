/*
 * Walks an Avro schema depth-first and builds an AnalysisModelNode tree. Primitive fields add
 * columns to the current node, each array or map becomes a loop child, and each non-optional union
 * becomes a union node that is kept only when some alternative is a loop or a record with
 * children. _currentNode is the shared cursor: each visit method moves it down to a node it
 * creates and moves it back to the parent afterwards. _avroLocBuilder is pushed and popped in the
 * same nesting, so each node gets the location at the point it was created. build resets this
 * state, wraps the tree in an AnalysisModel and stores the weights estimated by WeightAnalysis.
 */
package org.talend.transform.avro.flattener.analysis;

import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.flattener.FlattenerConfig;
import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode.AvroType;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode.LoopType;

public class AnalysisModelBuilder {
    
    private Schema _schema;
    private FlattenerConfig _config;

    private AnalysisModelNode _rootNode;
    private AnalysisModelNode _currentNode;
    
    /**
     * One location builder is reused across calls to build, which clears it first.
     */
    private AvroLocationBuilder _avroLocBuilder = new AvroLocationBuilder();
    
    
    public AnalysisModelBuilder(Schema schema, FlattenerConfig config) {
        _schema = schema;
        _config = config;
    }
    
    public AnalysisModel build() {
    
        _avroLocBuilder.clear();
        
        // The root is always a RECORD node at depth 0 and loop depth 0; a top-level record's
        // primitive fields add columns straight to it.
        _rootNode = new AnalysisModelNode(AvroType.RECORD);
        _rootNode.setDepth(0);
        _rootNode.setLoopDepth(0);
        
        _currentNode = _rootNode;
        
        _avroLocBuilder.startRoot(_schema.getName());
        _currentNode.setAvroLoc(_avroLocBuilder.get());
        
        // The root has no enclosing record; visitRecordFields passes each record down as the
        // parent record schema of its fields.
        visitSchema(_schema, null);
        
        _avroLocBuilder.endRoot();
        
        // The model is built from the finished tree, so its cache and max loop depth cover every
        // node created above.
        AnalysisModel model = new AnalysisModel(_rootNode);
        
        WeightAnalysis weightAnalysis = new WeightAnalysis(_config);
        
        double initialWeight = weightAnalysis.estimateInitialWeight(_rootNode);
        model.setInitialWeight(initialWeight);
        
        double finalWeight = weightAnalysis.estimateDefaultFinalWeight(_rootNode);
        model.setDefaultFinalWeight(finalWeight);
        
        return model;
    }
    
    /**
     * Called only for kept unions, after setNbrOfAlternatives. Each child gets 1/n, where n
     * excludes null; e.g. for null, a record and an array, n=2 and each child gets 0.5. A null
     * alternative creates no child, so the children's factors add up to 1.
     */
    private void computeWeightFactors(AnalysisModelNode unionNode) {
        
        int nbrOfAlternatives = unionNode.getNbrOfAlternatives();
        double weightFactor = 1.0 / nbrOfAlternatives;
        
        for (int i=0; i < unionNode.getChildrenSize(); i++) {
            AnalysisModelNode child = unionNode.getChild(i);
            child.setWeightFactor(weightFactor);
        }
    }
    
    /**
     * parentRecordSchema is the nearest enclosing record and is stored only on array nodes. NULL
     * creates nothing; every type not listed, such as string, enum or fixed, counts as one
     * primitive column.
     */
    private void visitSchema(Schema schema, Schema parentRecordSchema) {
        
        Type type = schema.getType();
        
        switch (type) {
        
        case RECORD:
            visitRecord(schema);
            break;
            
        case ARRAY:
            visitArray(schema, parentRecordSchema);
            break;
            
        case MAP:
            visitMap(schema, parentRecordSchema);
            break;
            
        case UNION:
            visitUnion(schema, parentRecordSchema);
            break;
            
        case NULL:
            // visit nothing
            break;
            
        default: // primitive
            visitPrimitive();
            break;
        }
    }
    
    /**
     * Inside a union, a primitive alternative gets its own RECORD wrapper holding one column, so
     * it counts as an alternative. Elsewhere the column goes to the current node, which is the
     * loop node itself when this is an array element or map value.
     */
    private void visitPrimitive() {
        
        if (_currentNode.getAvroType() == AvroType.UNION) {
            AnalysisModelNode primitiveNode = new AnalysisModelNode(AvroType.RECORD); // use RECORD wrapper for primitive
            primitiveNode.setAvroLoc(_avroLocBuilder.get());
            linkNodes(_currentNode, primitiveNode);
            primitiveNode.incrementColumns(1);
            
        } else {
            // Primitive fields are added to current record node
            _currentNode.incrementColumns(1);
        }
    }
    
    /**
     * Only a record that is a union alternative gets its own node. A record reached as a field,
     * element or value merges its fields into the current node, so nested record columns add up on
     * the enclosing record or loop node.
     */
    private void visitRecord(Schema schema) {
        
        if (_currentNode.getAvroType() == AvroType.UNION) {
            // Create a record node to reference this record
            AnalysisModelNode recordNode = new AnalysisModelNode(AvroType.RECORD);
            recordNode.setAvroLoc(_avroLocBuilder.get());
            
            linkNodes(_currentNode, recordNode);
            
            _currentNode = recordNode;
            visitRecordFields(schema);
            // Returns the cursor to the union so that the next alternative links under it too.
            _currentNode = recordNode.getParent();
            
        } else {
            visitRecordFields(schema);
        }
    }
    
    private void visitRecordFields(Schema schema) {
        
        List<Field> fields = schema.getFields();
        
        for (Field field : fields) {
            Schema fieldSchema = field.schema();
            
            // The field name is pushed before descending and popped after, so nodes created inside
            // get a location that includes the field path.
            _avroLocBuilder.startField(field.name());
            
            // Passing this record makes it the parent record schema of any array among its fields.
            visitSchema(fieldSchema, schema);
            
            _avroLocBuilder.endField();
        }
    }
    
    private void visitArray(Schema schema, Schema parentRecordSchema) {
        
        // A negative value is later read as unbounded by AnalysisModelNode.initRows.
        int maxOccurs = AvroSchemaUtils.getMaxOccurs(schema);
        
        // Computed before the loop node becomes current, because getLoopType looks at the parent's
        // loop type.
        LoopType loopType = getLoopType(schema, _currentNode);
        
        AnalysisModelNode loopNode = new AnalysisModelNode(AvroType.ARRAY, loopType);
        loopNode.setParentRecordSchema(parentRecordSchema);
        loopNode.setAvroLoc(_avroLocBuilder.get());
        loopNode.setMaxOccurs(maxOccurs);
        
        linkNodes(_currentNode, loopNode);
        _currentNode = loopNode;
        
        Schema elementType = schema.getElementType();
        
        visitSchema(elementType, parentRecordSchema);
        
        // Relies on the element visit having left the cursor back on loopNode.
        _currentNode = _currentNode.getParent();
    }
    
    private void visitMap(Schema schema, Schema parentRecordSchema) {
        
        // Unlike arrays, map nodes get no maxOccurs and no parent record schema, so they keep -1
        // and count as unbounded when rows are computed.
        LoopType loopType = getLoopType(schema, _currentNode);
        
        AnalysisModelNode mapNode = new AnalysisModelNode(AvroType.MAP, loopType);
        mapNode.setAvroLoc(_avroLocBuilder.get());
        
        linkNodes(_currentNode, mapNode);
        _currentNode = mapNode;
        
        Schema valueType = schema.getValueType();
        
        visitSchema(valueType, parentRecordSchema);
        
        _currentNode = _currentNode.getParent();
    }
    
    private void visitUnion(Schema schema, Schema parentRecordSchema) {
        
        // A union accepted by isOptional is replaced by the schema getOptionalSchema returns, so
        // no union node is created and the branch is visited in place.
        if (AvroSchemaUtils.isOptional(schema)) {
            // Return only not null alternative
            Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
            
            visitSchema(optionalSchema, parentRecordSchema); // recursive call
            
        } else {
            // Create a union node to handle choice        
            visitGroupChoice(schema, parentRecordSchema);
        }
    }
    
    private void visitGroupChoice(Schema schema, Schema parentRecordSchema) {
        
        AnalysisModelNode unionNode = new AnalysisModelNode(AvroType.UNION);
        unionNode.setAvroLoc(_avroLocBuilder.get());
        
        linkNodes(_currentNode, unionNode);
        // With the union as cursor, visitRecord and visitPrimitive see the UNION type and give
        // each alternative its own child node.
        _currentNode = unionNode; // Visiting union alternatives may change current node
        
        visitUnionTypes(schema, parentRecordSchema);
        
        // Decided only after all alternatives are visited, since it depends on the child nodes
        // they created; in the removal branch removeUnionNode moves the cursor back itself.
        if (keepUnion(unionNode)) {
            // Union is kept: weight factors are a linear distribution among all alternatives
            computeWeightFactors(unionNode);
            _currentNode = unionNode.getParent(); // rebind current node
        } else {
            // No complex alternative: delete union and move its columns up
            removeUnionNode(unionNode);
        }
    }
    
    /**
     * Example: a union of null, int and string gives 3 - 1 = 2.
     */
    private int getNbrOfAlternatives(Schema union) {
        // Size of union - 1 for nulls alternative
        int nbrOfAlternatives = union.getTypes().size();
        
        if (AvroSchemaUtils.hasNullAlternative(union)) {
            nbrOfAlternatives--;
        }
        
        return nbrOfAlternatives;
    }
    
    private void visitUnionTypes(Schema schema, Schema parentRecordSchema) {
        
        List<Schema> types  = schema.getTypes();
        
        if (_currentNode.getAvroType() == AvroType.UNION) {
            // The count must be set here, before computeWeightFactors or removeUnionNode divide by
            // it.
            _currentNode.setNbrOfAlternatives(getNbrOfAlternatives(schema));
        }
        
        int altIndex = 0;
        
        for (Schema altSchema : types) {
            // The index counts null too, so in a union of null, A and B the alternative A is at
            // index 1.
            _avroLocBuilder.startAlternative(altIndex);
            
            visitSchema(altSchema, parentRecordSchema); // recursive call
            
            _avroLocBuilder.endAlternative();
            
            altIndex++;
        }
    }
    
    /**
     * Remove a union node (this method is invoked when no alternative is complex). The union's own
     * columns and the average columns of its alternatives are added to the current node.
     * @param unionNode
     */
    private void removeUnionNode(AnalysisModelNode unionNode) {
        
        int nbrOfAlternatives = unionNode.getNbrOfAlternatives();
        
        // The cursor moves back to the parent before unlinking, so the columns below are added to
        // the parent.
        _currentNode = unionNode.getParent();
        // The wrapper children stay attached to the detached union and leave the tree with it.
        unlinkNodes(_currentNode, unionNode);
        
        // Move up union's columns
        
        double unionColumns = unionNode.getColumns();
        _currentNode.incrementColumns(unionColumns);
        
        double childColumns = 0;

        for (int i=0; i < unionNode.getChildrenSize(); i++) {
            
            AnalysisModelNode recordNode = unionNode.getChild(i);
            childColumns += recordNode.getColumns();
        }
        // Example: wrappers for int and string hold 1 column each, giving 2 / 2 = 1.0 added to the
        // parent; for int, string and a record of 4 primitive fields it is 6 / 3 = 2.0, so column
        // counts can be fractional averages.
        _currentNode.incrementColumns(childColumns/nbrOfAlternatives); // only one union alternative applies at runtime
    }
    
    /**
     * Check whether union must be kept or not
     * Return true if at least one alternative:
     * - is a complex type
     * OR
     * - is a record with children
     * @param unionNode
     * @return
     */
    private boolean keepUnion(AnalysisModelNode unionNode) {
        
        for (int i=0; i < unionNode.getChildrenSize(); i++) {
            AnalysisModelNode child = unionNode.getChild(i);
            
            // A childless RECORD child is a primitive wrapper or a record of primitive fields
            // only; any array or map child, or any record holding such a node, keeps the union.
            if (child.getAvroType() != AvroType.RECORD || child.hasChildren()) {
                return true;
            }
        }
        
        return false;
    }
    
    private LoopType getLoopType(Schema schema, AnalysisModelNode parent) {
        
        LoopType parentLoopType = null;
        
        if (parent.isLoop()) {
            parentLoopType = parent.getLoopType();
        }
        
        // Example: for an array of arrays of int, the outer array resolves to PRIMITIVE, and the
        // inner one then takes this shortcut from its parent.
        if (parentLoopType == LoopType.PRIMITIVE) {
            // No need to compute
            return LoopType.PRIMITIVE;
        }
        
        Schema elementType = getLoopElementType(schema);
        
        // Unwraps nested arrays and maps until a non-loop element is reached; e.g. an array of
        // maps of records resolves to the record and gives COMPLEX.
        while (isLoop(elementType)) {
            // As we could have loops in loops, we compute element type until we reach a definitive answer
            elementType = getLoopElementType(elementType);
        }
        
        // Anything else, such as a record or a non-optional union, makes the loop COMPLEX.
        if (isPrimitiveType(elementType)) {
            return LoopType.PRIMITIVE;
        } else {
            return LoopType.COMPLEX;
        }
    }
    
    private boolean isLoop(Schema schema) {
        
        if (isArray(schema) || isMap(schema)) {
            return true;
        } else {
            return false;
        }
    }
    
    private boolean isArray(Schema schema) {
        return AvroSchemaUtils.isOfType(schema, Schema.Type.ARRAY, true);
    }
    
    private boolean isMap(Schema schema) {
        return AvroSchemaUtils.isOfType(schema, Schema.Type.MAP, true);
    }
    
    private Schema getLoopElementType(Schema schema) {
        
        switch (schema.getType()) {
        
        case ARRAY:
            return getElementType(schema);
            
        case MAP:
            return getValueType(schema);
        
        default:
            // Callers only pass schemas whose type is array or map.
            throw new IllegalArgumentException(Messages.getMessage("AnalysisModelBuilder.InvalidSchemaType"));
        }        
    }
    
    private Schema getElementType(Schema schema) {
        
        Schema elementType = schema.getElementType();
        
        // An optional element is unwrapped, so an array of nullable int still resolves to a
        // primitive element.
        if (AvroSchemaUtils.isOptional(elementType)) {
            // Get not null alternative
            elementType = AvroSchemaUtils.getOptionalSchema(elementType);
        }
        
        return elementType;         
    }
    
    private Schema getValueType(Schema schema) {
        
        Schema valueType = schema.getValueType();
        
        if (AvroSchemaUtils.isOptional(valueType)) {
            // Get not null alternative
            valueType = AvroSchemaUtils.getOptionalSchema(valueType);
        }
        
        return valueType;         
    }
    
    private boolean isPrimitiveType(Schema schema) {
        if (AvroSchemaUtils.isPrimitiveType(schema, false)
                || AvroSchemaUtils.isOptionalPrimitiveType(schema)
                || AvroSchemaUtils.isOfType(schema, Schema.Type.ENUM, true)
                || AvroSchemaUtils.isOfType(schema, Schema.Type.FIXED, true)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Depth is always the parent's plus one. Loop depth counts array and map nodes from the root
     * down to and including the child; e.g. an array inside an array has loop depth 2, while
     * unions and wrappers inherit the parent's value.
     */
    private void linkNodes(AnalysisModelNode parent, AnalysisModelNode child) {
        parent.addChild(child);
        child.setParent(parent);
        
        child.setDepth(parent.getDepth() + 1);
        if (child.isLoop()) {
            child.setLoopDepth(parent.getLoopDepth() + 1);
        } else {
            child.setLoopDepth(parent.getLoopDepth());
        }
    }
    
    private void unlinkNodes(AnalysisModelNode parent, AnalysisModelNode child) {
        // Only the parent's link is cut; the child keeps its own children.
        parent.removeChild(child);
        child.setParent(null);
    }
}
