package org.talend.transform.avro.flattener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.avro.SchemaBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.avro.flattener.FlattenerConfig.OutputParentColumns;
import org.talend.transform.avro.flattener.analysis.AnalysisModel;
import org.talend.transform.avro.flattener.analysis.AnalysisModelBuilder;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;
import org.talend.transform.avro.flattener.rules.FlatteningRules;
import org.talend.transform.avro.flattener.schema.FirstValuesContext;
import org.talend.transform.avro.flattener.schema.FlattenedSchema;
import org.talend.transform.avro.flattener.schema.Node;
import org.talend.transform.avro.flattener.schema.NodeNameBuilder;

/**
 * Flattens an avro schema. Analyzes the schema and determines the best and the most efficient way to flatten it. Takes
 * in account all the user's configuration and preferences.
 */
public class AvroFlattener {

    private static final String AGGREGATED = "AGGREGATED"; //$NON-NLS-1$

    private static final String ROW = "row"; //$NON-NLS-1$

    private static final String KEY = "key"; //$NON-NLS-1$

    private static final String VALUE = "value"; //$NON-NLS-1$

    private static final String AUTO_GEN_FIELD = "AUTO_GENERATED_FIELD"; //$NON-NLS-1$

    private NodeNameBuilder _nodeNameBuilder = new NodeNameBuilder();

    private List<FlattenedSchema> _flattenedSchemas = new ArrayList<>();

    private FlattenerConfig _config;

    public AvroFlattener(FlattenerConfig config) {
        // The config is copied because flatten() applies the estimated best settings onto _config.
        // Without the copy, the caller's FlattenerConfig would be changed by an automatic run.
        _config = config.getACopy();
    }

    /**
     * Flattens the supplied avro schema and produces a list of flattened schemas according to user's configuration
     * 
     * @param schema
     * @param monitor
     * @return flattened schemas
     */
    public List<Schema> flatten(Schema schema, IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor);
        // Three units of work: building the model, applying the rules and visiting the schema.
        subMonitor.beginTask("Exporting " + schema.getName(), 3); //$NON-NLS-1$
        // Results from an earlier call on the same instance are discarded.
        _flattenedSchemas.clear();

