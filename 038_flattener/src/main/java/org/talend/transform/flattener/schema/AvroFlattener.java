/*
 * Builds a flat Avro schema from a hierarchical one in two steps that share instance state.
 * buildFSM walks the schema recursively from visitSchema through the visitors for each type,
 * pairing every start call on _columnNameBuilder with an end call and keeping _currentNodePath in
 * step with it, and it adds a column to a new FlattenedSchemaModel for each selected primitive the
 * RepeatableElementModel knows. buildSchema then turns that model into a root record whose one
 * field is an array of row records with one nullable field per column, plus the root properties
 * that no filter rejects. flatten runs both steps in order and returns null when cancelled between
 * them. The setters and addCustomProp must be called before buildFSM for their values to take
 * effect.
 */
package org.talend.transform.flattener.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.FieldAssembler;
import org.apache.avro.SchemaBuilder.GenericDefault;
import org.apache.avro.SchemaBuilder.PropBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;
import org.apache.avro.SchemaBuilder.TypeBuilder;
import org.apache.avro.SchemaBuilder.UnionAccumulator;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.AvroSchemaUtils;
import org.talend.transform.flattener.CustomPropertyFilter;
import org.talend.transform.flattener.FlattenerConstants;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.PrimitiveNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

/**
 * Flattens a hierarchical Avro schema into the columns of a {@link FlattenedSchemaModel} and then
 * into a flat Avro schema (a root record holding an array of row records).
 * <p>
 * The schema is walked the way {@link org.talend.transform.flattener.model.REMBuilder} walked it,
 * so that each original path finds its node of the model: an array or map in the pivot gives one
 * set of columns (the rows loop on it), any other one gives one set per occurrence up to its
 * maxOccurs, and an unselected primitive gives no column. In multi-output mode the model of an
 * output lacks the branches of the other outputs: they give no column.
 */
public class AvroFlattener {

    /**
     * A field whose property of this name parses as true is passed to the name builder as
     * invisible; any other value, or no property at all, counts as false.
     */
    private static final String FIELD_INVISIBLE = "talend.field.invisible"; //$NON-NLS-1$

    /**
     * Holds both the column name and the original path of the position being visited; the visitors
     * read getOriginalPath to look up model nodes, so their start and end calls must stay paired.
     */
    private ColumnNameBuilder _columnNameBuilder = new ColumnNameBuilder();
    /**
     * Replaced on each flattenSchema call, so it holds only the latest model; null until buildFSM
     * has run.
     */
    private FlattenedSchemaModel _flattenedSchema;
    /**
     * Consulted by isFilteredProp: a property is dropped as soon as any one filter rejects it.
     */
    private List<CustomPropertyFilter> _customPropFilter = new ArrayList<>();
    /**
     * Root properties written onto the root record by buildSchema; buildFSM does not clear them,
     * so they carry over from one run to the next.
     */
    private Map<String, String> _customProps = new HashMap<>();
    /**
     * When null, the model takes the schema's own name.
     */
    private String _fsmName;
    /**
     * When true, buildFSM shortens the names of the model; when false, it only flags long names.
     */
    private boolean _reduceColumnNames = false;
    /**
     * Only a value above zero turns on the out-of-size flag in buildFSM.
     */
    private int _columnNameMaxLength = FlattenerConstants.NO_COLUMN_NAME_MAX_LENGTH;
    /**
     * When true, a path the model lacks skips that branch in findNode instead of throwing.
     */
    private boolean _multiOutputMode = false;
    // original path of the model node the visit stands on, as REMBuilder's cursor
    private String _currentNodePath;

    public void setFSMName(String name) {
        _fsmName = name;
    }

    public void setReduceColumnNames(boolean reduceColumnNames) {
        // The flag and the name builder are set together so that the names built and the reduction
        // in buildFSM agree.
        _reduceColumnNames = reduceColumnNames;
        _columnNameBuilder.setReducedNames(reduceColumnNames);
    }

    public void setColumnNameMaxLength(int columnNameMaxLength) {
        _columnNameMaxLength = columnNameMaxLength;
    }

    public void setMultiOutputMode(boolean multiOutputMode) {
        _multiOutputMode = multiOutputMode;
    }

    public FlattenedSchemaModel getFlattenedSchema() {
        return _flattenedSchema;
    }

