/*
 * Turns a stream of start/write/end events driven by an Avro schema into a tree of JSON records,
 * so that nested records, maps, arrays, choice alternatives and repeated "dimensions" end up in
 * the right place in the JSON output. Each start callback finds or creates the parent record and
 * pushes a new record, and each end callback pops until it reaches the matching one. Two inherited
 * stacks carry the shared state: _jsonRecordStack holds the open object and array records, and
 * _dimensionStack holds the open repeating arrays. End events must mirror their start events,
 * because popping relies on a schema or name match to find where to stop.
 */
package org.talend.transform.io.json;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.codehaus.jackson.JsonNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriter;

public class JsonSaxWriter extends AbstractJsonSaxWriter {

    private static final Logger _log = LoggerFactory.getLogger(JsonSaxWriter.class);

    /**
     * Initialize the writer with the schema
     *
     * @param schema
     * @param out the stream to write to
     */
    public JsonSaxWriter(Schema schema, OutputStream out) {
        super(schema, out);
    }

    public JsonSaxWriter(Schema schema, Writer writer) {
        super(schema, writer);
    }

    /**
     * Picks the schema that describes a dimension's array. A null parentInfo, or one with no
     * field, array schema or value schema, falls back to currentSchema. Otherwise the first
     * non-null of field schema, array schema and value schema wins, in that order, so a
     * field-based parent always takes priority.
     */
    private Schema getDimensionArraySchema(Schema currentSchema, SaxWriter.ParentInfo parentInfo) {
        if (parentInfo == null) {
            return currentSchema;
        }
        if (parentInfo._field != null) {
            return parentInfo._field.schema();
        } else if (parentInfo._arraySchema != null) {
            return parentInfo._arraySchema;
        } else if (parentInfo._valueSchema != null) {
            return parentInfo._valueSchema;
        }
        return currentSchema;
    }

    /**
     * Pushes a new dimension onto _dimensionStack and returns it. With no existing JSON node, a
     * fresh array is started under parentRecord and flagged as an open sub-dimension, so later
     * nested dimensions may look up children in it. An existing node is wrapped in a parentless
     * record and flagged closed instead. The push happens in both branches, and popDimension later
     * unwinds it.
     */
    private JsonRecord addSubDimension(JsonRecord parentRecord, String childDimension, Schema childAvroSchema,
            JsonNode childJsonNode) {
        JsonRecord childRecord = null;
        if (childJsonNode == null) {
            childRecord = startArray(parentRecord, childDimension, childAvroSchema);
            childRecord.hasOpenSubDimension(true);
        } else {
            childRecord = addRecord(JsonRecord.instance(null) //
                    .name(childDimension) //
                    .json(childJsonNode) //
                    .avro(childAvroSchema) //
                    .validate(), false);
            childRecord.hasOpenSubDimension(false);
        }
        _dimensionStack.push(childRecord);
        return childRecord;
    }

    /**
     * the first JSON record is always an array' record
     */
    protected JsonRecord addDimension(Schema currentSchema, SaxWriter.ParentInfo parentInfo) {
        Schema childAvroSchema = getDimensionArraySchema(currentSchema, parentInfo);
        String childDimension = JsonRecord.originalName(currentSchema, parentInfo);

        //First dimension
        if (_dimensionStack.isEmpty()) {
            JsonRecord parentRecord = _jsonRecordStack.peek();
            return addSubDimension(parentRecord, childDimension, childAvroSchema,
                    parentRecord.getJsonArrayChild(childDimension));
        }

        //Sub-dimension
        JsonRecord parentRecord = _dimensionStack.peek();
        return addSubDimension(parentRecord, childDimension, childAvroSchema,
                parentRecord.hasOpenSubDimension() ? parentRecord.getJsonArrayChild(childDimension) : null);
    }