        // build the analysis model
        AnalysisModelBuilder analysisModelBuilder = new AnalysisModelBuilder(schema, _config);
        AnalysisModel model = analysisModelBuilder.build();
        if (subMonitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        subMonitor.worked(1);

        // In automatic mode, a simulation run with the default settings picks the best settings
        // for this schema and model. This must happen before the rules are built, because the
        // rules read _config.
        if (!_config.isUseManualSettings()) {
            FlattenerConfig defaultConfig = FlattenerConfig.getDefaultConfig();
            FlattenerSimulation simulation = new FlattenerSimulation(defaultConfig);
            FlattenerConfig bestConfig = simulation.estimateBestConfig(schema, model);
            _config.apply(bestConfig);
        }

        // The rules are created only after _config holds its final values, so they reflect either
        // the manual or the estimated settings.
        FlatteningRules rules = FlatteningRules.getDefaultFlatteningRules(_config);
        // associate nodes in the model to flattening rules
        rules.applyRules(model);
        if (subMonitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        subMonitor.worked(1);

        // The name builder is reset and the root started before flattenSchema, which reads the
        // current name.
        _nodeNameBuilder.clear();
        _nodeNameBuilder.startRoot(schema.getName());
        flattenSchema(schema, model, model.getRoot(), subMonitor);
        _nodeNameBuilder.endRoot();
        if (subMonitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        subMonitor.worked(1);

        // handle user settings related to children ids
        if (_flattenedSchemas.size() > 1) {
            // links can only be highlighted if more than one flattened schema is produced
            handleOutputParentColumns(_flattenedSchemas);
        }
        // simplify names for deeply nested elements
        if (_config.isCleanupColumnNames()) {
            // The three units given to beginTask are spent by now, so one more unit is reserved
            // for name cleanup.
            subMonitor.setWorkRemaining(1);
            simplifyNamesOfFlattenedSchemas(_flattenedSchemas);
            if (subMonitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            subMonitor.worked(1);
        }

        List<Schema> outputSchemas = new ArrayList<>();
        _flattenedSchemas.forEach(flattenedSchema -> {
            Schema outputSchema = buildSchema(flattenedSchema);
            outputSchemas.add(outputSchema);
        });

        subMonitor.done();
        // for memory, let's clean everything after the export is completed
        _nodeNameBuilder.clear(); // not needed anymore

        return outputSchemas;
    }

    /**
     * Flattens the supplied avro schema and produces a list of flattened schemas according to user's configuration
     * 
     * @param schema
     * @return flattened schemas
     */
    public List<Schema> flatten(Schema schema) {
        // Without a real monitor the run cannot be cancelled.
        return flatten(schema, new NullProgressMonitor());
    }

    /**
     * Flattens the supplied schema into a new flattened schema
     * 
     * @param schema
     * @param model
     * @param node
     * @param monitor
     */
    private void flattenSchema(Schema schema, AnalysisModel model, AnalysisModelNode node, IProgressMonitor monitor) {

        // The name is read from the builder, so the path for this node must already be started.
        FlattenedSchema flattenedSchema = new FlattenedSchema(node);
        String name = _nodeNameBuilder.peekName();
        flattenedSchema.setName(name);

        // Input row name
        String rowName = flattenedSchema.isRoot() ? FlattenerUtils.getRowName(schema) : null;
        if (rowName == null) {
            rowName = name + "_" + ROW; //$NON-NLS-1$
        }
        flattenedSchema.setRowName(rowName);

        // A main branch is only present on non-root nodes that are output.
        if (node.getFlatteningParams().getMainBranch() != null) { // not root and to be output
            flattenedSchema.setMainBranch(node.getFlatteningParams().getMainBranch());
        }

        // visit the schema
        visitSchema(schema, null, flattenedSchema, model, null, monitor);

        // The schema is added only after its subtree is visited. Any output branch met during the
        // visit calls flattenSchema recursively and is added first, so nested schemas come before
        // their parent and the root schema is always last in the list.
        _flattenedSchemas.add(flattenedSchema);
    }

    /**
     * Simplify the names of columns inside the list of flattened schemas, for all the deeply nested ones.
     * 
     * @param flattenedSchemas
     */
    private void simplifyNamesOfFlattenedSchemas(List<FlattenedSchema> flattenedSchemas) {
        for (FlattenedSchema flattenedSchema : flattenedSchemas) {
            flattenedSchema.simplifyNames();
        }
    }

    /**
     * Handles flattened schemas that are supposed to have the parent relationship ids
     * 
     * @param flattenedSchemas
     */
    private void handleOutputParentColumns(List<FlattenedSchema> flattenedSchemas) {
        for (FlattenedSchema flattenedSchema : flattenedSchemas) {
            // The root schema has no parent, so it never gets parent columns.
            if (!flattenedSchema.isRoot()) {
                AnalysisModelNode modelNode = flattenedSchema.getModelNode();
                // parent id
                if (modelNode != null && modelNode.getParentRecordSchema() != null) {
                    handleOutputParentColumns(modelNode.getParentRecordSchema(), flattenedSchema);
                }
            }
        }
    }

    /**
     * If the child has to keep the references of its parent, do it here.
     * <ul>
     * <li>If it's not the root element and the child has to keep the parent references:</li>
     * <li>If {@link OutputParentColumns#AUTO_GEN_FIELD} : Connection - Auto-generate parent column; Primitive type -
     * String; Read-Only</li>
     * <li>If {@link OutputParentColumns#DIRECT_SIBLINGS} : Columns - parent direct children of primitive type (ie. no
     * nested records etc.)</li>
     * <li>If {@link OutputParentColumns#ALL_SIBLINGS} : Columns - parent all children of primitive type (also the
     * children
     * we encounter through the entire tree (ie. including nested records etc.))</li>
     * </ul>
     * 
     * @param parentRecordSchema
     * @param flattenedSchema
     */
    private void handleOutputParentColumns(Schema parentRecordSchema, FlattenedSchema flattenedSchema) {
        // see how the relationships must be maintained
        OutputParentColumns outputParentColumns = _config.getOutputParentColumns();
        switch (outputParentColumns) {
        case DIRECT_SIBLINGS:
            populateWithDirectSiblings(parentRecordSchema, flattenedSchema);
            break;
        case ALL_SIBLINGS:
            populateWithAllSiblings(parentRecordSchema, flattenedSchema);
            break;
        case AUTO_GEN_FIELD:
            populateWithGenId(parentRecordSchema, flattenedSchema);
            break;
        // Any other setting adds no parent columns.
        default:
            break;
        }
    }

    /**
     * Clones and adds doc all direct siblings of primitive type to the parent flattened schema
     * 
     * @param parentRecordSchema
     * @param flattenedSchema
     */
    private void populateWithDirectSiblings(Schema parentRecordSchema, FlattenedSchema flattenedSchema) {
        // Only the parent's direct fields are considered. An optional primitive such as a union of
        // null and int counts as int, while nested records are ignored.
        List<Field> fields = parentRecordSchema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();

            // unwrap optional
            if (AvroSchemaUtils.isOptional(fieldSchema)) {
                fieldSchema = AvroSchemaUtils.getOptionalSchema(fieldSchema);
            }

            if (isPrimitiveType(fieldSchema)) {
                String avroLoc = getFieldAvroLoc(flattenedSchema, field);
                Node node = new Node(_nodeNameBuilder.getName(avroLoc), fieldSchema.getType(),
                        _nodeNameBuilder.getNameAsArray(avroLoc));
                saveProps(fieldSchema, node);
                flattenedSchema.addParentNode(node);
            }
        }
    }

    /**
     * Generate parent Id
     * 
     * @param parentRecordSchema
     * @param flattenedSchema
     */
    private void populateWithGenId(Schema parentRecordSchema, FlattenedSchema flattenedSchema) {
        // The generated parent column is always a STRING. Its comment is only set when
        // documentation is included.
        Node node = new Node(AUTO_GEN_FIELD, Type.STRING);
        if (_config.isIncludeDocumentation()) {
            node.setComment(Messages.getMessage("AvroFlattener.autoGeneratedField", parentRecordSchema.getName())); //$NON-NLS-1$
        }
        flattenedSchema.addParentNode(node);
    }

    /**
     * Clones and adds doc all siblings of primitive type (encountered along the way) to the parent flattened schema
     * 
     * @param parentRecordSchema
     * @param flattenedSchema
     */
    private void populateWithAllSiblings(Schema parentRecordSchema, FlattenedSchema flattenedSchema) {
        AvroLocationBuilder avroLocBuilder = new AvroLocationBuilder();
        String flattenedSchemaAvroLoc = flattenedSchema.getModelNode().getAvroLoc();
        // Drops the first character and the last path segment, so "/a/b/c" becomes "a/b". The
        // model location must contain a '/' after its first character, or substring throws.
        String avroLoc = flattenedSchemaAvroLoc.substring(1, flattenedSchemaAvroLoc.lastIndexOf("/")); //$NON-NLS-1$
        avroLocBuilder.startRoot(avroLoc);
        populateSiblingsFromRecord(parentRecordSchema, flattenedSchema, avroLocBuilder);
        avroLocBuilder.endRoot();
    }

    /**
     * Populates siblings analysing a single field schema
     * 
     * @param fieldSchema
     * @param field
     * @param flattenedSchema
     * @param avroLocBuilder
     */
    private void populateAllSiblings(Schema fieldSchema, Field field, FlattenedSchema flattenedSchema,
            AvroLocationBuilder avroLocBuilder) {
        // primitive
        if (isPrimitiveType(fieldSchema)) {
            String avroLoc = avroLocBuilder.get();
            Node node = new Node(_nodeNameBuilder.getName(avroLoc), fieldSchema.getType(),
                    _nodeNameBuilder.getNameAsArray(avroLoc));
            saveProps(fieldSchema, node);
            flattenedSchema.addParentNode(node);
            // record
        } else if (fieldSchema.getType().equals(Type.RECORD)) {
            populateSiblingsFromRecord(fieldSchema, flattenedSchema, avroLocBuilder);
        }
    }

    private void populateSiblingsFromRecord(Schema recordSchema, FlattenedSchema flattenedSchema,
            AvroLocationBuilder avroLocBuilder) {
        List<Field> fields = recordSchema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();
            // startField and endField must stay paired so the location returns to the parent after
            // each field.
            avroLocBuilder.startField(field.name());

            // unwrap optional
            if (AvroSchemaUtils.isOptional(fieldSchema)) {
                fieldSchema = AvroSchemaUtils.getOptionalSchema(fieldSchema);
            }

            // populate node
            populateAllSiblings(fieldSchema, field, flattenedSchema, avroLocBuilder);

            avroLocBuilder.endField();
        }
    }

    private String getFieldAvroLoc(FlattenedSchema flattenedSchema, Field field) {
        String name = flattenedSchema.getName();
        String avroLoc = flattenedSchema.getModelNode().getAvroLoc();
        // The model location must end with this schema's name, which is swapped for the field
        // name. With location "/root/items", name "items" and field "id" the result is "/root/id".
        // Any other location throws IllegalArgumentException.
        if (avroLoc.endsWith(name)) {
            // remove last name and append field name
            return avroLoc.substring(0, (avroLoc.length() - name.length())) + field.name();
        }
        throw new IllegalArgumentException(Messages.getMessage("AvroFlattener.invalidFieldAvroLoc", field.name())); //$NON-NLS-1$
    }

    /**
     * Determines whether the supplied schema represents a primitive type (including string, enum and fixed)
     * 
     * @param schema
     * @return true if primitive
     */
    private boolean isPrimitiveType(Schema schema) {
        // True for primitives, enums and fixed types.
        return !(!AvroSchemaUtils.isPrimitiveType(schema, false) && !AvroSchemaUtils.isOfType(schema, Type.ENUM)
                && !AvroSchemaUtils.isOfType(schema, Type.FIXED));
    }

    /**
     * Determines the category of the supplied avro schema and invokes the corresponding method to visit its nodes
     * 
     * @param schema
     * @param field
     * @param flattenedSchema
     * @param model
     * @param currentContext
     * @param monitor
     */
    private void visitSchema(Schema schema, Field field, FlattenedSchema flattenedSchema, AnalysisModel model,
            FirstValuesContext currentContext, IProgressMonitor monitor) {
        Type type = schema.getType();
        switch (type) {
        case RECORD:
            visitRecord(schema, flattenedSchema, model, currentContext, monitor);
            break;
        case ENUM:
            visitEnum(schema, field, flattenedSchema);
            break;
        case ARRAY:
            visitArray(schema, flattenedSchema, model, currentContext, monitor);
            break;
        case MAP:
            visitMap(schema, flattenedSchema, model, currentContext, monitor);
            break;
        case UNION:
            visitUnion(schema, field, flattenedSchema, model, currentContext, monitor);
            break;
        case FIXED:
            visitFixed(schema, field, flattenedSchema);
            break;
        // Null types produce no column.
        case NULL:
            // skip
            break;
        // Covers STRING, BYTES, INT, LONG, FLOAT, DOUBLE and BOOLEAN.
        default:
            // primitive type
            visitPrimitive(schema, field, flattenedSchema);
            break;
        }
    }

    /**
     * Visit a union type
     * 
     * @param schema
     * @param field
     * @param flattenedSchema
     * @param model
     * @param currentContext
     * @param monitor
     */
    private void visitUnion(Schema schema, Field field, FlattenedSchema flattenedSchema, AnalysisModel model,
            FirstValuesContext currentContext, IProgressMonitor monitor) {
        // optional ?
        if (AvroSchemaUtils.isOptional(schema)) {
            // handle it regardless of the config
            Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
            visitSchema(optionalSchema, field, flattenedSchema, model, currentContext, monitor);
        } else {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            int altIndex = 0;
            for (Schema altschema : schema.getTypes()) {
                // Each alternative is scoped by its position in the union. Alternatives are
                // visited in declaration order.
                _nodeNameBuilder.startAlternative(altIndex);

                // unwrap it if required
                if (AvroSchemaUtils.isTypeWrapper(altschema)) {
                    altschema = AvroSchemaUtils.unwrapSchema(altschema);
                }

                // handle primitive alternative as if it was a field, without
                // introducing a branch
                if (AvroSchemaUtils.isPrimitiveType(altschema, false)) {
                    String originalName = AvroSchemaUtils.getOriginalName(altschema);
                    String avroName = AvroUtils.toAvroName(originalName);
                    // use type as name for primitive records
                    _nodeNameBuilder.startField(avroName);
                    // add primitive node
                    Node node =
                            new Node(_nodeNameBuilder.getName(), altschema.getType(), _nodeNameBuilder.getNameAsArray());
                    saveProps(altschema, node);
                    flattenedSchema.addNode(node);
                    _nodeNameBuilder.endField();
                } else {
                    // The field is passed as null, so columns from non-primitive alternatives get
                    // no field doc or default.
                    visitSchema(altschema, null, flattenedSchema, model, currentContext, monitor);
                }

                _nodeNameBuilder.endAlternative();

                altIndex++;
            }
        }
    }

    /**
     * Visit a record
     * 
     * @param schema
     * @param flattenedSchema
     * @param model
     * @param currentContext
     * @param monitor
     */
    private void visitRecord(Schema schema, FlattenedSchema flattenedSchema, AnalysisModel model,
            FirstValuesContext currentContext, IProgressMonitor monitor) {
        List<Field> fields = schema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();
            String fieldName = field.name();
            // add field name
            if (currentContext != null) {
                _nodeNameBuilder.startField(fieldName, currentContext.getCurrentIndex());
            } else {
                _nodeNameBuilder.startField(fieldName);
            }
            visitSchema(fieldSchema, field, flattenedSchema, model, currentContext, monitor);
            _nodeNameBuilder.endField();
        }
    }

