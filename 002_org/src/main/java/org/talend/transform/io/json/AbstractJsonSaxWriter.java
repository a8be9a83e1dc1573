package org.talend.transform.io.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.codehaus.jackson.JsonNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterException;

/**
 * Abstract class for transforming SAX events to a Talend JSON stream
 */
public abstract class AbstractJsonSaxWriter extends AbstractSaxWriter {
    private static final Logger _log = LoggerFactory.getLogger(AbstractJsonSaxWriter.class);

    private JsonRecordGenerator _jsonRecordGenerator;
    /**
     * Records added through addRecord are pushed here unless skipStack is true; startChoice looks
     * up parent records here through findParent.
     */
    protected JsonRecordStack _jsonRecordStack = new JsonRecordStack(this);
    protected JsonRecordStack _dimensionStack = new JsonRecordStack(null);

    /**
     * Private constructor shared by the public ones
     */
    private AbstractJsonSaxWriter(Schema avroSchema) {
        super(avroSchema);
    }

    /**
     * Constructor, output stream
     */
    public AbstractJsonSaxWriter(Schema avroSchema, OutputStream output) {
        this(avroSchema);
        _jsonRecordGenerator = new JsonRecordGenerator(output);
    }

    /**
     * Constructor, character output
     */
    public AbstractJsonSaxWriter(Schema avroSchema, Writer writer) {
        this(avroSchema);
        _jsonRecordGenerator = new JsonRecordGenerator(writer);
    }

