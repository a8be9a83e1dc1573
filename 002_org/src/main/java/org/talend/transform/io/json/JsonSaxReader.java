package org.talend.transform.io.json;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.ValueNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.xml.sax.SAXException;

/**
 * SAX reader which read JSON document to emit SAX events
 * <p/>
 *
 */
public class JsonSaxReader extends AbstractSaxReader {
    private static final Logger _log = LoggerFactory.getLogger(JsonSaxReader.class);

    private final Schema _avroSchema;
    private final JsonNodeGenerator _jsonGenerator = new JsonNodeGenerator();
    private boolean _isMatching;

    public JsonSaxReader(Schema avroSchema) {
        // The root schema must be a RECORD. A null schema or any other type is rejected, because
        // the record's original name gives the root element path.
        if (avroSchema == null || avroSchema.getType() != Schema.Type.RECORD)
            throw new IllegalArgumentException(Messages.getMessage(
                    "Json.SaxReader.InvalidAvroSchema", avroSchema));
        _avroSchema = avroSchema;
        // the root record gives the name of the root element
        setRecordElementPathToRoot(AvroSchemaUtils.getOriginalName(avroSchema));
    }

    /**
     * Parsing and emitting SAX events for a given JSON input.
     * <p/>
     *
     * @param source
     *            the Source containing the JSON input
     * @exception SAXException
     * @exception IOException
     */
    @Override
    public void parse(Source source) throws IOException, SAXException {

        // Logged at info level on every parse, not only when debugging.
        _log.info(new StringBuilder("[JSON-I]\n").append(_avroSchema).toString());
        parseJson(_jsonGenerator.parse(source));
    }

    /**
     * Parsing and emitting SAX events for a given JSON root.
     * <p/>
     *
     * @param rootNode
     *            which contain the content of JSON input
     * @exception SAXException
     * @exception IOException
     */
    public void parseJson(JsonNode rootNode) throws IOException, SAXException {
        // An object yields one document. An array yields one document per element, and each
        // element must be an object, otherwise the cast throws ClassCastException. A value node or
        // null root yields no events at all.
        if (rootNode instanceof ObjectNode) {
            parseJsonObject((ObjectNode) rootNode);
        } else if (rootNode instanceof ArrayNode) {
            // in case of array we split event in structure one per child
            for (JsonNode subRootNode : (ArrayNode) rootNode) {
                parseJsonObject((ObjectNode) subRootNode);
            }
        }
        // else nothing to read as input data format not supported
    }

    /**
     * Parsing and emitting SAX events for a given JSON Object.
     * <p/>
     *
     * @param josnObject
     *            which contain the content of JSON input
     * @exception SAXException
     * @exception IOException
     */
    public void parseJsonObject(ObjectNode josnObject) throws IOException,
            SAXException {
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("[JSON-I] parsing ").append(josnObject)
                    .toString());
        // Each object is framed by its own start and end of document and parent elements, so an
        // input array produces a sequence of complete documents.
        startDocument();
        startParentElements();

        JsonRecord jsonRecord = JsonRecord.instance(null).avro(_avroSchema)
                .json(josnObject).validate();
        sendSaxEventsOnRecord(jsonRecord, false);