    /**
     * Visit an array
     * 
     * @param schema
     * @param flattenedSchema
     * @param model
     * @param currentContext
     * @param monitor
     */
    private void visitArray(Schema schema, FlattenedSchema flattenedSchema, AnalysisModel model,
            FirstValuesContext currentContext, IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        Schema elementType = schema.getElementType();

        // unwrap optional
        if (AvroSchemaUtils.isOptional(elementType)) {
            elementType = AvroSchemaUtils.getOptionalSchema(elementType);
        }

        // The analysis model must hold a node for every array and map path reached here, since its
        // flattening params are read at once.
        AnalysisModelNode currentNode = model.findNode(_nodeNameBuilder.getPath());
        FlatteningParams flatteningParams = currentNode.getFlatteningParams();

        // An output branch becomes its own flattened schema. Nothing is added to the current one
        // for this array.
        if (flatteningParams.isOutput()) {
            flattenSchema(elementType, model, currentNode, monitor);

        } else if (flatteningParams.isConcat()) {
            Node node = new Node(_nodeNameBuilder.getNameWithSuffix(AGGREGATED), elementType.getType(),
                    _nodeNameBuilder.getNameWithSuffixAsArray(AGGREGATED));
            saveProps(schema, node);
            flattenedSchema.addNode(node);

        } else if (flatteningParams.isFirstValues()) {
            // Column count for first values. A negative maxOccurs counts as undefined, and then
            // the configured count is used. With 5 configured and maxOccurs 3 the result is 3
            // either way. With 2 configured and maxOccurs 3, priority gives 3 and otherwise the
            // minimum gives 2. A size of 0 adds no columns.
            int size = _config.getNbrOfFirstValues();
            if (currentNode.getMaxOccurs() >= 0) {
                if (_config.isPriorityToMaxOccursIfDefined()) {
                    size = currentNode.getMaxOccurs();
                } else {
                    size = Math.min(size, currentNode.getMaxOccurs());
                }
            }
            FirstValuesContext context = new FirstValuesContext();
            // Indices run from 1 to size inclusive. They are carried into nested names through the
            // context.
            for (int i = 1; i < size + 1; i++) {
                context.setCurrentIndex(i);
                if (isPrimitiveType(elementType)) {
                    Node node = new Node(_nodeNameBuilder.getNameIndexed(i), elementType.getType(),
                            _nodeNameBuilder.getNameIndexedAsArray(i));
                    saveProps(schema, node);
                    flattenedSchema.addNode(node);
                } else {
                    visitSchema(elementType, null, flattenedSchema, model, context, monitor);
                }
            }

        } else {
            // Arrays that are neither output, concatenated nor expanded are inlined into the
            // current schema, keeping the caller's context.
            visitSchema(elementType, null, flattenedSchema, model, currentContext, monitor);
        }
    }

