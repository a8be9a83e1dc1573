package org.talend.transform.flattener.model;

import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.flattener.AvroSchemaUtils;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.FlattenerException;
import org.talend.transform.flattener.Messages;

/**
 * This class builds a Repeatable Element Model from an Avro schema.
 */
public class REMBuilder {

    private Schema _schema;

    private REMNode _rootNode;

    // cursor
    private FlattenNode _currentNode;

    private REMNodePathBuilder _remNodePathBuilder = new REMNodePathBuilder();

    private FlattenNodeFactory _nodeFactory;

    /**
     * Only record schemas are accepted; any other type throws before any field is set.
     */
    public REMBuilder(Schema schema) {
        // schema must be a record
        final Type schematype = schema.getType();
        if (schematype != Type.RECORD) {
            throw new FlattenerException(Messages.getMessage("AvroFlattener.model.REMBuilder.SchemaNotConform", //$NON-NLS-1$
                    schema.getName()));
        }
        _schema = schema;
        _nodeFactory = new FlattenNodeFactory();
    }

    /**
     * The path builder is cleared and a new root node is created on every call, so one builder can
     * run build more than once on the same schema.
     */
    public RepeatableElementModel build(ProgressMonitor monitor) {
        _remNodePathBuilder.clear();
        _rootNode = _nodeFactory.createRootNode();
        // init cursor
        _currentNode = _rootNode;
        _remNodePathBuilder.startRoot(_schema.getName(), AvroSchemaUtils.getOriginalName(_schema));
        // The root node takes its paths after startRoot, so its avroLoc is "/" followed by the
        // schema name.
        updateNodePaths(_currentNode);

        monitor.beginTask(Messages.getMessage("AvroFlattener.model.REMBuilder.ModelBuild"), ProgressMonitor.UNKNOWN); //$NON-NLS-1$
        VisitedRecord visitedRecord = new VisitedRecord();
        // The root record reaches visitStandardRecord with matching original paths, so its fields
        // attach directly to the root node and no extra RecordNode is created.
        visitSchema(_schema, monitor, visitedRecord);
        _remNodePathBuilder.endRoot();

        // count total number of primitives
        TotalPrimitiveCounter counter = new TotalPrimitiveCounter();
        // Primitives are counted only after the whole tree is built and the root step has been
        // popped.
        int totalNbrOfPrim = _rootNode.accept(counter).intValue();

        RepeatableElementModel model = new RepeatableElementModel(_rootNode, _nodeFactory.getNbrOfCreatedNodes(),
                totalNbrOfPrim);
        model.validateOutputs();
        monitor.done();
        return model;
    }

    /**
     * A cancelled visit stops descending, but build still counts, validates and returns a model
     * from the partial tree.
     */
    private void visitSchema(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        if (monitor.isCanceled()) {
            // cancel
            return;
        }
        final Type type = schema.getType();
        switch (type) {
        case RECORD:
            visitRecord(schema, monitor, visitedRecord);
            break;
        case ARRAY:
            visitArray(schema, monitor, visitedRecord);
            break;
        case MAP:
            visitMap(schema, monitor, visitedRecord);
            break;
        case UNION:
            visitUnion(schema, monitor, visitedRecord);
            break;
        // A null schema adds no node and no path step.
        case NULL:
            // nothing to do
            break;
        default:
            // primitives
            visitPrimitive(monitor);
            break;
        }
    }

    /**
     * The cursor goes back to the map's parent after the value type, so later siblings attach to
     * the same parent. Each startType must be matched by an endType with the same type.
     */
    private void visitMap(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        _remNodePathBuilder.startType(Type.MAP);
        // creation
        REMNode mapNode = _nodeFactory.createMapNode();
        // linking
        updateNodePaths(mapNode);
        linkNodes(_currentNode, mapNode);
        // cursor forwarding
        _currentNode = mapNode;
        // get values type
        Schema valueType = schema.getValueType();
        visitSchema(valueType, monitor, visitedRecord);
        // cursor backing
        _currentNode = _currentNode.getParent();
        _remNodePathBuilder.endType(Type.MAP);
    }

    /**
     * Create a PrimitiveNode under the current node
     *
     * @return the created PrimitiveNode
     */
    private PrimitiveNode visitPrimitive(ProgressMonitor monitor) {
        // The counts are raised before the new node is linked, so the new primitive itself is
        // never counted. Only its ancestors are.
        addPrimitiveNumberToAncestors(_currentNode);
        PrimitiveNode node = _nodeFactory.createPrimitiveNode();
        updateNodePaths(node);
        linkNodes(_currentNode, node);
        return node;
    }

    /**
     * Counts upward up to and including the nearest array or map, or up to the root. For example,
     * a primitive under a record under an array under the root adds 1 to the record and 1 to the
     * array, and leaves the root unchanged.
     */
    private void addPrimitiveNumberToAncestors(FlattenNode node) {
        node.addPrimitive();
        if (node.isRepeatableElement()) {
            // do not go upper
            return;
        } else if (!node.isRoot()) {
            addPrimitiveNumberToAncestors(node.getParent());
        }
    }