    /**
     * The task has two units, one per step; buildSchema reads the model that buildFSM has just
     * stored.
     */
    public Schema flatten(Schema schema, ProgressMonitor monitor, RepeatableElementModel model) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.FlatSchemaBuild"), 2); //$NON-NLS-1$
        Schema outputSchema = null;
        try {
            buildFSM(schema, monitor.newChild(1), model);
            // Cancelled after the first step: no schema is built and null is returned.
            if (monitor.isCanceled()) {
                return outputSchema;
            }
            outputSchema = buildSchema(_flattenedSchema, monitor.newChild(1));
        } finally {
            // Runs on every path, including a cancelled or failing one.
            monitor.done();
        }
        return outputSchema;
    }

    public FlattenedSchemaModel buildFSM(Schema schema, ProgressMonitor monitor, RepeatableElementModel model) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.BuildFlattenedSchema"), 1); //$NON-NLS-1$
        // The builder is cleared before startRoot so that each run begins at the root with no
        // context left from an earlier run.
        _columnNameBuilder.clear();
        _columnNameBuilder.startRoot(schema.getName(), AvroSchemaUtils.getOriginalName(schema));
        // The walk starts with the node path equal to the builder path, so visitRecord sees no new
        // node for the root record and maps its fields on the root node.
        _currentNodePath = _columnNameBuilder.getOriginalPath();

        flattenSchema(schema, model, monitor);

        _columnNameBuilder.endRoot();
        // Reduction takes over the length limit; without it, each column is only flagged. For
        // example, with a limit of 30, a 35-character name is flagged and a 30-character name is
        // not, since the test is strictly greater than.
        if (_reduceColumnNames) {
            _flattenedSchema.reduceNames(_columnNameMaxLength);
        } else if (_columnNameMaxLength > 0) {
            for (Column column : _flattenedSchema.getColumns()) {
                column.setOutOfSize(column.getName().length() > _columnNameMaxLength);
            }
        }
        monitor.done();
        return _flattenedSchema;
    }

    private void flattenSchema(Schema schema, RepeatableElementModel model, ProgressMonitor monitor) {
        FlattenedSchemaModel flattenedSchemaModel = new FlattenedSchemaModel();
        String name = schema.getName();
        flattenedSchemaModel.setRootName(name);
        flattenedSchemaModel.setRowName(FlattenerConstants.ROW);
        if (schema.getDoc() != null) {
            flattenedSchemaModel.setDocRoot(schema.getDoc());
        }
        flattenedSchemaModel.setPivot(model.getPivot());
        // Goes through addCustomProp, so a root property a caller added before flattening keeps
        // its value; each value is stored as its toString.
        for (Map.Entry<String, Object> object : schema.getObjectProps().entrySet()) {
            addCustomProp(object.getKey(), object.getValue().toString());
        }
        FlattenerContext flattenerContext = new FlattenerContext();
        // Columns outside any array or map keep this root context, which setColumnAttributes does
        // not copy.
        flattenerContext.startMaxOccursRootContext(AvroSchemaUtils.getOriginalName(schema));
        visitSchema(schema, null, flattenedSchemaModel, model, flattenerContext, monitor);
        // The name is set after the visit, from setFSMName when given, else from the schema.
        flattenedSchemaModel.setName(_fsmName == null ? name : _fsmName);
        _flattenedSchema = flattenedSchemaModel;
    }

    private void visitSchema(Schema schema, Field field, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // Checked at every node, so a cancelled walk stops and leaves a partly filled model.
        if (monitor.isCanceled()) {
            return;
        }
        switch (schema.getType()) {
        case RECORD:
            visitRecord(schema, field, flattenedSchema, model, flattenerContext, monitor);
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
        // A null type yields no column.
        case NULL:
            break;
        default:
            // Every remaining type (primitives, enum and fixed) goes to visitPrimitive with the
            // field, so the field's doc and default can reach the column.
            visitPrimitive(schema, field, flattenedSchema, model, flattenerContext);
        }
    }

    private void visitRecord(Schema schema, Field field, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // Saved here and restored after every branch below, so a nested record never leaves its
        // node path behind.
        String parentNodePath = _currentNodePath;
        // A value with attributes: only the first field that is not the attributes field gives the
        // value column, with the enclosing field passed for its doc and default; then the
        // attributes field is visited as an ordinary field.
        if (AvroSchemaUtils.isXmlAttributesWrapper(schema)) {
            // a value with its attributes: the value column first, then the attributes
            for (Field valueField : schema.getFields()) {
                if (!FlattenerConstants.ATTRIBUTES_FIELD_NAME.equals(valueField.name())) {
                    visitPrimitive(valueField.schema(), field, flattenedSchema, model, flattenerContext);
                    break;
                }
            }
            visitRecordFields(schema.getField(FlattenerConstants.ATTRIBUTES_FIELD_NAME), flattenedSchema, model,
                    flattenerContext, monitor);
        } else if (AvroSchemaUtils.isXmlAttribute(schema)) {
            // The attributes context is opened and closed around the fields so that their columns
            // are built inside it.
            flattenerContext.startAttributesContext();
            visitRecordFields(schema.getFields(), flattenedSchema, model, flattenerContext, monitor);
            flattenerContext.endAttributesContext();
        } else {
            // a record gets its own node unless its fields map on the current node
            boolean ownNode = !_currentNodePath.equals(_columnNameBuilder.getOriginalPath());
            if (ownNode) {
                _columnNameBuilder.startType(Type.RECORD);
                _currentNodePath = _columnNameBuilder.getOriginalPath();
            }
            // Each wrapped field is visited inside its own type-wrapper context with no field, so
            // no field doc or default reaches its columns.
            if (AvroSchemaUtils.isTypeWrapper(schema)) {
                for (Field wrapped : schema.getFields()) {
                    _columnNameBuilder.startTypeWrapper(wrapped.name());
                    visitSchema(wrapped.schema(), null, flattenedSchema, model, flattenerContext, monitor);
                    _columnNameBuilder.endTypeWrapper();
                }
            } else {
                visitRecordFields(schema.getFields(), flattenedSchema, model, flattenerContext, monitor);
            }
            // Closed only when opened above, keeping the builder's contexts paired.
            if (ownNode) {
                _columnNameBuilder.endType(Type.RECORD);
            }
        }
        _currentNodePath = parentNodePath;
    }

    private void visitRecordFields(Field field, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model,
            FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // Wraps the single field so that it goes through the same loop as record fields.
        List<Field> fields = new ArrayList<>();
        fields.add(field);
        visitRecordFields(fields, flattenedSchema, model, flattenerContext, monitor);
    }

    private void visitRecordFields(List<Field> fields, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        for (Field field : fields) {
            boolean invisible = Boolean.parseBoolean(field.getProp(FIELD_INVISIBLE));
            // The field context is opened before the visit so that the model lookups below see the
            // field in the original path.
            _columnNameBuilder.startField(field.name(), AvroSchemaUtils.getOriginalName(field), invisible);
            visitSchema(field.schema(), field, flattenedSchema, model, flattenerContext, monitor);
            _columnNameBuilder.endField();
        }
    }

    /**
     * Returns the model node of the current original path, or null when the model has none, as for
     * the branches of other outputs in multi-output mode.
     */
    private FlattenNode findNode(RepeatableElementModel model) {
        // The builder path already includes the ARRAY or MAP step that the caller started.
        FlattenNode node = model.findNodeWithPath(_columnNameBuilder.getOriginalPath());
        // Outside multi-output mode every path must be in the model; a missing one stops the whole
        // build.
        if (node == null && !_multiOutputMode) {
            throw new IllegalStateException(
                    Messages.getMessage("AvroFlattener.schema.unknownPath", _columnNameBuilder.getOriginalPath())); //$NON-NLS-1$
        }
        return node;
    }

    private void visitArray(Schema schema, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model,
            FlattenerContext flattenerContext, ProgressMonitor monitor) {
        Schema elementType = schema.getElementType();
        // An array of an optional type is treated as an array of that type.
        if (AvroSchemaUtils.isOptional(elementType)) {
            elementType = AvroSchemaUtils.getOptionalSchema(elementType);
        }
        // Started before findNode because the array's node path ends with this step; it is ended
        // even when the node is missing, so the contexts stay paired.
        _columnNameBuilder.startType(Type.ARRAY);
        FlattenNode currentNode = findNode(model);
        if (currentNode != null) {
            String parentNodePath = _currentNodePath;
            // Lets a record that is the array item map its fields on the array node instead of
            // opening its own.
            _currentNodePath = _columnNameBuilder.getOriginalPath();
            visitRepeatable(schema, elementType, currentNode, flattenedSchema, model, flattenerContext, monitor);
            _currentNodePath = parentNodePath;
        }
        _columnNameBuilder.endType(Type.ARRAY);
    }

    private void visitMap(Schema schema, FlattenedSchemaModel flattenedSchema, RepeatableElementModel model,
            FlattenerContext flattenerContext, ProgressMonitor monitor) {
        _columnNameBuilder.startType(Type.MAP);
        FlattenNode currentNode = findNode(model);
        if (currentNode != null) {
            String parentNodePath = _currentNodePath;
            _currentNodePath = _columnNameBuilder.getOriginalPath();
            // A null element type tells visitOccurrence that the node is a map.
            visitRepeatable(schema, null, currentNode, flattenedSchema, model, flattenerContext, monitor);
            _currentNodePath = parentNodePath;
        }
        _columnNameBuilder.endType(Type.MAP);
    }

    /**
     * A node in the pivot gets one set of columns and is tracked in the context; any other node
     * gets one set per occurrence, numbered 1 to maxOccurs (none for a maxOccurs of 0).
     */
    private void visitRepeatable(Schema schema, Schema elementType, FlattenNode node, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // The same path is used to open and close the max-occurs context or the pivot context.
        String path = _columnNameBuilder.getOriginalPath();
        if (!node.isInPivot()) {
            flattenerContext.startMaxOccursContext(path);
            for (int i = 1; i < node.getMaxOccurs() + 1; i++) {
                _columnNameBuilder.startRepeatableElementLimitContext(i);
                // Updates the shared context that setColumnAttributes copies into each column of
                // this occurrence; for a maxOccurs of 3 the occurrences are visited with indexes
                // 1, 2 and 3.
                flattenerContext.setMaxOccursIndex(i);
                visitOccurrence(schema, elementType, node, flattenedSchema, model, flattenerContext, monitor);
                _columnNameBuilder.endRepeatableElementLimitContext();
            }
            flattenerContext.endMaxOccursContext(path);
        } else {
            // A pivot node is visited once with no index, since the rows loop on it.
            flattenerContext.enterPivotNode(path);
            visitOccurrence(schema, elementType, node, flattenedSchema, model, flattenerContext, monitor);
            flattenerContext.exitPivotNode(path);
        }
    }

    private void visitOccurrence(Schema schema, Schema elementType, FlattenNode node, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // Only visitMap passes a null element type.
        if (elementType == null) {
            addKeyValueColumns(schema, node, flattenedSchema, model, flattenerContext, monitor);
        } else if (isPrimitiveType(elementType)) {
            // A primitive item gets its column with no field, and the properties come from the
            // array schema rather than from the item schema.
            addColumn(elementType, null, schema, flattenedSchema, model, flattenerContext);
        } else {
            visitSchema(elementType, null, flattenedSchema, model, flattenerContext, monitor);
        }
    }

    /**
     * Every selected map entry yields a string key column; a primitive value yields one value
     * column, and any other value is flattened under a map-values naming context.
     */
    private void addKeyValueColumns(Schema schema, FlattenNode mapNode, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        Schema valueType = schema.getValueType();
        // An optional value type is unwrapped before the primitive check below.
        if (AvroSchemaUtils.isOptional(valueType)) {
            valueType = AvroSchemaUtils.getOptionalSchema(valueType);
        }
        // An unselected map node yields neither the key column nor any value column, even for
        // nested values.
        if (!mapNode.isSelected()) {
            return;
        }
        _columnNameBuilder.startMapKeyValueCtx(FlattenerConstants.KEY);
        // The key column is always a string, with no doc, default or properties.
        Column column = new Column(_columnNameBuilder.getCurrentColumnNameNode(), Type.STRING);
        setColumnAttributes(column, flattenerContext);
        column.setMapKey(true);
        flattenedSchema.addColumn(column);
        _columnNameBuilder.endMapKeyValueCtx(FlattenerConstants.KEY);

        if (isPrimitiveType(valueType)) {
            _columnNameBuilder.startMapKeyValueCtx(FlattenerConstants.VALUE);
            // Null when the value's primitive node is unselected; the map then has only its key
            // column. The properties come from the map schema.
            column = addColumn(valueType, null, schema, flattenedSchema, model, flattenerContext);
            if (column != null) {
                column.setMapValue(true);
            }
            _columnNameBuilder.endMapKeyValueCtx(FlattenerConstants.VALUE);
        } else {
            // A complex value is visited without a field, inside the map-values context.
            _columnNameBuilder.startMapValuesContext();
            visitSchema(valueType, null, flattenedSchema, model, flattenerContext, monitor);
            _columnNameBuilder.endMapValuesContext();
        }
    }

    private void visitUnion(Schema schema, Field field, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext, ProgressMonitor monitor) {
        // optional fields in Avro are represented as union , null + type
        if (AvroSchemaUtils.isOptional(schema)) {
            visitSchema(AvroSchemaUtils.getOptionalSchema(schema), field, flattenedSchema, model, flattenerContext,
                    monitor);
            return;
        }
        String parentNodePath = _currentNodePath;
        // a union node stands under a field; as an array item its alternatives map on the array
        _currentNodePath = _columnNameBuilder.getOriginalPath();
        // One set shared by all alternatives of this union and handed to each startAlternative
        // call.
        Set<String> alternativeNames = new HashSet<>();
        // Counts only non-null alternatives: in a union of null, A and B, A gets index 0 and B
        // index 1.
        int altIndex = 0;
        for (Schema altSchema : schema.getTypes()) {
            if (altSchema.getType() != Type.NULL) {
                // The original name is read before unwrapping, as the model did.
                String originalName = AvroSchemaUtils.getOriginalName(altSchema);
                if (AvroSchemaUtils.isTypeWrapper(altSchema)) {
                    // The name was read from the wrapper, but the visit goes into the wrapped
                    // schema.
                    altSchema = AvroSchemaUtils.unwrapSchema(altSchema);
                }
                _columnNameBuilder.startAlternative(altIndex, originalName, originalName, alternativeNames);
                visitSchema(altSchema, null, flattenedSchema, model, flattenerContext, monitor);
                _columnNameBuilder.endAlternative();
                altIndex++;
            }
        }
        _currentNodePath = parentNodePath;
    }

    private void visitPrimitive(Schema schema, Field field, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext) {
        // The primitive schema serves both as the column type and as the source of its properties.
        addColumn(schema, field, schema, flattenedSchema, model, flattenerContext);
    }

    /**
     * Adds the column of the primitive at the current path, unless its model node is unselected or
     * missing. Returns the column, or null when none is added.
     */
    private Column addColumn(Schema schema, Field field, Schema propsSchema, FlattenedSchemaModel flattenedSchema,
            RepeatableElementModel model, FlattenerContext flattenerContext) {
        // Looked up by the current original path; a missing node yields no column in either mode.
        PrimitiveNode node = model.findPrimitiveNodeWithPath(_columnNameBuilder.getOriginalPath());
        if (node == null || !node.isSelected()) {
            return null;
        }
        Column column = new Column(_columnNameBuilder.getCurrentColumnNameNode(), schema);
        setColumnAttributes(column, flattenerContext);
        // The fixed size and the enum symbols are kept because createPrimitiveSchema needs them to
        // rebuild those types.
        if (schema.getType() == Type.FIXED) {
            column.setSize(schema.getFixedSize());
        } else if (schema.getType() == Type.ENUM) {
            column.setSymbols(schema.getEnumSymbols());
        }
        // Called before saveProps, so the field's properties are added to the column before those
        // of the properties schema.
        updateDocAndDefault(field, column, schema);
        saveProps(propsSchema, column);
        flattenedSchema.addColumn(column);
        return column;
    }

    /**
     * Unlike the check used for unions and map values, this one also counts enum as primitive, so
     * array elements of that type become one column each.
     */
    private boolean isPrimitiveType(Schema schema) {
        // Passing false to isPrimitiveType is what the enum check adds to here; a fixed item
        // therefore goes to visitSchema and then to visitPrimitive.
        return AvroSchemaUtils.isPrimitiveType(schema, false) || AvroSchemaUtils.isOfType(schema, Type.ENUM);
    }

    private void populateColumnProps(PropBuilder<?> propBuilder, Column node) {
        // Column properties are checked as non-root properties; every value is written as its
        // toString.
        for (Map.Entry<String, Object> entry : node.getProps().entrySet()) {
            if (!isFilteredProp(entry.getKey(), false)) {
                propBuilder.prop(entry.getKey(), entry.getValue().toString());
            }
        }
    }

    private void saveProps(Schema schema, Column column) {
        // Copies every object property of the schema onto the column, unfiltered; filtering
        // happens only when the schema is built.
        for (Map.Entry<String, Object> entry : schema.getObjectProps().entrySet()) {
            column.addProp(entry.getKey(), entry.getValue());
        }
    }

    private void updateDocAndDefault(Field field, Column column, Schema schema) {
        // With no field, as for array items and map values, the column keeps no field doc, default
        // or properties.
        if (field != null) {
            column.setDoc(field.doc());
            column.setDefaultVal(field.defaultVal());
            for (Map.Entry<String, Object> entry : field.getObjectProps().entrySet()) {
                column.addProp(entry.getKey(), entry.getValue());
            }
        }
        // The schema's doc wins: with a field doc "d1" and a schema doc "d2" the column gets "d2";
        // a schema with no doc leaves "d1".
        if (schema.getDoc() != null) {
            column.setDoc(schema.getDoc());
        }
    }

    public Schema buildSchema(FlattenedSchemaModel flattenedSchema, ProgressMonitor monitor) {
        // One unit per column, matching the worked call made for each column in
        // createMainRecordSchema.
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.BuildFlattenedAvroSchema"), //$NON-NLS-1$
                flattenedSchema.getSize());
        Schema outputSchema = null;
        try {
            TypeBuilder<Schema> typeBuilder = SchemaBuilder.builder();
            RecordBuilder<Schema> rb = typeBuilder.record(flattenedSchema.getRootName());
            if (flattenedSchema.getDocRoot() != null) {
                rb.doc(flattenedSchema.getDocRoot());
            }
            // add the custom root properties that are not filtered
            for (Map.Entry<String, String> entry : _customProps.entrySet()) {
                if (!isFilteredProp(entry.getKey(), true)) {
                    // The builder returned by prop is kept and used for the fields that follow.
                    rb = rb.prop(entry.getKey(), entry.getValue());
                }
            }
            FieldAssembler<Schema> fa = rb.fields();
            // The root record has a single field, named after the row name, whose type is set once
            // the row record is built.
            SchemaBuilder.FieldBuilder<Schema> fb = fa.name(flattenedSchema.getRowName());
            Schema mainRecordSchema = createMainRecordSchema(flattenedSchema, typeBuilder, monitor);
            // Null only when cancelled during the columns; the root record is then left unfinished
            // and null is returned.
            if (mainRecordSchema != null) {
                fb.type(typeBuilder.array().items(mainRecordSchema)).noDefault();
                outputSchema = fa.endRecord();
            }
        } finally {
            monitor.done();
        }
        return outputSchema;
    }

    private Schema createMainRecordSchema(FlattenedSchemaModel flattenedSchema, TypeBuilder<Schema> typeBuilder,
            ProgressMonitor monitor) {
        // The row record takes the same name as the root's array field.
        FieldAssembler<Schema> fa = typeBuilder.record(flattenedSchema.getRowName()).fields();
        for (int i = 0; i < flattenedSchema.getSize(); i++) {
            if (monitor.isCanceled()) {
                return null;
            }
            Column column = flattenedSchema.getColumn(i);
            // The field takes the column name, which may already have been shortened in buildFSM.
            SchemaBuilder.FieldBuilder<Schema> fb = fa.name(column.getName());
            if (column.getDoc() != null) {
                fb.doc(column.getDoc());
            }
            // Every column is made nullable, so rows that lack a value for a repeated index can
            // still be written. A non-null default must match the first union branch, so null goes
            // last in that case.
            Schema primitiveSchema = createPrimitiveSchema(column, typeBuilder);
            Object defaultVal = column.getDefaultVal();
            // For example, an int column with default 5 gets the union int then null with default
            // 5; a JSON null default gets null then int with default null; a column with no
            // default gets null then int and no default.
            GenericDefault<Schema> genericDefault = fb.type((defaultVal != null && defaultVal != JsonProperties.NULL_VALUE)
                    ? typeBuilder.unionOf().type(primitiveSchema).and().nullType().endUnion()
                    : wrapAsOptional(primitiveSchema, typeBuilder));
            if (defaultVal == null) {
                genericDefault.noDefault();
            } else if (defaultVal == JsonProperties.NULL_VALUE) {
                // Avro reports a JSON null default through this marker object.
                genericDefault.withDefault(null);
            } else {
                genericDefault.withDefault(defaultVal);
            }
            // One unit per column, so the monitor reaches the total given in buildSchema.
            monitor.worked(1);
        }
        return fa.endRecord();
    }

    private Schema wrapAsOptional(Schema schema, TypeBuilder<Schema> typeBuilder) {
        // Null is the first branch, so only a null default fits this union.
        UnionAccumulator<Schema> acc = typeBuilder.unionOf().nullType();
        return acc.and().type(schema).endUnion();
    }

    private Schema createPrimitiveSchema(Column column, TypeBuilder<Schema> typeBuilder) {
        // Only the types handled here can be column types; anything else, such as a record,
        // throws.
        Type avroType = column.getType();
        switch (avroType) {
        case ENUM:
            // Enum and fixed schemas are named types, and each takes its column's name.
            SchemaBuilder.EnumBuilder<Schema> enumBldr = typeBuilder.enumeration(column.getName());
            populateColumnProps(enumBldr, column);
            return enumBldr.symbols(column.getSymbols());
        case FIXED:
            SchemaBuilder.FixedBuilder<Schema> fixedBldr = typeBuilder.fixed(column.getName());
            populateColumnProps(fixedBldr, column);
            return fixedBldr.size(column.getSize());
        case STRING:
            SchemaBuilder.StringBldr<Schema> stringBldr = typeBuilder.stringBuilder();
            populateColumnProps(stringBldr, column);
            return stringBldr.endString();
        case BYTES:
            SchemaBuilder.BytesBuilder<Schema> bytesBldr = typeBuilder.bytesBuilder();
            populateColumnProps(bytesBldr, column);
            return bytesBldr.endBytes();
        case INT:
            SchemaBuilder.IntBuilder<Schema> intBldr = typeBuilder.intBuilder();
            populateColumnProps(intBldr, column);
            return intBldr.endInt();
        case LONG:
            SchemaBuilder.LongBuilder<Schema> longBldr = typeBuilder.longBuilder();
            populateColumnProps(longBldr, column);
            return longBldr.endLong();
        case FLOAT:
            SchemaBuilder.FloatBuilder<Schema> floatBldr = typeBuilder.floatBuilder();
            populateColumnProps(floatBldr, column);
            return floatBldr.endFloat();
        case DOUBLE:
            SchemaBuilder.DoubleBuilder<Schema> doubleBldr = typeBuilder.doubleBuilder();
            populateColumnProps(doubleBldr, column);
            return doubleBldr.endDouble();
        case BOOLEAN:
            SchemaBuilder.BooleanBuilder<Schema> booleanBldr = typeBuilder.booleanBuilder();
            populateColumnProps(booleanBldr, column);
            return booleanBldr.endBoolean();
        default:
            throw new IllegalArgumentException(
                    Messages.getMessage("AvroFlattener.schema.invalidPrimitiveType", avroType)); //$NON-NLS-1$
        }
    }

    /**
     * The first value stored for a name wins, so root props added while flattening never replace
     * one a caller added earlier; use updateCustomProp to overwrite.
     */
    public void addCustomProp(String propname, String prop) {
        if (!_customProps.containsKey(propname)) {
            _customProps.put(propname, prop);
        }
    }

    public void updateCustomProp(String propname, String prop) {
        // Replaces any earlier value, unlike addCustomProp.
        _customProps.put(propname, prop);
    }

    public boolean isFilteredProp(String prop, boolean isRoot) {
        // With no filters registered, no property is filtered.
        return _customPropFilter.stream().anyMatch(filter -> filter.isFiltered(prop, isRoot));
    }

    public void addCustomPropFilter(CustomPropertyFilter customPropFilter) {
        _customPropFilter.add(customPropFilter);
    }

    private void setColumnAttributes(Column column, FlattenerContext flattenerContext) {
        // Reads the builder's position, so this must run while the builder is still in the
        // column's context, before its end calls.
        column.setSourceAvroLoc(_columnNameBuilder.getAvroLoc());
        column.setSourceOriginalPath(_columnNameBuilder.getOriginalPath());
        MaxOccursContext maxOccursContext = flattenerContext.getMaxOccursContext();
        // The shared context is mutated as indexes advance, so each column keeps its own copy;
        // columns outside any repeated element keep no context.
        if (!maxOccursContext.isRoot()) {
            column.setMaxOccursContext(maxOccursContext.copy());
        }
    }

}