    /**
     * Visit a map
     * 
     * @param schema
     * @param flattenedSchema
     * @param model
     * @param currentContext
     * @param monitor
     */
    private void visitMap(Schema schema, FlattenedSchema flattenedSchema, AnalysisModel model,
            FirstValuesContext currentContext, IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        Schema valueType = schema.getValueType();

        // unwrap optional
        if (AvroSchemaUtils.isOptional(valueType)) {
            valueType = AvroSchemaUtils.getOptionalSchema(valueType);
        }

        AnalysisModelNode currentNode = model.findNode(_nodeNameBuilder.getPath());
        FlatteningParams flatteningParams = currentNode.getFlatteningParams();

        boolean handled = false;
        if (flatteningParams.isOutput()) {
            flattenSchema(valueType, model, currentNode, monitor);
            handled = true;

        } else if (flatteningParams.isConcat()) {
            // Unlike the array case, the map schema's props are not copied onto the aggregated
            // column.
            Node node = new Node(_nodeNameBuilder.getNameWithSuffix(AGGREGATED), valueType.getType(),
                    _nodeNameBuilder.getNameWithSuffixAsArray(AGGREGATED));
            flattenedSchema.addNode(node);
            handled = true;

        } else if (flatteningParams.isFirstValues()) {
            // Map expansion always uses the configured count. maxOccurs is not consulted here.
            int size = _config.getNbrOfFirstValues();
            FirstValuesContext context = new FirstValuesContext();
            for (int i = 1; i < size + 1; i++) {
                context.setCurrentIndex(i);
                addKeyValueColumns(schema, valueType, flattenedSchema, model, context, monitor);
            }
            handled = true;
        }

        if (!handled) {
            addKeyValueColumns(schema, valueType, flattenedSchema, model, currentContext, monitor);
        }
    }

