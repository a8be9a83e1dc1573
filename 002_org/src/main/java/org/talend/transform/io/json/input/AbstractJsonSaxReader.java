/*
 * Reads JSON records from a Source and turns each one into SAX events shaped by a single Avro
 * schema. parse picks a reader and emits startDocument. For each object from JsonRecordIterator,
 * it wraps a validated JsonRecord in parent elements and dispatches it by kind through
 * sendSaxEventsOnRecordField, then emits endDocument. Subclass hooks emit records, maps, choices,
 * primitives and array elements. This class handles missing and null values, empty arrays and
 * element start and end tags, plus the matching check that warns about unknown or missing fields.
 */
package org.talend.transform.io.json.input;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.json.Messages;
import org.talend.transform.io.json.parse.JsonRecordIterator;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.talend.transform.io.json.parse.node.JsonObjectNode;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Convert a Json with specified Avro schema into Sax events
 */
public abstract class AbstractJsonSaxReader extends AbstractSaxReader {

    private static final Logger _log = LoggerFactory.getLogger(AbstractJsonSaxReader.class);

    private final Schema _avroSchema;
    private boolean _isMatching;

    public AbstractJsonSaxReader(Schema avroSchema) {
        // A null schema is rejected here, so later methods use _avroSchema without checking it.
        if (avroSchema == null) {
            throw new IllegalArgumentException(Messages.getMessage("Json.SaxReader.InvalidAvroSchema", avroSchema)); //$NON-NLS-1$
        }
        _avroSchema = avroSchema;
        // The root element path takes the schema's original name, not its external JSON name.
        setRecordElementPathToRoot(AvroSchemaUtils.getOriginalName(_avroSchema));
    }