        endParentElements();
        endDocument();
    }

    /**
     * Children are emitted in Avro field order, not JSON key order. A field missing from the JSON
     * is skipped by sendSaxEventsOnRecordField. This method always returns true.
     */
    protected boolean sendSaxEventsOnRecord(JsonRecord jsonRecord,
            boolean isChildOfChoice) throws SAXException {
        sendSaxEventStart(jsonRecord);
        for (Schema.Field fieldInParentRecord : jsonRecord.avroFields()) {
            JsonRecord childJsonRecord = JsonRecord.instance(jsonRecord)
                    .json(jsonRecord.getJsonChild(fieldInParentRecord, isChildOfChoice))
                    .avro(fieldInParentRecord).validate();
            sendSaxEventsOnRecordField(childJsonRecord);
        }
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    protected boolean sendSaxEventsOnRecordField(JsonRecord childJsonRecord)
            throws SAXException {
        // The missing test must stay first, so an absent field emits nothing before any type test
        // runs. The return is false when no event was sent.
        if (childJsonRecord.isJsonMissing())
            return false;

        else if (childJsonRecord.isPrimitive())
            return sendSaxEventsOnPrimitive(childJsonRecord);

        else if (childJsonRecord.isRecord())
            return sendSaxEventsOnRecord(childJsonRecord, false);

        else if (childJsonRecord.isArray())
            return sendSaxEventsOnArray(childJsonRecord);

        else if (childJsonRecord.isMap())
            return sendSaxEventsOnMap(childJsonRecord);

        else if (childJsonRecord.isChoiceOfPrimitive()) {
            return sendSaxEventsOnChoicePrimitive(childJsonRecord);

        } else if (childJsonRecord.isChoiceOfObject()) {
            return sendSaxEventsOnChoiceObject(childJsonRecord);

        } else if (childJsonRecord.isChoiceOfArray())
            return sendSaxEventsOnChoiceArray(childJsonRecord);

        else
            // nothing send
            return false;
    }

    /**
     * Emits an element named after the choice, with the chosen primitive alternative nested inside
     * it.
     */
    protected boolean sendSaxEventsOnChoicePrimitive(JsonRecord jsonRecord)
            throws SAXException {
        sendSaxEventStart(jsonRecord);
        JsonRecord altJsonRecord = jsonRecord.alternativePrimitive();
        sendSaxEventsOnPrimitive(altJsonRecord);
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    protected boolean sendSaxEventsOnChoiceArray(JsonRecord jsonRecord)
            throws SAXException {
        sendSaxEventStart(jsonRecord);
        final JsonNode jsonNode = jsonRecord.json();
        // For an array choice the alternative is picked from the JSON node itself, not from a key.
        Schema altSchema = jsonRecord.guessAlternative(jsonNode);
        JsonRecord alternativeRecord = JsonRecord.instance(jsonRecord).json(jsonNode)
                .avro(altSchema).validate();
        sendSaxEventsOnArray(alternativeRecord);
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    /**
     * Each JSON key names an alternative, handled in JSON key order. An unknown key is only logged
     * and skipped, so the remaining keys are still emitted.
     */
    protected boolean sendSaxEventsOnChoiceObject(JsonRecord jsonRecord)
            throws SAXException {
        sendSaxEventStart(jsonRecord);
        Iterator<Map.Entry<String, JsonNode>> iterator = jsonRecord.jsonFields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            String key = entry.getKey();
            Schema alternativeSchema = jsonRecord.alternativeSchema(key);
            if (alternativeSchema == null) {
                _log.warn(Messages.getMessage("Json.SaxReader.UnknownAlternative", key));
                continue;
            }
            JsonRecord alternativeRecord = JsonRecord.instance(jsonRecord)
                    .name(entry.getKey()).json(entry.getValue()).avro(alternativeSchema)
                    .validate();
            sendSaxEventsOnRecordField(alternativeRecord);
        }
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    /**
     * Only a JsonContentHandler is told the alternative. Any other handler gets no signal, and the
     * entry is still emitted.
     */
    protected void handleMapEntryOfChoice(String alternativeName) {
        // tell a JSON content handler which alternative the map entry holds
        if (_contentHandler instanceof JsonContentHandler)
            ((JsonContentHandler) _contentHandler)
                    .startMapEntryOfChoice(alternativeName);
    }

    /**
     * Each map entry becomes entry, key and value elements, and the key text is sent as character
     * data. The value record is always named "value" whatever its schema.
     */
    private boolean sendSaxEventsOnMap(JsonRecord jsonRecord) throws SAXException {
        sendSaxEventStart(jsonRecord);
        // create one child Record for each node field of the jsonNode
        Schema schemaOfMapValue = jsonRecord.avroSchemaOfMapValue();
        Iterator<Map.Entry<String, JsonNode>> iterator = jsonRecord.jsonFields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            JsonRecord valueJsonRecord = JsonRecord.instance(jsonRecord).name("value")
                    .json(entry.getValue()).avro(schemaOfMapValue).validate();

            boolean choiceOfPrimitive = valueJsonRecord.isChoiceOfPrimitive();
            boolean choiceOfComplex = valueJsonRecord.isChoiceOfComplex();
            Schema altSchema = null;
            // The alternative is resolved and announced before the entry element starts, so the
            // handler knows it when the entry begins.
            if (choiceOfComplex) {
                altSchema = valueJsonRecord.getAlternativeSchema(entry.getValue(),
                        schemaOfMapValue);
                String alternativeName = AvroSchemaUtils.getOriginalName(altSchema);
                handleMapEntryOfChoice(alternativeName);
            }

            startElement("entry");
            startElement("key");
            notifyElemData(entry.getKey());
            endElement("key");

            if (valueJsonRecord.isPrimitive())
                // primitive value created directly no array, no object node
                sendSaxEventsOnPrimitive(valueJsonRecord);

            else if (valueJsonRecord.isRecord())
                sendSaxEventsOnRecord(valueJsonRecord, false);

            else if (valueJsonRecord.isArray())
                sendSaxEventsOnArray(valueJsonRecord);

            else if (valueJsonRecord.isMap())
                sendSaxEventsOnMap(valueJsonRecord);

            else if (choiceOfPrimitive)
                sendSaxEventsOnChoicePrimitive(valueJsonRecord);

            else if (choiceOfComplex) {
                // A complex choice gets a "value" wrapper element. Arrays and maps emit their own
                // content, and anything else is treated as a record that is a child of a choice.
                JsonRecord alterJsonRecord = JsonRecord.instance(valueJsonRecord)
                        .json(entry.getValue()).avro(altSchema).validate();
                sendSaxEventStart(valueJsonRecord);

                if (alterJsonRecord.isArray())
                    sendSaxEventsOnArray(alterJsonRecord);

                else if (alterJsonRecord.isMap())
                    sendSaxEventsOnMap(alterJsonRecord);

                else
                    sendSaxEventsOnRecord(alterJsonRecord, true);
                sendSaxEventEnd(valueJsonRecord);
            }
            endElement("entry");
        }
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    /**
     * send set of SAX events for a json primitive
     *
     * @param jsonRecord
     *            : record containing the Json node
     */
    protected boolean sendSaxEventsOnPrimitive(JsonRecord jsonRecord)
            throws SAXException {
        sendSaxEventStart(jsonRecord);
        // no text for a JSON null either
        if (!jsonRecord.json().isNull())
            notifyElemData(jsonRecord.jsonText());
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    /**
     * send set of SAX events for a json array node
     * <p/>
     * Arrays are little complex for two reason: first they are represented as
     * array value in avro but need a name to deserialize the content, second an
     * array could containing choice which some case is represented by array of
     * object node or other array of object node
     * <p/>
     *
     * @param jsonRecord
     *            : the json array node
     */
    protected boolean sendSaxEventsOnArray(JsonRecord jsonRecord) throws SAXException {

        // Every item is emitted as an element carrying the array's name. The return value reflects
        // the last item only, so an empty array returns false.
        final String arrayName = jsonRecord.name();
        boolean isNotified = false; // track notified event

        if (jsonRecord.isArrayOfChoice()) {
            for (JsonNode childJsonNode : jsonRecord.jsonNodes()) {
                // array with choice need to send per array item set of event
                // (list of complexType)

                super.startElement(arrayName);
                // The schema is chosen per item, so items of one array may use different
                // alternatives.
                JsonRecord altRecord = JsonRecord
                        .instance(jsonRecord)
                        .json(childJsonNode)
                        .avro(jsonRecord.alternativeSchemaArrayElement(childJsonNode))
                        .validate();

                // send the event for this array element of the union

                if (childJsonNode instanceof ValueNode) {
                    isNotified = sendSaxEventsOnPrimitive(altRecord);

                } else if (altRecord.isMap()) {
                    // this array item is a map
                    isNotified = sendSaxEventsOnMap(altRecord);

                } else if (altRecord.isArray()) {
                    // this array item is an array
                    isNotified = sendSaxEventsOnArray(altRecord);

                } else // record to treat
                    isNotified = sendSaxEventsOnRecord(altRecord, true);
                super.endElement(arrayName);
            }
            return isNotified;
        }

        // common case: all array items share one schema
        // Get schema AVRO array item
        Schema itemSchema = jsonRecord.avroSchemaOfArrayElement();

        // for each item in Json Array need to create a record
        for (JsonNode childJsonNode : jsonRecord.jsonNodes()) {
            // Each item record takes the array's name, so items appear as repeated sibling
            // elements.
            JsonRecord childJsonRecord = JsonRecord.instance(jsonRecord).name(arrayName)
                    .json(childJsonNode).avro(itemSchema).validate();
            isNotified = sendSaxEventsOnArrayItem(childJsonRecord);
        }
        return isNotified;
    }

    protected boolean sendSaxEventsOnArrayItem(JsonRecord childJsonRecord)
            throws SAXException {
        if (childJsonRecord.isPrimitive())
            return sendSaxEventsOnPrimitive(childJsonRecord);

        else if (childJsonRecord.isRecord())
            return sendSaxEventsOnRecord(childJsonRecord, false);

        else if (childJsonRecord.isMap())
            // this array item is a map
            return sendSaxEventsOnMap(childJsonRecord);

        else if (childJsonRecord.isArray()) {
            // this array item is an array
            sendSaxEventStart(childJsonRecord);
            sendSaxEventsOnArray(childJsonRecord);
            sendSaxEventEnd(childJsonRecord);
            return true;

        } else
            return false;
    }

    protected void notifyElemData(String elementData) throws SAXException {
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder("\t :: ").append(elementData).toString());
        // The whole string is sent in a single characters call.
        _contentHandler.characters(elementData.toCharArray(), 0, elementData.length());
    }

    protected void sendSaxEventStart(JsonRecord jsonRecord) throws SAXException {
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder(" << ").append(jsonRecord).toString());
        // no start element for a JSON null
        if (!jsonRecord.json().isNull())
            super.startElement(jsonRecord.name());
    }

    protected void sendSaxEventEnd(JsonRecord jsonRecord) throws SAXException {
        if (_log.isDebugEnabled())
            _log.debug(new StringBuilder(" >> ").append(jsonRecord).toString());
        // no end element for a JSON null
        if (!jsonRecord.json().isNull())
            super.endElement(jsonRecord.name());
    }

    // ======================================================================
    // Parser configuration
    // ======================================================================

    /**
     * Is the JSON preprocessing enabled, else no preprocessing
     *
     * @return true if the preprocessing of Json is enabled.
     */
    public boolean isPreprocessing() {
        return _jsonGenerator.isPreprocessing();
    }

    /**
     * Affects only parse(Source); parseJson receives a node that is already parsed and bypasses
     * the generator.
     */
    public void setPreprocessing(boolean isPreprocessing) {
        _jsonGenerator.setPreprocessing(isPreprocessing);
    }

    public boolean isMatching() {
        return _isMatching;
    }

    public void setMatching(boolean isMatching) {
        this._isMatching = isMatching;
    }
}