    private void addKeyValueColumns(Schema schema, Schema valueType, FlattenedSchema flattenedSchema,
            AnalysisModel model, FirstValuesContext currentContext, IProgressMonitor monitor) {
        // Index -1 means no first-values expansion, giving plain "key" and "value". Inside an
        // expansion at index 2 the suffixes become "key_2" and "value_2". An index from an
        // enclosing array expansion is picked up the same way.
        int index = currentContext != null ? currentContext.getCurrentIndex() : -1;
        String key = index >= 0 ? KEY + "_" + index : KEY; //$NON-NLS-1$
        String value = index >= 0 ? VALUE + "_" + index : VALUE; //$NON-NLS-1$
        // add key and value columns
        Node node = new Node(_nodeNameBuilder.getNameWithSuffix(key), Type.STRING,
                _nodeNameBuilder.getNameWithSuffixAsArray(key));
        flattenedSchema.addNode(node);
        // optimize for primitive type
        if (AvroSchemaUtils.isPrimitiveType(valueType, false)) {
            node = new Node(_nodeNameBuilder.getNameWithSuffix(value), valueType.getType(),
                    _nodeNameBuilder.getNameWithSuffixAsArray(value));
            saveProps(schema, node);
            flattenedSchema.addNode(node);
        } else {
            // Non-primitive values add no "value" column. Their own nodes are visited under the
            // same context instead.
            visitSchema(valueType, null, flattenedSchema, model, currentContext, monitor);
        }
    }