    /**
     * Visit a union: an optional union is visited as its non-null schema, any other union as a group choice.
     *
     * @param schema
     * @param monitor
     * @param visitedRecord
     */
    private void visitUnion(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        if (AvroSchemaUtils.isOptional(schema)) {
            // process optional
            Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
            visitSchema(optionalSchema, monitor, visitedRecord);
        } else {
            // anything else than optional : process Avro group choice
            visitGroupChoice(schema, monitor, visitedRecord);
        }
    }

    /**
     * For any union of more than one non-null value
     * 
     * @param schema
     * @param monitor
     * @param visitedRecord
     */
    private void visitGroupChoice(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        // Equal paths mean no field or alternative step has been pushed since the current node was
        // created, so the alternatives are mapped onto that node. Otherwise a UnionNode is
        // inserted between them.
        if (_currentNode.getOriginalPath().equals(_remNodePathBuilder.getOriginalPath())) {
            // no union node required : mapping alternatives on current node
            visitUnionTypes(schema, monitor, visitedRecord);
        } else {
            // create UnionNode, link it and visit the alternatives under it
            UnionNode unionNode = _nodeFactory.createUnionNode();
            updateNodePaths(unionNode);
            linkNodes(_currentNode, unionNode);
            _currentNode = unionNode;
            visitUnionTypes(schema, monitor, visitedRecord);
            // Restores the cursor to the union's parent so that following fields are not placed
            // under the union.
            _currentNode = unionNode.getParent();
        }
    }

