/*
 * Turns a nested Avro schema into a flat one in two passes. buildFSM walks the input schema
 * recursively, turning each leaf into a Column of a FlattenedSchemaModel: a primitive, enum or
 * fixed value, a primitive array item, or a map key and value. Column names come from the shared
 * ColumnNameBuilder, whose start and end calls bracket each record field, array, map and union
 * branch. Arrays and maps not in the pivot of the RepeatableElementModel are unrolled once per
 * occurrence up to their max occurs, while pivot ones are visited once. buildSchema then emits a
 * root record whose single array field holds row records with one nullable field per column.
 */
package org.talend.transform.avro.flattener.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.BooleanBuilder;
import org.apache.avro.SchemaBuilder.BytesBuilder;
import org.apache.avro.SchemaBuilder.DoubleBuilder;
import org.apache.avro.SchemaBuilder.EnumBuilder;
import org.apache.avro.SchemaBuilder.FieldAssembler;
import org.apache.avro.SchemaBuilder.FixedBuilder;
import org.apache.avro.SchemaBuilder.FloatBuilder;
import org.apache.avro.SchemaBuilder.GenericDefault;
import org.apache.avro.SchemaBuilder.IntBuilder;
import org.apache.avro.SchemaBuilder.LongBuilder;
import org.apache.avro.SchemaBuilder.PropBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;
import org.apache.avro.SchemaBuilder.StringBldr;
import org.apache.avro.SchemaBuilder.TypeBuilder;
import org.apache.avro.SchemaBuilder.UnionAccumulator;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.flattener.CustomPropertyFilter;
import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

public class AvroFlattener {
    /**
     * Each visit method calls matching start and end methods on this builder, so names, original
     * paths and Avro locations read between those calls belong to the element being visited;
     * buildFSM clears it first.
     */
    private ColumnNameBuilder _columnNameBuilder = new ColumnNameBuilder();
    /**
     * Model produced by the last buildFSM call, null before any; flatten hands it straight to
     * buildSchema.
     */
    private FlattenedSchemaModel _flattenedSchema;
    /**
     * Filters consulted by isFilteredProp; a property is dropped as soon as any one of them
     * matches.
     */
    private List<CustomPropertyFilter> _customPropFilter = new ArrayList<>();
    /**
     * Properties written onto the output root record, filled from the input root schema and by
     * callers; it is never cleared, so entries persist across calls on the same instance.
     */
    private Map<String, String> _customProps = new HashMap<>();
    /**
     * When set, replaces the input schema's name as the model name, but the root and row names of
     * the built schema are unaffected.
     */
    private String _fsmName;
    
    public void setFSMName(String name) {
        _fsmName = name;
    }

    public FlattenedSchemaModel getFlattenedSchema() {
        return _flattenedSchema;
    }