    /**
     * Array elements, map values and union alternatives are visited with a null field and keep no
     * doc or default.
     */
    private void updateDocAndDefault(Field field, Node node) {
        if (field != null) {
            node.setComment(field.doc());
            node.setDefaultVal(field.defaultVal());
        }
    }

    /**
     * @param schema
     * @param field
     * @param flattenedSchema
     */
    private void visitPrimitive(Schema schema, Field field, FlattenedSchema flattenedSchema) {
        Node node = new Node(_nodeNameBuilder.getName(), schema.getType(), _nodeNameBuilder.getNameAsArray());
        updateDocAndDefault(field, node);
        saveProps(schema, node);
        flattenedSchema.addNode(node);
    }

    /**
     * @param schema
     * @param field
     * @param flattenedSchema
     */
    private void visitFixed(Schema schema, Field field, FlattenedSchema flattenedSchema) {
        Node node = new Node(_nodeNameBuilder.getName(), Type.FIXED, _nodeNameBuilder.getNameAsArray());
        node.setSize(schema.getFixedSize());
        updateDocAndDefault(field, node);
        saveProps(schema, node);
        flattenedSchema.addNode(node);
    }

    /**
     * @param schema
     * @param field
     * @param flattenedSchema
     */
    private void visitEnum(Schema schema, Field field, FlattenedSchema flattenedSchema) {
        Node node = new Node(_nodeNameBuilder.getName(), Type.ENUM, _nodeNameBuilder.getNameAsArray());
        node.setSymbols(schema.getEnumSymbols());
        updateDocAndDefault(field, node);
        saveProps(schema, node);
        flattenedSchema.addNode(node);
    }