    /**
     * @param source
     *            the Json source; each record read from it is converted into Sax events
     */
    @Override
    public void parse(Source source) throws IOException, SAXException {

        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("[JSON-I] schema\n").append(_avroSchema).toString());
        }

        // Each call builds its own iterator, so no record position carries over from an earlier
        // call.
        parseJsonDocument(new JsonRecordIterator(), source);
    }

    protected void parseJsonDocument(JsonRecordIterator recordIterator, Source source) throws IOException, SAXException {

        // The source is converted to an InputSource and then to a StreamSource before a Reader is
        // chosen; the iterator must be initialized before hasNext is called.
        recordIterator.initialize(getReader(SourceUtils.toStreamSource(SourceUtils.toInputSource(source))));

        // startDocument and endDocument bracket all records, so several JSON records in one source
        // form one SAX document; an exception thrown while converting a record skips endDocument.
        startDocument();

        while (recordIterator.hasNext()) {

            // load & format
            JsonObjectNode jsonRootNode = recordIterator.next();

            // convert
            parseJsonRoot(jsonRootNode);
        }

        endDocument();
    }

    /**
     * The input stream takes precedence, then the reader, then the system id opened as a URL. Byte
     * sources are decoded as UTF-8.
     */
    private Reader getReader(StreamSource source) throws SAXException, IOException {
        if (source.getInputStream() != null) {
            return new InputStreamReader(source.getInputStream(), StandardCharsets.UTF_8);
        } else if (source.getReader() != null) {
            return source.getReader();
        } else if (source.getSystemId() != null) {
            return new InputStreamReader(new URL(source.getSystemId()).openStream(), StandardCharsets.UTF_8);
        }
        // A source that offers none of the three fails with a SAXException instead of returning
        // null.
        throw new SAXException(Messages.getMessage("Json.SaxReader.UsupportedSource", source)); //$NON-NLS-1$
    }

    public void parseJsonRoot(JsonObjectNode jsonRootNode) throws IOException, SAXException {

        // virtual root of document record container
        startParentElements();

        // Each record gets its own start/endParentElements pair, and the root record is always
        // dispatched with isAlternative false.
        JsonRecord jsonRecord = JsonRecord.instance().avro(_avroSchema, true).json(jsonRootNode).validate();
        sendSaxEventsOnRecordField(jsonRecord, false);

        endParentElements();
    }

    /**
     * Subclass hook for record values; isAlternative is passed through unchanged from
     * sendSaxEventsOnRecordField.
     */
    abstract protected boolean sendSaxEventsOnRecord(JsonRecord jsonRecord, boolean isAlternative) throws SAXException;

    public boolean isMatching() {
        return _isMatching;
    }

    public void setMatching(boolean isMatching) {
        this._isMatching = isMatching;
    }

    // #### false positive detection #########################################################################

    protected void matching(JsonRecord jsonRecord) throws SAXException {

        // Field names are split by whether their schema is optional, and each JSON key removes one
        // entry. With field a mandatory and b optional, JSON keys a and x give a warning that x is
        // unknown and report nothing missing. A lone JSON key b gives a warning that a is missing.
        // Optional fields left over are never reported.
        java.util.List<String> mandatoryAvroChildren = new ArrayList<String>();
        java.util.List<String> optionalAvroChildren = new ArrayList<String>();
        for (Schema.Field field : jsonRecord.avroFields()) {

            String avroChild = JsonRecord.toJsonName(field);
            if (AvroSchemaUtils.isOptional(field.schema())) {
                optionalAvroChildren.add(avroChild);
            } else {
                mandatoryAvroChildren.add(avroChild);
            }
        }

        for (String jsonChild : jsonRecord.jsonFields().keySet()) {
            if (mandatoryAvroChildren.contains(jsonChild)) {
                mandatoryAvroChildren.remove(jsonChild);
                continue;
            }
            if (optionalAvroChildren.contains(jsonChild)) {
                optionalAvroChildren.remove(jsonChild);
                continue;
            }
            notifyElemNotFound(jsonChild);
        }

        for (String missingChild : mandatoryAvroChildren) {
            notifyElemMissing(missingChild);
        }
    }

    protected void notifyElemNotFound(String elem) throws SAXException {
        // Warnings go only to a registered error handler; with none, unknown and missing elements
        // pass silently and parsing continues.
        if (getErrorHandler() != null) {
            getErrorHandler().warning(new SAXParseException(Messages.getMessage("Json.SaxReader.UnknownElement", elem), null));
        }
    }

    protected void notifyElemMissing(String elem) throws SAXException {
        if (getErrorHandler() != null) {
            getErrorHandler().warning(new SAXParseException(Messages.getMessage("Json.SaxReader.MissingElement", elem), null));
        }
    }

    protected void notifyElemData(String value) throws SAXException {

        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t :: ").append(value).toString());
        }

        // The value is handed to the content handler in a single characters call, with no escaping
        // or splitting here.
        _contentHandler.characters(value.toCharArray(), 0, value.length());

    }

    // #### Sax XML Event Sender within element name verification ##################################

    protected void sendSaxEventStart(JsonRecord jsonRecord) throws SAXException {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder(" << ").append(jsonRecord).toString());
        }

        // A record without JSON content gets no start tag. sendSaxEventEnd applies the same test,
        // so tags stay balanced as long as hasJson gives the same answer for both calls.
        if (jsonRecord.hasJson()) {
            super.startElement(jsonRecord.internalName());
        }
    }

    protected void sendSaxEventEnd(JsonRecord jsonRecord) throws SAXException {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder(" >> ").append(jsonRecord).toString());
        }

        if (jsonRecord.hasJson()) {
            super.endElement(jsonRecord.internalName());
        }
    }

    protected boolean sendSaxEventsOnRecordField(JsonRecord childInputJsonRecord, boolean isAlternative) throws SAXException {
        // Order matters. A missing value emits nothing and returns false. A JSON null becomes a
        // nil element and returns true. Only after those checks is the schema kind examined, and a
        // kind that no branch handles returns false.
        if (childInputJsonRecord.isJsonMissing()) {
            return false;
        } else if (childInputJsonRecord.isJsonNull()) {
            emitNilElement(childInputJsonRecord.internalName());
            return true;
        } else if (childInputJsonRecord.isPrimitive()) {
            return sendSaxEventsOnPrimitive(childInputJsonRecord);
        } else if (childInputJsonRecord.isRecord()) {
            return sendSaxEventsOnRecord(childInputJsonRecord, isAlternative);
        } else if (childInputJsonRecord.isArray()) {
            return sendSaxEventsOnArray(childInputJsonRecord);
        } else if (childInputJsonRecord.isMap()) {
            return sendSaxEventsOnMap(childInputJsonRecord);
        }
        else if (childInputJsonRecord.isChoice()) {
            return sendSaxEventsOnChoice(childInputJsonRecord);
        }
        return false;
    }

    protected boolean sendSaxEventsOnArray(JsonRecord jsonRecord) throws SAXException {

        // An empty array still yields one empty element but reports false.
        if (jsonRecord.jsonElements().isEmpty()) {
            // emit only empty array
            sendSaxEventStart(jsonRecord);
            sendSaxEventEnd(jsonRecord);

            return false;
        }

        // The element schema is looked up once and reused for every element.
        Schema elementSchema = jsonRecord.avroSchemaOfArrayElement();

        for (JsonNode childJsonNode : jsonRecord.jsonElements()) {

            if (childJsonNode.isNull()) {
                // A null element becomes a nil element under the array's own name, emitted in its
                // place among the repeated elements.
                emitNilElement(jsonRecord.internalName());
                continue;
            }

            sendSaxEventsOnArrayElement(jsonRecord, elementSchema, childJsonNode);
        }

        // Returns true once the array had any element, even when every element was null.
        return true;
    }

    /**
     * Called once for each non-null array element, in array order, with the schema from
     * avroSchemaOfArrayElement.
     */
    abstract protected void sendSaxEventsOnArrayElement(JsonRecord jsonRecord, Schema elementSchema, JsonNode childJsonNode)
            throws SAXException;

    abstract protected boolean sendSaxEventsOnMap(JsonRecord jsonRecord) throws SAXException;

    abstract protected boolean sendSaxEventsOnChoice(JsonRecord jsonRecord) throws SAXException;

    abstract protected boolean sendSaxEventsOnPrimitive(JsonRecord jsonRecord) throws SAXException;

}