    private void visitUnionTypes(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {

        // visit each non-null alternative
        int altIndex = 0;
        // Null alternatives neither get an index nor increment it. In [null, A, B], A gets index 0
        // and B gets index 1, which differs from their positions in the schema.
        List<Schema> types = schema.getTypes();
        for (Schema altSchema : types) {
            // if sub schema type is not null
            if (altSchema.getType() != Type.NULL) {
                // The original name is read before unwrapping, so the path uses the wrapper's
                // name, not the wrapped schema's name.
                String originalName = AvroSchemaUtils.getOriginalName(altSchema);
                if (AvroSchemaUtils.isTypeWrapper(altSchema)) {
                    altSchema = AvroSchemaUtils.unwrapSchema(altSchema);
                }
                _remNodePathBuilder.startAlternative(altIndex, originalName);
                visitSchema(altSchema, monitor, visitedRecord);
                _remNodePathBuilder.endAlternative();
                altIndex++;
            }
        }
    }

    private void visitArray(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        _remNodePathBuilder.startType(Type.ARRAY);

        REMNode arrayNode = _nodeFactory.createArrayNode();
        updateNodePaths(arrayNode);
        linkNodes(_currentNode, arrayNode);
        _currentNode = arrayNode;
        // get array elements type
        Schema elementType = schema.getElementType();
        // visit elements
        visitSchema(elementType, monitor, visitedRecord);
        _currentNode = _currentNode.getParent();
        _remNodePathBuilder.endType(Type.ARRAY);
    }

    /**
     * This method will visit schema that represents a record.<br/>
     * Note : even if Root can be considered as a record, Root is not processed in thid method.
     *
     * @param schema
     * @param monitor
     * @param visitedRecord
     */
    private void visitRecord(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        if (AvroSchemaUtils.isXmlAttributesWrapper(schema)) {
            // record wrapping a primitive value and its attributes
            visitAttributesWrapper(schema, monitor, visitedRecord);
        } else if (AvroSchemaUtils.isXmlAttribute(schema)) {
            // record of XML attributes : each field is visited as a primitive attribute
            visitAttributesRecord(schema, monitor, visitedRecord);
        } else {
            // standard record
            visitStandardRecord(schema, monitor, visitedRecord);
        }
    }

    /**
     * Outside an array, a new RecordNode flagged as a primitive wrapper holds the value. Inside an
     * array, the array node itself is flagged and receives the value directly.
     */
    private void visitAttributesWrapper(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        // process attributesWrapper if possible

        // only created when not inside an array
        RecordNode recordNode = null;
        // get current type if exists
        final Type type = _remNodePathBuilder.getType();
        // Reads the innermost type registered on the current path step. The result decides both
        // whether a node is created here and whether the cursor is restored at the end.
        if (type != Type.ARRAY) {
            recordNode = _nodeFactory.createRecordNode();
            // set this record node as primitiveWrapper
            recordNode.setPrimitiveWrapper(true);
            updateNodePaths(recordNode);
            linkNodes(_currentNode, recordNode);
            _currentNode = recordNode;
        } else {
            // ie if type is ARRAY, we don't create a new node but we reuse the array
            _currentNode.setPrimitiveWrapper(true);
        }
        // process subvalue, ie primitive
        visitPrimitive(monitor);
        // process attributes
        final String attributesFieldName = "Attributes"; //$NON-NLS-1$
        // The value primitive is created before the attributes, so it precedes them among the
        // children. The schema must have a field named "Attributes", because getField returns null
        // for an unknown name.
        Field attributesField = schema.getField(attributesFieldName);
        Schema attributesFieldSchema = attributesField.schema();
        _remNodePathBuilder.startField(attributesField.name(), AvroSchemaUtils.getOriginalName(attributesField));
        visitSchema(attributesFieldSchema, monitor, visitedRecord);
        _remNodePathBuilder.endField();

        // The cursor moved only when a RecordNode was created, so it is restored only in that
        // case.
        if (type != Type.ARRAY) {
            // cursor backing
            _currentNode = recordNode.getParent();
        }
    }

    private void visitAttributesRecord(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        RecordNode recordNode = _nodeFactory.createRecordNode();
        // flag the record node as holding attributes
        recordNode.setAttributes(true);
        updateNodePaths(recordNode);
        linkNodes(_currentNode, recordNode);
        _currentNode = recordNode;
        // add attributes
        visitAttributes(schema, monitor);
        _currentNode = recordNode.getParent();
    }

    /**
     * Visit fields of attributes record to build children.
     *
     * @param schema
     * @param monitor
     */
    private void visitAttributes(Schema schema, ProgressMonitor monitor) {
        List<Field> fields = schema.getFields();
        for (Field field : fields) {
            _remNodePathBuilder.startField(field.name(), AvroSchemaUtils.getOriginalName(field));
            visitAttribute(monitor);
            _remNodePathBuilder.endField();
        }
    }

    /**
     * Visit an attribute to create the corresponding primitive node, flagged as attribute.
     *
     * @param monitor
     */
    private void visitAttribute(ProgressMonitor monitor) {
        PrimitiveNode attributeNode = visitPrimitive(monitor);
        // The attribute flag is set after the node is already linked and counted as an ordinary
        // primitive.
        attributeNode.setAttribute(true);
    }

    /**
     * A record full name that is still being visited higher up throws a FlattenerException, which
     * stops recursive schemas. endRecordVisit runs after the subtree, so the tracking covers only
     * the current branch.
     */
    private void visitStandardRecord(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        String fullName = schema.getFullName();

        if (visitedRecord.alreadyVisited(fullName)) {
            throw new FlattenerException(Messages.getMessage("AvroFlattener.model.REMBuilder.recursivityDetected", //$NON-NLS-1$
                    fullName));
        }
        // track record
        visitedRecord.startRecordVisit(fullName);

        // depending on current position, record is either standard record or anonymous record
        if (!_currentNode.getOriginalPath().equals(_remNodePathBuilder.getOriginalPath())) {
            // Reached only when the paths differ. The RECORD type registered here is removed at
            // the end of this branch.
            _remNodePathBuilder.startType(Type.RECORD);
            RecordNode recordNode = _nodeFactory.createRecordNode();
            updateNodePaths(recordNode);
            linkNodes(_currentNode, recordNode);
            _currentNode = recordNode;

            if (AvroSchemaUtils.isTypeWrapper(schema)) {
                visitTypeWrapper(schema, monitor, visitedRecord);
            } else {
                visitRecordFields(schema, monitor, visitedRecord);
            }
            _currentNode = recordNode.getParent();
            _remNodePathBuilder.endType(Type.RECORD);
        } else {
            // no new node : fields are mapped on current node
            if (AvroSchemaUtils.isTypeWrapper(schema)) {
                visitTypeWrapper(schema, monitor, visitedRecord);
            } else {
                visitRecordFields(schema, monitor, visitedRecord);
            }
        }
        // backtrack record
        visitedRecord.endRecordVisit(fullName);
    }

    private void visitRecordFields(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        List<Field> fields = schema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();
            _remNodePathBuilder.startField(field.name(), AvroSchemaUtils.getOriginalName(field));
            visitSchema(fieldSchema, monitor, visitedRecord);
            _remNodePathBuilder.endField();
        }
    }

    /**
     * Wrapper fields push only an avroLoc step, so they change the avroLoc but never the original
     * path or the original name.
     */
    private void visitTypeWrapper(Schema schema, ProgressMonitor monitor, VisitedRecord visitedRecord) {
        List<Field> fields = schema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();
            _remNodePathBuilder.startTypeWrapper(field.name());
            visitSchema(fieldSchema, monitor, visitedRecord);
            _remNodePathBuilder.endTypeWrapper();
        }
    }

    /**
     * Copies the builder's current state, so it must be called after the step for this node has
     * been pushed.
     */
    private void updateNodePaths(FlattenNode node) {
        node.setAvroLoc(_remNodePathBuilder.getAvroLoc());
        node.setOriginalPath(_remNodePathBuilder.getOriginalPath());
        node.setOriginalName(_remNodePathBuilder.getOriginalName());
    }

    /**
     * Depth is always one more than the parent's depth.
     */
    private void linkNodes(FlattenNode parent, FlattenNode child) {
        parent.addChild(child);
        child.setParent(parent);
        child.setDepth(parent.getDepth() + 1);
    }
}