    /**
     * Builds the resulting flattened schema
     * 
     * @param flattenedSchema
     * @return
     */
    private Schema buildSchema(FlattenedSchema flattenedSchema) {
        // top record container
        SchemaBuilder.TypeBuilder<Schema> typeBuilder = SchemaBuilder.builder();
        String name = flattenedSchema.getName();
        SchemaBuilder.RecordBuilder<Schema> rb = typeBuilder.record(name);
        if (flattenedSchema.getMainBranchPath() != null) {
            rb = rb.prop("talend.main.branch.path", flattenedSchema.getMainBranchPath()); //$NON-NLS-1$
        }

        SchemaBuilder.FieldAssembler<Schema> fa = rb.fields();

        // The output is a record named after the flattened schema, with a single field holding an
        // array of row records. For example, "orders" holds "orders_row" as an array of records
        // also named "orders_row".
        SchemaBuilder.FieldBuilder<Schema> fb = fa.name(flattenedSchema.getRowName());
        SchemaBuilder.ArrayBuilder<Schema> ab = typeBuilder.array();
        fb.type(ab.items(createMainRecordSchema(flattenedSchema, typeBuilder))).noDefault();

        return fa.endRecord();
    }

    /**
     * @param flattenedSchema
     * 
     * @param typeBuilder
     * @return
     */
    private Schema createMainRecordSchema(FlattenedSchema flattenedSchema, SchemaBuilder.TypeBuilder<Schema> typeBuilder) {
        SchemaBuilder.RecordBuilder<Schema> rb = typeBuilder.record(flattenedSchema.getRowName());
        SchemaBuilder.FieldAssembler<Schema> fa = rb.fields();
        for (int i = 0; i < flattenedSchema.getSize(); i++) {
            Node node = flattenedSchema.getNode(i);
            SchemaBuilder.FieldBuilder<Schema> fb = fa.name(node.getName());
            // Comments are kept on nodes but only written when documentation is included.
            if (node.getComment() != null && _config.isIncludeDocumentation()) {
                fb.doc(node.getComment());
            }
            Schema primitiveSchema = createPrimitiveSchema(node, typeBuilder);
            // wrap type as optional since mapping is not required (always null); a non-null default
            // must match the first union branch, so null goes last in that case
            Object defaultVal = node.getDefaultVal();
            SchemaBuilder.GenericDefault<Schema> genericDefault = fb.type((defaultVal != null && defaultVal != JsonProperties.NULL_VALUE)
                    ? typeBuilder.unionOf().type(primitiveSchema).and().nullType().endUnion()
                    : wrapAsOptional(primitiveSchema, typeBuilder));
            // set default value
            if (defaultVal != null) {
                if (defaultVal == JsonProperties.NULL_VALUE) {
                    // In this avro api, setting a default value to null means
                    // that the user does
                    // not provide one, so let's trick it and set a default value
                    // of null when
                    // defaultVal is NULL_VALUE
                    genericDefault.withDefault(null);
                } else {
                    genericDefault.withDefault(defaultVal);
                }
            } else {
                genericDefault.noDefault();
            }
        }
        return fa.endRecord();
    }