    @Override
    public void endPrimitive(Schema primitiveSchema, SaxWriter.ParentInfo parentInfo) {
        // nothing needed here, only logging
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("\t[E-P] ")
                    .append(JsonRecord.effectiveLabel(primitiveSchema, parentInfo)).toString());
    }

    @Override
    public void writeAttribute(Schema attrSchema, String attrVal, Schema.Field attrField) {
        // attributes are not written to JSON
    }

    @Override
    public void startUnion(Schema choiceSchema, ParentInfo parentInfo) {
        startChoice(choiceSchema, parentInfo);
    }

    /**
     * Only logs; no record is removed from the stack when a union ends.
     */
    @Override
    public void endUnion(Schema choiceSchema, ParentInfo parentInfo) {
        boolean isEntryChoice = parentInfo instanceof ParentMapInfo;
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("\t[E-C] ")
                    .append(JsonRecord.effectiveLabel(choiceSchema, parentInfo))
                    .append(isEntryChoice ? " (?)" : "" ).toString());
    }

    /**
     * Returns null when no JSON node is needed: for a choice inside a map entry or a choice of
     * primitives. The map entry test comes first, so such a choice adds nothing even when its
     * field is an array. A non-primitive, non-array choice always gets a new JSON object pushed on
     * the stack.
     */
    public JsonRecord startChoice(Schema choiceSchema, SaxWriter.ParentInfo parentInfo) {
        final Schema.Field choiceField = parentInfo._field;
        boolean isEntryChoice = parentInfo instanceof ParentMapInfo;

        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("\t[S-C] ")
                    .append(JsonRecord.effectiveLabel(choiceSchema, parentInfo))
                    .append(isEntryChoice ? " (?)" : "" ).toString());

        if (isEntryChoice) {
            // Do nothing for a choice inside a map entry
            return null;

        } else if (choiceField != null && AvroSchemaUtils.isArray(choiceField)) {
            // in this case we check that array exists
            JsonRecord parentRecord = _jsonRecordStack.findParent(choiceSchema, parentInfo);
            return startArray(parentRecord, choiceField.name(), choiceField.schema());

        } else if (JsonRecord.isPrimitiveChoice(choiceField)) {
            return null; // primitive choice no additional JSON node
                         // required

        } else { // non primitive choice
            // in this case create a JSON object for the choice
            JsonRecord parentRecord = _jsonRecordStack.findParent(choiceSchema, parentInfo);
            return addRecord(JsonRecord.instance(parentRecord)
                    .json(aJson(false)).avro(choiceField).validate(), false);
        }
    }

    /**
     * If the parent already matches this name and schema, the parent is returned and no second
     * JSON array node is added; nor is one when the parent is a map that already holds it.
     */
    protected JsonRecord startArray(JsonRecord parentRecord, String fieldName,
            Schema fieldSchema) {
        if (parentRecord.match(fieldName, fieldSchema)) {
            // this array has already been created, skipping this part
            return parentRecord;
        }
        if (parentRecord.isMap() && parentRecord.hasJsonChild(fieldName)) {
            // the map already holds the array of this key: the items go on in it
            return addRecord(JsonRecord.instance(null).name(fieldName)
                    .json(parentRecord.json().get(fieldName)).avro(fieldSchema).validate(), false);
        }

        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t\t( ) ").append(fieldName)
                    .append("\t<< adding JSON array is adding").toString());
        }

        return addRecord(JsonRecord.instance(parentRecord).name(fieldName)
                .json(aJson(true)).avro(fieldSchema).validate(), false);
    }

    /**
     * Handle the start of the document
     *
     * @throws SaxWriterException
     */
    @Override
    public void startWriter() {
        // Any failure of the generator is rethrown as an unchecked SaxWriterException.
        try {
            _jsonRecordGenerator.start();
        } catch (Exception e) {
            throw new SaxWriterException("beginDocument", this, e);
        }
    }

    /**
     * Handle the end of the document
     *
     * @throws SaxWriterException
     */
    @Override
    public void endWriter() {
        try {
            _jsonRecordGenerator.close();
        } catch (Exception e) {
            throw new SaxWriterException("endDocument", this, e);
        }
    }

    /**
     * Adding set for a given JSON node
     *
     * @param parentRecord
     *            : the parent JSON record
     * @param fieldSchema
     *            : schema of the child to add
     * @param fieldName
     *            : the name of the field to add
     * @return JsonRecord child or {@code null} if not child was added
     */
    protected JsonRecord addRecord(JsonRecord parentRecord, Schema fieldSchema,
            String fieldName) {
        // For an array field, the array record is reused or created first, and then a new object
        // for one element of the element type is added inside it. Records and arrays are pushed on
        // the stack. Any other type adds nothing and returns null.
        if (Schema.Type.ARRAY == fieldSchema.getType()) {
            JsonRecord arrayRecord = startArray(parentRecord, fieldName, fieldSchema);
            return addRecord(JsonRecord.instance(arrayRecord)
                    .name(fieldName).json(aJson(false))
                    .avro(fieldSchema.getElementType()).validate(), false);

        } else if (Schema.Type.RECORD == fieldSchema.getType()) {
            return addRecord(JsonRecord.instance(parentRecord)
                    .name(fieldName).json(aJson(false)).avro(fieldSchema).validate(), false);

        } else
            return null; // nothing added
    }

    /**
     * Keep track of record to ease access and addition of record components
     */
    protected JsonRecord addRecord(JsonRecord childRecord, boolean skipStack) {
        childRecord.addToParent();

        if (!skipStack)
            _jsonRecordStack.push(childRecord);
        return childRecord;
    }

    /**
     * Write the given JSON root node to the generator.
     */
    public void writeRootNode(JsonNode jsonRoot) {
        try {
            _jsonRecordGenerator.add(jsonRoot);
        } catch (IOException e) {
            throw new SaxWriterException("endDocument", this, e);
        }
    }

    /**
     * Nodes always come from the generator, so they match the node factory it writes with.
     */
    protected JsonNode aJson(boolean isArrayNode) {
        return isArrayNode ? _jsonRecordGenerator.jsonArray() : _jsonRecordGenerator
                .jsonObject();
    }

    /**
     * Set pretty printing of the content
     */
    public void prettyPrint(boolean isPrettyPrint) {
        _jsonRecordGenerator.prettyPrint(isPrettyPrint);
    }

    @Override
    public String toString() {
        return new StringBuilder("[REC]\n").append(_jsonRecordStack).toString();
    }
}