    @Override
    public void startDimension(Schema currentSchema, SaxWriter.ParentInfo parentInfo) {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[S-D] ").append(currentSchema).toString());
        }
        addDimension(currentSchema, parentInfo);
    }

    @Override
    public void startRecord(Schema currentSchema, SaxWriter.ParentInfo parentInfo) {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[S-R] ").append(JsonRecord.effectiveLabel(currentSchema, parentInfo)).toString());
        }
        if (parentInfo instanceof SaxWriter.ParentDimensionInfo) {
            JsonRecord parentRecord = addDimension(currentSchema, parentInfo);
            addRecord(parentRecord, AvroSchemaUtils.unpackNullableUnion(parentInfo._arraySchema),
                    AvroSchemaUtils.getOriginalName(currentSchema));
        } else if (JsonRecord.isAlternativeSchemaOfChoice(currentSchema, parentInfo)) {
            JsonRecord parentRecord = _jsonRecordStack.findParent(currentSchema, parentInfo);
            startRecordAlternative(parentRecord, parentInfo._field, currentSchema);
        } else {
            JsonRecord parentRecord = _jsonRecordStack.findParent(currentSchema, parentInfo);
            if (parentRecord == null && _log.isDebugEnabled()) {
                _log.debug(new StringBuilder("[JSON-O]\n").append(currentSchema).toString());
            }
            startRecordInParent(parentRecord, currentSchema, parentInfo);
        }
    }

    /**
     * Returns null without pushing anything when the parent already matches this name and
     * alternative, so that consecutive events for the same alternative share one record. An array
     * alternative gets an array named after currentSchema plus one object element inside it. Any
     * other alternative becomes an object record typed by the alternative schema.
     */
    protected JsonRecord startRecordAlternative(JsonRecord parentRecord, Schema.Field choiceField, Schema currentSchema) {
        Schema alternativeSchema = AvroSchemaUtils.getAlternativeBySchema(choiceField.schema(), currentSchema);

        // Check if we have the same schema. If it's the case, don't create a new record
        if (parentRecord.match(currentSchema.getName(), alternativeSchema)) {
            return null;
        }

        if (AvroSchemaUtils.isArray(alternativeSchema)) {
            JsonRecord alternativeRecord = startArray(parentRecord, currentSchema.getName(), alternativeSchema);
            return addRecord(JsonRecord.instance(alternativeRecord) //
                    .avro(currentSchema) //
                    .json(aJson(false)).validate(), false);
        }
        return addRecord(JsonRecord.instance(parentRecord) //
                .json(aJson(false)).avro(alternativeSchema).validate(), false);
    }

    @Override
    public void startPrimitive(Schema primitiveSchema, SaxWriter.ParentInfo parentInfo) {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[S-P] ").append(JsonRecord.effectiveLabel(primitiveSchema, parentInfo)).toString());
        }

        // Skip invisible elements
        if ((parentInfo._field != null) && AvroSchemaUtils.isInvisible(parentInfo._field)) {
            return;
        }

        // Inside a dimension, primitives need a container only when the top dimension reports this
        // schema as an array dimension below it. Scalar values themselves are added later by
        // writePrimitive.
        if (parentInfo instanceof SaxWriter.ParentDimensionInfo) {
            JsonRecord parentDimension = _dimensionStack.peek();
            Schema childAvroSchema = getDimensionArraySchema(primitiveSchema, parentInfo);
            String childDimension = JsonRecord.originalName(primitiveSchema, parentInfo);
            if (parentDimension.isParentArrayDimension(childAvroSchema)) {
                addSubDimension(parentDimension, childDimension, childAvroSchema, null);
            }
        } else {
            // Primitives that are array alternatives of a choice, or of a choice inside an array,
            // get their array started under the choice record. Only otherwise does the regular
            // field or map handling in startPrimitiveInParent apply.
            Schema arrayAlternativeSchema = JsonRecord.riseArrayAlternativeSchemaOfChoice(primitiveSchema, parentInfo);
            if (arrayAlternativeSchema != null) {
                JsonRecord choiceRecord = _jsonRecordStack.findParent(arrayAlternativeSchema, parentInfo);
                startArray(choiceRecord, primitiveSchema.getName(), arrayAlternativeSchema);
            } else {
                Schema arrayAlternativeSchemaInArrayChoice = JsonRecord.riseArrayAlternativeSchemaOfArrayChoice(
                        primitiveSchema, parentInfo);
                if (arrayAlternativeSchemaInArrayChoice != null) {
                    JsonRecord choiceRecord = _jsonRecordStack.findParent(arrayAlternativeSchemaInArrayChoice, parentInfo);
                    startArray(choiceRecord, primitiveSchema.getName(), arrayAlternativeSchemaInArrayChoice);
                } else {
                    JsonRecord parentRecord = _jsonRecordStack.findParent(primitiveSchema, parentInfo);
                    startPrimitiveInParent(parentRecord, parentInfo._field, parentInfo._key, parentInfo._valueSchema);
                }
            }
        }
    }

    /**
     * Like startRecordAlternative, this returns null when the parent already matches the
     * alternative. Otherwise it pushes a choice record whose JSON node is an array when the choice
     * field is an array, then starts an array inside it for an array alternative. Only that array
     * record is returned; the non-array path returns null even though a record was added.
     */
    protected JsonRecord startPrimitiveChoice(JsonRecord parentRecord, Schema.Field choiceField, Schema currentSchema) {
        Schema alternativeSchema = AvroSchemaUtils.getAlternativeBySchema(choiceField.schema(), currentSchema);

        // Check if we have the same schema. If it's the case, don't create a new record
        if (parentRecord.match(currentSchema.getName(), alternativeSchema)) {
            return null;
        }

        JsonRecord choiceRecord = addRecord(JsonRecord.instance(parentRecord) //
                .json(aJson(AvroSchemaUtils.isArray(choiceField))) //
                .avro(choiceField) //
                .validate(), false);

        if (AvroSchemaUtils.isArray(alternativeSchema)) {
            return startArray(choiceRecord, currentSchema.getName(), alternativeSchema);
        }
        return null;
    }

    @Override
    public void endDimension(Schema currentSchema, SaxWriter.ParentInfo parentInfo) {
        Schema dimensionSchema = getDimensionArraySchema(currentSchema, parentInfo);
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[E-D] ").append(dimensionSchema).toString());
        }
        // Pops the dimension and JSON stacks down to the array of this dimension.
        popDimension(dimensionSchema);
    }

    @Override
    public void endRecord(Schema currentSchema, SaxWriter.ParentInfo parentInfo) {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[E-R] ").append(JsonRecord.effectiveLabel(currentSchema, parentInfo)).toString());
        }
        // Records opened under a dimension were pushed on both stacks by addDimension, so they are
        // closed through popDimension rather than popJsonRecord.
        if (parentInfo instanceof SaxWriter.ParentDimensionInfo) {
            Schema dimensionSchema = getDimensionArraySchema(currentSchema, parentInfo);
            popDimension(dimensionSchema);
        } else {
            popJsonRecord(currentSchema, parentInfo);
        }
    }

    /**
     * Pops _dimensionStack until a record matching dimensionSchema is removed, skipping null
     * entries, and then pops _jsonRecordStack the same way. The matching record itself is removed
     * too. If nothing matches, the stack is emptied; in that case the returned dimension is simply
     * the last one popped, or null if the stack was already empty.
     */
    protected JsonRecord popDimension(Schema dimensionSchema) {
        JsonRecord popDimension = null;
        while (!_dimensionStack.isEmpty()) {
            popDimension = _dimensionStack.pop();
            if (_log.isDebugEnabled()) {
                _log.debug(new StringBuilder("\t-D-\t").append(popDimension).toString());
            }
            if (popDimension != null) {
                if (popDimension.matchArray(dimensionSchema)) {
                    break;
                }
            }
        }
        JsonRecord popRecord = null;
        while (!_jsonRecordStack.isEmpty()) {
            popRecord = _jsonRecordStack.pop();
            if (_log.isDebugEnabled()) {
                _log.debug(new StringBuilder("\t-R-\t").append(popRecord).toString());
            }
            if (popRecord.matchArray(dimensionSchema)) {
                break;
            }
        }
        return popDimension;
    }

    protected JsonRecord startRecordInParent(JsonRecord parentRecord, Schema currentSchema,
            SaxWriter.ParentInfo parentInfo) {
        // With no parent record and no parent info, the record is the root and becomes an object
        // with no parent. Otherwise a map key takes priority over a field. The field branch
        // unwraps a nullable union so that the record is typed by the real schema, and a parent
        // info carrying neither a key nor a field throws.
        if (parentRecord == null && parentInfo == null) { // the current record is the root record
            return addRecord(JsonRecord.instance(null) //
                    .json(aJson(false)) //
                    .avro(currentSchema).validate(), false);
        } else {
            if (parentInfo._key != null) {
                return startMapEntry(parentRecord, parentInfo, currentSchema);
            } else if (parentInfo._field != null) {
                return addRecord(parentRecord, AvroSchemaUtils.unpackNullableUnion(parentInfo._field.schema()),
                        AvroSchemaUtils.getOriginalName(parentInfo._field));
            }
            throw new IllegalAccessError(new StringBuilder().append("currentSchema").append(currentSchema).toString());
        }
    }

    /**
     * The JSON shape of the new entry depends on what kind of container the parent is. For a map
     * of arrays, the entry is an array under the key. For a map of records, it is an object under
     * the key. For a map of choices, it takes the matching alternative and becomes an array only
     * if that alternative is an ARRAY. For an array of maps, it first pushes a map object as an
     * array element and then the keyed entry inside that object. Any other parent yields null and
     * pushes nothing.
     */
    protected JsonRecord startMapEntry(JsonRecord parentRecord, SaxWriter.ParentInfo parentInfo, Schema currentSchema) {
        if (parentRecord.isMapOfArray()) {
            return addRecord(parentRecord, AvroSchemaUtils.unpackNullableUnion(parentInfo._valueSchema), parentInfo._key);
        } else if (parentRecord.isMapOfRecord()) {
            return addRecord(JsonRecord.instance(parentRecord) //
                    .name(parentInfo._key) //
                    .json(aJson(false)) //
                    .avro(parentInfo._valueSchema).validate(), false);
        } else if (parentRecord.isMapOfChoice()) {
            Schema alternativeSchema = AvroSchemaUtils.getAlternativeBySchema(parentRecord.avroSchemaOfMapValue(),
                    currentSchema);
            return addRecord(JsonRecord.instance(parentRecord) //
                    .name(parentInfo._key) //
                    .json(aJson(alternativeSchema.getType() == Schema.Type.ARRAY)) //
                    .avro(alternativeSchema).validate(), false);
        } else if (parentRecord.isArrayOfMap()) {
            JsonRecord mapRecord = addRecord(JsonRecord.instance(parentRecord) //
                    .json(aJson(false)) //
                    .avro(parentRecord.avroSchemaOfArrayElement()).validate(), false);
            return addRecord(JsonRecord.instance(mapRecord) //
                    .name(parentInfo._key) //
                    .json(aJson(currentSchema.getType() == Schema.Type.ARRAY)) //
                    .avro(currentSchema).validate(), false);
        }

        return null;
    }

    /**
     * Only arrays are opened here, either for an array-typed field (named by the field) or for a
     * map-of-arrays entry (named by the key). Scalars return null, because their value is attached
     * later by writePrimitiveInParent.
     */
    protected Object startPrimitiveInParent(JsonRecord parentRecord, Schema.Field fieldInParentRecord,
            String keyInParentMap, Schema valueSchemaInParentMap) {
        if (fieldInParentRecord != null && AvroSchemaUtils.isArray(fieldInParentRecord)) {
            return startArray(parentRecord, fieldInParentRecord.name(), fieldInParentRecord.schema());
        }

        if (keyInParentMap != null && parentRecord.isMapOfArray()) {
            return startArray(parentRecord, keyInParentMap, valueSchemaInParentMap);
        }
        return null;
    }

    protected JsonRecord writePrimitiveInParent(JsonRecord parentRecord, Schema elementSchema, String elementPimitiveValue,
            SaxWriter.ParentInfo parentInfo) {
        // In a map of primitive arrays, the value is converted with the array's element type and
        // appended to the array stored under the key. In a map of primitives, it is converted with
        // the value schema and set under the key.
        if (parentRecord.isMapOfArrayOfPrimitive()) {
            return parentRecord.addInChildArray(parentInfo._key,
                    JsonRecord.toJsonNode(parentInfo._valueSchema.getElementType(), elementPimitiveValue));
        } else if (parentRecord.isMapOfPrimitive()) {
            return parentRecord.addJsonChild(parentInfo._key, JsonRecord.toJsonNode(parentInfo._valueSchema, elementPimitiveValue));
        } else if (parentRecord.isArrayOfNonPrimitive() && !parentRecord.isArrayOfChoice()) {
            JsonRecord currentRecord = addRecord(JsonRecord.instance(parentRecord) //
                    .json(aJson(false)) //
                    .avro(elementSchema).validate(), false);
            currentRecord.addJsonChild(JsonRecord.originalName(elementSchema, parentInfo),
                    JsonRecord.toJsonNode(elementSchema, elementPimitiveValue));
            return currentRecord;
        } else {
            return parentRecord.addJsonChild(JsonRecord.originalName(elementSchema, parentInfo),
                    JsonRecord.toJsonNode(elementSchema, elementPimitiveValue));
        }
    }

    /**
     * An array of choices gets an object named after the element's own schema, because
     * originalName is called with null parent info. A map of choices follows the same rule as
     * startMapEntry. In the remaining case, null is returned without pushing when the parent is
     * already the array of maps for this key. An ARRAY schema otherwise opens an array plus its
     * first element.
     */
    protected JsonRecord startMapInParent(JsonRecord parentRecord, Schema elementSchema, SaxWriter.ParentInfo parentInfo) {
        if (parentRecord.isArrayOfChoice()) {
            String alternativeName = JsonRecord.originalName(elementSchema, null);
            return addRecord(JsonRecord.instance(parentRecord) //
                    .name(alternativeName) //
                    .json(aJson(false)) //
                    .avro(elementSchema).validate(), false);
        } else if (parentRecord.isMapOfChoice()) {
            Schema alternativeSchema = AvroSchemaUtils.getAlternativeBySchema(parentRecord.avroSchemaOfMapValue(),
                    elementSchema);
            return addRecord(JsonRecord.instance(parentRecord) //
                    .name(parentInfo._key) //
                    .json(aJson(alternativeSchema.getType() == Schema.Type.ARRAY)) //
                    .avro(alternativeSchema).validate(), false);
        } else {
            Schema schema = JsonRecord.resolveSchema(elementSchema, parentInfo);
            String elementName = JsonRecord.originalName(elementSchema, parentInfo);
            if (parentRecord.isArrayOfMap(parentInfo._key, elementSchema)) {
                return null;
            }
            return schema.getType() == Schema.Type.ARRAY ? //
                    startMapInArray(parentRecord, elementName, schema) : //
                    addRecord(JsonRecord.instance(parentRecord) //
                            .name(elementName) //
                            .json(aJson(false)) //
                            .avro(schema).validate(), false);
        }
    }

    /**
     * Starts an array named elementName and pushes its first object element, typed by the array's
     * element schema.
     */
    protected JsonRecord startMapInArray(JsonRecord parentRecord, String elementName, Schema schema) {
        JsonRecord arrayRecord = startArray(parentRecord, elementName, schema);
        return addRecord(JsonRecord.instance(arrayRecord) //
                .name(elementName) //
                .json(aJson(false)) //
                .avro(schema.getElementType()).validate(), false);
    }

    /**
     * Chooses how far to pop from how the record was attached. A root record pops by name, a
     * field-based record pops through pop(Field), and a map entry pops exactly one record. Parent
     * info with neither a field nor a key pops nothing and returns null.
     */
    protected JsonRecord popJsonRecord(Schema schema, SaxWriter.ParentInfo parentInfo) {
        if (parentInfo == null) {
            return pop(schema);
        } else if (parentInfo._field != null) { // is a child record represented with the field parent info
            return pop(parentInfo._field);
        } else if (parentInfo._key != null) { // is a child record represented with a map parentInfo
            return _jsonRecordStack.pop();
        }
        return null;
    }

    /**
     * Leaves an array that was opened for this field on the stack, so that later elements of the
     * same field still find it as their parent.
     */
    protected JsonRecord pop(Schema.Field fieldInParent) {
        if (_jsonRecordStack._lastJsonRecord != null && _jsonRecordStack._lastJsonRecord.isArrayFromField(fieldInParent)) {
            return null;
        }
        return _jsonRecordStack.pop();
    }

    /**
     * For example, with the stack root, a, b and a schema named "a", b and then a are popped and a
     * is returned. If no record has the name, the whole stack is emptied and null is returned.
     */
    protected JsonRecord pop(Schema schema) {
        // Pop records until the one named after the schema has been removed
        String elementName = AvroSchemaUtils.getOriginalName(schema);
        JsonRecord lastJsonRecord = null;
        do {
            if (_jsonRecordStack.isEmpty()) {
                return null;
            }
            lastJsonRecord = _jsonRecordStack.pop();
        } while (!lastJsonRecord.name().equals(elementName));
        return lastJsonRecord;
    }

    @Override
    public void endMap(Schema schema, SaxWriter.ParentInfo parentInfo) {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[E-M] ").append(JsonRecord.effectiveLabel(schema, parentInfo)).toString());
        }
        JsonRecord last = _jsonRecordStack.peek();
        String mapName = parentInfo._key == null ? parentInfo._field.name() : parentInfo._key;
        Schema mapSchema = parentInfo._valueSchema == null ? parentInfo._field.schema() : parentInfo._valueSchema;

        if (last.match(mapName, mapSchema)) {
            _jsonRecordStack.pop();
        }
    }

    @Override
    public void startMap(Schema elementSchema, SaxWriter.ParentInfo parentInfo) {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[S-M] ").append(JsonRecord.effectiveLabel(elementSchema, parentInfo)).toString());
        }
        JsonRecord parentRecord = _jsonRecordStack.findParent(elementSchema, parentInfo);
        startMapInParent(parentRecord, elementSchema, parentInfo);
    }

    @Override
    public void writePrimitive(Schema elementSchema, char[] chars, int start, int len, SaxWriter.ParentInfo parentInfo) {

        String elementPimitiveValue = new String(chars, start, len);
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t[W-P] ").append(elementPimitiveValue).toString());
        }

        JsonRecord parentRecord = _jsonRecordStack.findParent(elementSchema, parentInfo);
        if (parentRecord != null) {
            writePrimitiveInParent(parentRecord, elementSchema, elementPimitiveValue, parentInfo);
        }
    }
}