    /**
     * Runs both passes under one task of two work units, one per pass. If the monitor is canceled
     * after the first pass, null is returned. done() runs in the finally block even when a pass
     * throws.
     */
    public Schema flatten(Schema schema, ProgressMonitor monitor, RepeatableElementModel model) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.FlatSchemaBuild"), 2);
        Schema outputSchema = null;
        try {
            buildFSM(schema, monitor.newChild(1), model);
            if (monitor.isCanceled()) {
                return outputSchema;
            }
            outputSchema = buildSchema(_flattenedSchema, monitor.newChild(1));
        } finally {
            monitor.done();
        }
        return outputSchema;
    }

    /**
     * startRoot and endRoot bracket the whole walk the same way startField and endField bracket
     * each field. The returned model is also kept in _flattenedSchema.
     */
    public FlattenedSchemaModel buildFSM(Schema schema, ProgressMonitor monitor, RepeatableElementModel model) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.BuildFlattenedSchema"), 1);
        // init columnNameBuilder
        _columnNameBuilder.clear();
        _columnNameBuilder.startRoot(schema.getName(), AvroSchemaUtils.getOriginalName(schema));

        // flatten schema
        flattenSchema(schema, model, monitor);

        _columnNameBuilder.endRoot();
        monitor.done();
        return _flattenedSchema;
    }

    private void flattenSchema(Schema schema, RepeatableElementModel model,
            ProgressMonitor monitor) {
        // A new model is created on every call, so a previous result is replaced rather than
        // extended.
        FlattenedSchemaModel flattenedSchemaModel = new FlattenedSchemaModel();
        String name = schema.getName();
        flattenedSchemaModel.setRootName(name);
        flattenedSchemaModel.setRowName("row"); // Configurable?
        if(schema.getDoc()!=null) {
            flattenedSchemaModel.setDocRoot(schema.getDoc());
        }
        flattenedSchemaModel.setPivot(model.getPivot());
        // addCustomProp keeps the first value per key, so a key already set by a caller or by an
        // earlier flatten keeps that value over the schema's own. Values are stored as strings.
        for(Map.Entry<String, Object> object : schema.getObjectProps().entrySet()) {
            addCustomProp(object.getKey(), object.getValue().toString());
        }
        FlattenerContext flattenerContext = new FlattenerContext();
        // The root max-occurs context is opened with the schema's original name before any array
        // or map can open a nested one.
        flattenerContext.startMaxOccursRootContext(AvroSchemaUtils.getOriginalName(schema));
        // The root has no enclosing field, so no field doc or default reaches columns sitting
        // directly under it.
        visitSchema(schema, null, flattenedSchemaModel, model, flattenerContext, monitor);
        // The name is set after the walk, so the override in _fsmName wins over the root name set
        // earlier.
        flattenedSchemaModel.setName(_fsmName == null ? name : _fsmName);
        _flattenedSchema = flattenedSchemaModel;
    }

    /**
     * Dispatches on the Avro type. The cancel check at every node stops the descent quickly,
     * leaving a partial model. field is non-null only for a record field's own schema or its
     * optional unwrapping, which is how doc and default reach leaf columns.
     */
    private void visitSchema(Schema schema, Field field, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return;
        }
        Type type = schema.getType();
        switch (type) {
        case RECORD:
            visitRecord(schema, flattenedSchema, model, flattenerContext, monitor);
            break;
        case ENUM:
            visitEnum(schema, field, flattenedSchema, flattenerContext);
            break;
        case ARRAY:
            visitArray(schema, flattenedSchema, model, flattenerContext, monitor);
            break;
        case MAP:
            visitMap(schema, flattenedSchema, model, flattenerContext, monitor);
            break;
        case UNION:
            visitUnion(schema, field, flattenedSchema, model, flattenerContext, monitor);
            break;
        case FIXED:
            visitFixed(schema, field, flattenedSchema, flattenerContext);
            break;
        // A bare null type carries no data and adds no column.
        case NULL:
            break;
        // Remaining types are STRING, BYTES, INT, LONG, FLOAT, DOUBLE and BOOLEAN, each becoming
        // one column.
        default:
            visitPrimitive(schema, field, flattenedSchema, flattenerContext);
        }
    }

    private void visitRecord(Schema schema, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        visitRecordFields(schema, flattenedSchema, model, flattenerContext, monitor);
    }

    /**
     * Fields are visited in declaration order, so the columns follow the source field order, with
     * nested fields expanded in place.
     */
    private void visitRecordFields(Schema schema, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        List<Field> fields = schema.getFields();
        for (Field field : fields) {
            Schema fieldSchema = field.schema();

            // XML attribute fields are skipped entirely: no column and no name-builder change.
            if (isAttributeField(field)) {
                // TODO save attribute metadata
                continue;
            }
            String fieldName = field.name();
            
            _columnNameBuilder.startField(fieldName, AvroSchemaUtils.getOriginalName(field));
            // The field is passed down so a leaf column can copy its doc, default and properties.
            visitSchema(fieldSchema, field, flattenedSchema, model, flattenerContext, monitor);
            _columnNameBuilder.endField();
        }
    }

    private boolean isAttributeField(Field field) {
        return AvroSchemaUtils.isXmlAttribute(field);
    }

    /**
     * Arrays are unrolled or pivoted according to the model node found at the array's original
     * path; the model must hold a node for every array path reached.
     */
    private void visitArray(Schema schema, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        Schema elementType = schema.getElementType();

        // An optional element, a union with null, is replaced by its non-null branch before its
        // kind is tested.
        if (AvroSchemaUtils.isOptional(elementType)) {
            elementType = AvroSchemaUtils.getOptionalSchema(elementType);
        }

        // startType must come before the lookup, because the node is found by the path that
        // includes the array marker.
        _columnNameBuilder.startType(Type.ARRAY);
        REMNode currentNode = model.findNodeWithPath(_columnNameBuilder.getOriginalPath());
        if (!currentNode.isInPivot()) {
            flattenerContext.startMaxOccursContext(_columnNameBuilder.getOriginalPath());
            // Indices run from 1 to maxOccurs inclusive. For example, maxOccurs 3 yields
            // occurrences 1, 2 and 3, each producing a full set of element columns; maxOccurs 0
            // yields none.
            for (int i = 1; i < currentNode.getMaxOccurs() + 1; i++) {
                _columnNameBuilder.startRepeatableElementLimitContext(i);
                flattenerContext.setMaxOccursIndex(i);
                // Enum and fixed elements count as primitive here. The column takes the array
                // schema's properties, and no doc or default, since no field is passed.
                if (isPrimitiveType(elementType)) {
                    Column column = new Column(_columnNameBuilder.getName(), elementType, _columnNameBuilder.getNameAsArray());
                    setColumnAttributes(column, flattenerContext);
                    saveProps(schema, column);
                    flattenedSchema.addColumn(column);
                } else {
                    visitSchema(elementType, null, flattenedSchema, model, flattenerContext, monitor);
                }
                _columnNameBuilder.endRepeatableElementLimitContext();
            }
            flattenerContext.endMaxOccursContext(_columnNameBuilder.getOriginalPath());
        } else {
            // A pivot array is walked once with no occurrence index; enterPivotNode and
            // exitPivotNode receive the same path, which is read before endType.
            flattenerContext.enterPivotNode(_columnNameBuilder.getOriginalPath());
            visitSchema(elementType, null, flattenedSchema, model, flattenerContext, monitor);
            flattenerContext.exitPivotNode(_columnNameBuilder.getOriginalPath());
        }
        _columnNameBuilder.endType(Type.ARRAY);
    }

    /**
     * One column per primitive leaf, named from the builder's current position.
     */
    private void visitPrimitive(Schema schema, Field field, FlattenedSchemaModel flattenedSchema, FlattenerContext flattenerContext) {
        Column column = new Column(_columnNameBuilder.getName(), schema, _columnNameBuilder.getNameAsArray());
        setColumnAttributes(column, flattenerContext);
        updateDocAndDefault(field, column, schema);
        saveProps(schema, column);
        flattenedSchema.addColumn(column);
    }

    private void visitFixed(Schema schema, Field field, FlattenedSchemaModel flattenedSchema, FlattenerContext flattenerContext) {
        Column column = new Column(_columnNameBuilder.getName(), schema, _columnNameBuilder.getNameAsArray());
        setColumnAttributes(column, flattenerContext);
        // The size is kept so createPrimitiveSchema can rebuild a fixed type of the same length.
        column.setSize(schema.getFixedSize());
        updateDocAndDefault(field, column, schema);
        saveProps(schema, column);
        flattenedSchema.addColumn(column);
    }

    private void visitEnum(Schema schema, Field field, FlattenedSchemaModel flattenedSchema, FlattenerContext flattenerContext) {
        Column column = new Column(_columnNameBuilder.getName(), schema, _columnNameBuilder.getNameAsArray());
        setColumnAttributes(column, flattenerContext);
        // The symbols are kept so the output enum has the same symbol list.
        column.setSymbols(schema.getEnumSymbols());
        updateDocAndDefault(field, column, schema);
        saveProps(schema, column);
        flattenedSchema.addColumn(column);
    }

    /**
     * A union of null and one type is treated as an optional value; any other union gets a
     * name-builder alternative per non-null branch.
     */
    private void visitUnion(Schema schema, Field field,
            FlattenedSchemaModel flattenedSchema, RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // optional fields in Avro are represented as union , null + type
        if (!AvroSchemaUtils.isOptional(schema)) {
            // Only non-null branches are counted. For example, [null, string, int] gives string
            // index 0 and int index 1.
            int altIndex = 0;
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() != Type.NULL) {
                    _columnNameBuilder.startAlternative(altIndex, AvroSchemaUtils.getOriginalName(altSchema));
                    // A wrapper branch is unwrapped before the primitive test, while the
                    // alternative name above still uses the wrapper's original name.
                    if (AvroSchemaUtils.isTypeWrapper(altSchema)) {
                        altSchema = AvroSchemaUtils.unwrapSchema(altSchema);
                    }

                    // This uses the AvroSchemaUtils test rather than the local helper, so enum and
                    // fixed branches go through visitSchema. Branch columns get no field doc or
                    // default because field is not passed on.
                    if (AvroSchemaUtils.isPrimitiveType(altSchema, false)) {
                        Column column = new Column(_columnNameBuilder.getName(), altSchema, _columnNameBuilder.getNameAsArray());
                        setColumnAttributes(column, flattenerContext);
                        saveProps(altSchema, column);
                        flattenedSchema.addColumn(column);
                    } else {
                        visitSchema(altSchema, null, flattenedSchema, model, flattenerContext, monitor);
                    }
                    _columnNameBuilder.endAlternative();
                    altIndex++;
                }
            }
        } else {
            // For an optional value the same field is passed on, so its doc, default and
            // properties still reach the column.
            visitSchema(AvroSchemaUtils.getOptionalSchema(schema), field, flattenedSchema, model, flattenerContext, monitor);
        }
    }

    /**
     * Mirrors visitArray, but each occurrence produces key and value columns instead of element
     * columns.
     */
    private void visitMap(Schema schema, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        Schema valueType = schema.getValueType();

        if (AvroSchemaUtils.isOptional(valueType)) {
            valueType = AvroSchemaUtils.getOptionalSchema(valueType);
        }
        _columnNameBuilder.startType(Type.MAP);
        REMNode currentNode = model.findNodeWithPath(_columnNameBuilder.getOriginalPath());

        if (!currentNode.isInPivot()) {
            flattenerContext.startMaxOccursContext(_columnNameBuilder.getOriginalPath());
            // As with arrays, e.g. maxOccurs 2 produces two key/value sets, indexed 1 and 2.
            for (int i = 1; i < currentNode.getMaxOccurs() + 1; i++) {
                flattenerContext.setMaxOccursIndex(i);
                _columnNameBuilder.startRepeatableElementLimitContext(i);
                addKeyValueColumns(schema, valueType, flattenedSchema, model, flattenerContext, monitor);
                _columnNameBuilder.endRepeatableElementLimitContext();
            }            
            flattenerContext.endMaxOccursContext(_columnNameBuilder.getOriginalPath());
        } else {
            flattenerContext.enterPivotNode(_columnNameBuilder.getOriginalPath());
            addKeyValueColumns(schema, valueType, flattenedSchema, model, flattenerContext, monitor);
            flattenerContext.exitPivotNode(_columnNameBuilder.getOriginalPath());
        }
        _columnNameBuilder.endType(Type.MAP);
    }

    private void addKeyValueColumns(Schema schema, Schema valueType, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // The key column is always typed STRING, as Avro map keys are strings, and it takes no
        // schema properties.
        Column column = new Column(_columnNameBuilder.getNameWithSuffix("key"), Type.STRING, _columnNameBuilder.getNameWithSuffixAsArray("key"));
        setColumnAttributes(column, flattenerContext);
        column.setMapKey(true);
        flattenedSchema.addColumn(column);

        // A primitive value gets a single value column carrying the map schema's properties; any
        // other value is walked so its leaves become the value columns.
        if (AvroSchemaUtils.isPrimitiveType(valueType, false)) {
            column = new Column(_columnNameBuilder.getNameWithSuffix("value"), valueType, _columnNameBuilder.getNameWithSuffixAsArray("value"));
            setColumnAttributes(column, flattenerContext);
            column.setMapValue(true);
            saveProps(schema, column);
            flattenedSchema.addColumn(column);
        } else {
            // The nested walk runs inside a map-values context, closed afterwards with
            // endRepeatableElementLimitContext.
            _columnNameBuilder.startMapValuesContext();
            visitSchema(valueType, null, flattenedSchema, model, flattenerContext, monitor);
            _columnNameBuilder.endRepeatableElementLimitContext();
        }
    }

    /**
     * Widens the AvroSchemaUtils primitive test to accept enum and fixed; it is used only for
     * array elements.
     */
    private boolean isPrimitiveType(Schema schema) {
        // treat ENUM and FIXED schemas as primitive as well
        if (!AvroSchemaUtils.isPrimitiveType(schema, false) &&
            !AvroSchemaUtils.isOfType(schema, Type.ENUM) &&
            !AvroSchemaUtils.isOfType(schema, Type.FIXED)) {
            return false;
        }
        return true;
    }

    /**
     * Copies a column's stored properties onto a type builder, skipping any key a filter matches
     * at the non-root level.
     */
    private void populateColumnProps(PropBuilder<?> propBuilder, Column node) {
        Map<String, String> props = node.getProps();
        for (Map.Entry<String, String> entry : props.entrySet()) {
            if (!isFilteredProp(entry.getKey(), false)) {
                propBuilder.prop(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Values are stored via toString, so a non-string property, for example the number 5, is
     * rebuilt as the string "5".
     */
    private void saveProps(Schema schema, Column column) {
        Map<String, Object> props = schema.getObjectProps();
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            column.addProp(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * Field doc, default and properties are copied first. A non-null schema doc then overrides the
     * field doc; for example, field doc "a" and schema doc "b" leave "b". With a null field, only
     * the schema doc can apply.
     */
    private void updateDocAndDefault(Field field, Column column, Schema schema) {
        if(field!=null) {
            column.setDoc(field.doc());
            column.setDefaultVal(field.defaultVal());
            if (field.getObjectProps().size() > 0) {
                for (Map.Entry<String, Object> entry : field.getObjectProps().entrySet()) {
                    column.addProp(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        if(schema.getDoc()!=null) {
            column.setDoc(schema.getDoc());
        }
    }

    /**
     * Opens a task sized to the column count, one unit per column. If the rows are not built
     * because of a cancel, null is returned and the outer record is left unfinished.
     */
    public Schema buildSchema(FlattenedSchemaModel flattenedSchema, ProgressMonitor monitor) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.BuildFlattenedAvroSchema"), flattenedSchema.getSize());
        Schema outputSchema = null;
        try {
            TypeBuilder<Schema> typeBuilder = SchemaBuilder.builder();

            String rootName = flattenedSchema.getRootName();
            // The outer record reuses the input root name, not _fsmName.
            RecordBuilder<Schema> rb = typeBuilder.record(rootName);

            String rootDoc = flattenedSchema.getDocRoot();
            if(rootDoc!=null) {
                rb.doc(rootDoc);
            }
            // add the custom root properties that are not filtered
            for (Map.Entry<String, String> entry : _customProps.entrySet()) {
                if (!isFilteredProp(entry.getKey(), true)) {
                    rb = rb.prop(entry.getKey(), entry.getValue()); 
                }
            }

            FieldAssembler<Schema> fa = rb.fields();
            // The single outer field, named after the row name, is an array of row records with no
            // default.
            SchemaBuilder.FieldBuilder<Schema> fb = fa.name(flattenedSchema.getRowName());
            SchemaBuilder.ArrayBuilder<Schema> ab = typeBuilder.array();

            Schema mainRecordSchema = createMainRecordSchema(flattenedSchema, typeBuilder, monitor);
            if (mainRecordSchema != null) {
                fb.type(ab.items(mainRecordSchema)).noDefault();

                outputSchema = fa.endRecord();
            }
        } finally {
            monitor.done();
        }
        return outputSchema;
    }


    /**
     * Builds the row record with one field per column, in model order, named after the column. A
     * cancel between columns returns null.
     */
    private Schema createMainRecordSchema(FlattenedSchemaModel flattenedSchema, TypeBuilder<Schema> typeBuilder, ProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return null;
        }
        Schema schema;
        RecordBuilder<Schema> rb = typeBuilder.record(flattenedSchema.getRowName());
        FieldAssembler<Schema> fa = rb.fields();

        for (int i = 0; i < flattenedSchema.getSize(); i++) {
            if (monitor.isCanceled()) {
                return null;
            }
            Column node = flattenedSchema.getColumn(i);
            SchemaBuilder.FieldBuilder<Schema> fb = fa.name(node.getName());
            if (node.getDoc() != null) {
                fb.doc(node.getDoc());
            }
            Schema primitiveSchema = createPrimitiveSchema(node, typeBuilder);
            Object defaultVal = node.getDefaultVal();
            // A non-null default must match the first union branch, so null goes last in that case.
            Schema optionalSchema = (defaultVal != null && defaultVal != JsonProperties.NULL_VALUE)
                    ? typeBuilder.unionOf().type(primitiveSchema).and().nullType().endUnion()
                    : wrapAsOptional(primitiveSchema, typeBuilder);
            GenericDefault<Schema> genericDefault = fb.type(optionalSchema);

            if (defaultVal != null) {
                if (defaultVal == JsonProperties.NULL_VALUE) {
                    // The JSON-null marker becomes a null default, which matches the leading null
                    // branch chosen above.
                    genericDefault.withDefault(null);
                } else {
                    genericDefault.withDefault(defaultVal);
                }
            } else {
                // A column without a default gets a field with no default at all, even though its
                // type allows null.
                genericDefault.noDefault();
            }
            monitor.worked(1);
        }

        schema = fa.endRecord();
        return schema;
    }

    /**
     * Puts null first so a null default stays valid for the union.
     */
    private Schema wrapAsOptional(Schema schema, TypeBuilder<Schema> typeBuilder) {
        UnionAccumulator<Schema> acc = typeBuilder.unionOf().nullType();
        acc = acc.and().type(schema);
        return acc.endUnion();
    }

    /**
     * Rebuilds each column's leaf type with its filtered properties attached. Enum and fixed are
     * named types and take the column name.
     */
    private Schema createPrimitiveSchema(Column column, TypeBuilder<Schema> typeBuilder) {
        Schema schema = null;
        Type avroType = column.getType();

        switch (avroType) {
        case ENUM:
            EnumBuilder<Schema> enumBldr = typeBuilder.enumeration(column.getName());
            populateColumnProps(enumBldr, column);

            schema = enumBldr.symbols(column.getSymbols());
            break;

        case FIXED:
            FixedBuilder<Schema> fixedBldr = typeBuilder.fixed(column.getName());
            populateColumnProps(fixedBldr, column);

            schema = fixedBldr.size(column.getSize());
            break;

        case STRING:
            StringBldr<Schema> stringBldr = typeBuilder.stringBuilder();
            populateColumnProps(stringBldr, column);

            schema = stringBldr.endString();
            break;

        case BYTES:
            BytesBuilder<Schema> bytesBldr = typeBuilder.bytesBuilder();
            populateColumnProps(bytesBldr, column);

            schema = bytesBldr.endBytes();
            break;

        case INT:
            IntBuilder<Schema> intBldr = typeBuilder.intBuilder();
            populateColumnProps(intBldr, column);

            schema = intBldr.endInt();
            break;

        case LONG:
            LongBuilder<Schema> longBldr = typeBuilder.longBuilder();
            populateColumnProps(longBldr, column);

            schema = longBldr.endLong();
            break;

        case FLOAT:
            FloatBuilder<Schema> floatBldr = typeBuilder.floatBuilder();
            populateColumnProps(floatBldr, column);

            schema = floatBldr.endFloat();
            break;

        case DOUBLE:
            DoubleBuilder<Schema> doubleBldr = typeBuilder.doubleBuilder();
            populateColumnProps(doubleBldr, column);

            schema = doubleBldr.endDouble();
            break;

        case BOOLEAN:
            BooleanBuilder<Schema> booleanBldr = typeBuilder.booleanBuilder();
            populateColumnProps(booleanBldr, column);

            schema = booleanBldr.endBoolean();
            break;

        default:
            // Record, array, map, union and null cannot be rebuilt here; a column of such a type
            // throws.
            throw new IllegalArgumentException(Messages.getMessage("AvroFlattener.schema.invalidPrimitiveType", avroType));
        }

        return schema;
    }

    /**
     * The first value for a key wins; later calls with the same key are ignored.
     */
    public void addCustomProp(String propname, String prop) {
        if (!_customProps.containsKey(propname)) {
            _customProps.put(propname, prop);                
        }
    }
    
    /**
     * Overwrites unconditionally, unlike addCustomProp.
     */
    public void updateCustomProp(String propname, String prop) {
        _customProps.put(propname, prop);
    }

    /**
     * With no filters registered, nothing is filtered.
     */
    public boolean isFilteredProp(String prop, boolean isRoot) {
        return _customPropFilter.stream().anyMatch(customProp -> customProp.isFiltered(prop, isRoot));
    }

    /**
     * Filters are read only while the output schema is built, so they must be added before
     * buildSchema or flatten to take effect.
     */
    public void addCustomPropFilter(CustomPropertyFilter customerPropFilter) {
        _customPropFilter.add(customerPropFilter);
    }
    
    /**
     * Must run while the name builder is still positioned on the element, before its matching end
     * call, or the column would record another element's location and path.
     */
    private void setColumnAttributes(Column column, FlattenerContext flattenerContext) {
        column.setSourceAvroLoc(_columnNameBuilder.getAvroLoc());
        column.setSourceOriginalPath(_columnNameBuilder.getOriginalPath());
        setColumnMaxOccursContext(column, flattenerContext.getMaxOccursContext());
    }
    
    /**
     * Columns under the root context get no max-occurs context. Others receive a copy rather than
     * the context object the walk keeps using.
     */
    private void setColumnMaxOccursContext(Column column, MaxOccursContext maxOccursContext) {
        if (!maxOccursContext.isRoot()) {
            // set a copy of the maxOccurs context
            column.setMaxOccursContext(maxOccursContext.copy());
        }
    } 

}