    /**
     * @param schema
     * @param typeBuilder
     * @return
     */
    private Schema wrapAsOptional(Schema schema, SchemaBuilder.TypeBuilder<Schema> typeBuilder) {
        SchemaBuilder.BaseTypeBuilder<SchemaBuilder.UnionAccumulator<Schema>> ub = typeBuilder.unionOf();
        // Null is the first branch, which is what allows the null default set in
        // createMainRecordSchema.
        SchemaBuilder.UnionAccumulator<Schema> acc = ub.nullType();
        acc = acc.and().type(schema);
        return acc.endUnion();
    }

    /**
     * @param node
     * @param typeBuilder
     * @return
     */
    private Schema createPrimitiveSchema(Node node, SchemaBuilder.TypeBuilder<Schema> typeBuilder) {
        Schema schema = null;
        Type avroType = node.getType();
        switch (avroType) {
        case ENUM:
            // Enum and fixed types are named after the column they belong to.
            SchemaBuilder.EnumBuilder<Schema> enumBldr = typeBuilder.enumeration(node.getName());
            populateProps(enumBldr, node);
            schema = enumBldr.symbols(node.getSymbols());
            break;
        case FIXED:
            SchemaBuilder.FixedBuilder<Schema> fixedBldr = typeBuilder.fixed(node.getName());
            populateProps(fixedBldr, node);
            schema = fixedBldr.size(node.getSize());
            break;
        case STRING:
            SchemaBuilder.StringBldr<Schema> stringBldr = typeBuilder.stringBuilder();
            populateProps(stringBldr, node);
            schema = stringBldr.endString();
            break;
        case BYTES:
            SchemaBuilder.BytesBuilder<Schema> bytesBldr = typeBuilder.bytesBuilder();
            populateProps(bytesBldr, node);
            schema = bytesBldr.endBytes();
            break;
        case INT:
            SchemaBuilder.IntBuilder<Schema> intBldr = typeBuilder.intBuilder();
            populateProps(intBldr, node);
            schema = intBldr.endInt();
            break;
        case LONG:
            SchemaBuilder.LongBuilder<Schema> longBldr = typeBuilder.longBuilder();
            populateProps(longBldr, node);
            schema = longBldr.endLong();
            break;
        case FLOAT:
            SchemaBuilder.FloatBuilder<Schema> floatBldr = typeBuilder.floatBuilder();
            populateProps(floatBldr, node);
            schema = floatBldr.endFloat();
            break;
        case DOUBLE:
            SchemaBuilder.DoubleBuilder<Schema> doubleBldr = typeBuilder.doubleBuilder();
            populateProps(doubleBldr, node);
            schema = doubleBldr.endDouble();
            break;
        case BOOLEAN:
            SchemaBuilder.BooleanBuilder<Schema> booleanBldr = typeBuilder.booleanBuilder();
            populateProps(booleanBldr, node);
            schema = booleanBldr.endBoolean();
            break;
        // Records, arrays, maps, unions and null cannot be a column type.
        default:
            throw new IllegalArgumentException(
                    Messages.getMessage("AvroFlattener.invalidPrimitiveType", avroType)); //$NON-NLS-1$
        }
        return schema;
    }

    private void populateProps(SchemaBuilder.PropBuilder<?> builder, Node node) {
        Map<String, String> props = node.getProps();
        for (Map.Entry<String, String> entry : props.entrySet()) {
            builder.prop(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Schema props are stored on the node as strings using toString, and restored later by
     * populateProps.
     */
    private void saveProps(Schema schema, Node node) {
        Map<String, Object> props = schema.getObjectProps();
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            node.addProp(entry.getKey(), entry.getValue().toString());
        }
    }
}
