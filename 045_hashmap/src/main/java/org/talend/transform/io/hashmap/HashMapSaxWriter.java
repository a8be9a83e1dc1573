/*
 * Receives SAX-style writer events for records described by an Avro schema and turns each record
 * into a LinkedHashMap from field name to a typed Java value, appending finished maps to a list
 * held in the caller's ObjectResult. startRecord opens a fresh map. For each field, startPrimitive
 * clears the pending value, writePrimitive converts the character data, and endPrimitive stores
 * the result under the parent field's name. endRecord appends the map and clears it. Map and
 * dimension events are ignored, so only primitive fields reach the map.
 */
package org.talend.transform.io.hashmap;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriterEventInfo;
import org.xml.sax.SAXException;

// Collects each record as a map of field names to values
public class HashMapSaxWriter extends AbstractSaxWriter {

    /**
     * Shared with the ObjectResult, so every record appended here is visible to the caller; stays
     * null when no usable result was given, and records are then dropped.
     */
    private List<Object> _outputMapsList;
    private Map<String, Object> _currentMap;

    /**
     * Pending value of the open primitive; null until writePrimitive runs for it.
     */
    protected Object _fieldValue;

    public HashMapSaxWriter(Schema schema, ObjectResult objectResult) {

        super(schema);
        setObjectResult(objectResult);

    }

    /**
     * A null result leaves the list unset, an empty result gets a new LinkedList installed, an
     * existing List is reused and appended to, and any other object leaves the list null.
     */
    private void setObjectResult(ObjectResult objectResult) {

        if (objectResult == null) {
            return;
        }

        Object object = objectResult.getObject();

        if (object == null) {
            _outputMapsList = new LinkedList<Object>();
            objectResult.setObject(_outputMapsList);
        } else if (object instanceof List) {
            _outputMapsList = (List<java.lang.Object>) object;
        }

    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }

    public void startWriter() {

    }

    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {

            // LinkedHashMap keeps fields in the order their endPrimitive events arrive.
            _currentMap = new LinkedHashMap<String, Object>();
    }

    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {

        if (_outputMapsList != null && _currentMap != null) {

            _outputMapsList.add(_currentMap);
            // Cleared so the next record cannot add to a map already handed to the output list.
            _currentMap = null;
        }
    }

    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // do nothing for now...
    }

    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // do nothing for now...
    }

    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // do nothing for now...
    }

    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // do nothing for now...
    }

    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _fieldValue = null;
    }

    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // A field with no character data is converted from empty input, giving its type default,
        // e.g. 0 for an int field or null for a decimal.
        if (_fieldValue == null) {
            _fieldValue = convert(schema, new char[0], 0, 0);
        }
        // A repeated field name in one record overwrites the earlier value.
        _currentMap.put(parentInfo.getField().name(), _fieldValue);
    }

    public void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        // If this is called more than once for one primitive, only the last conversion is kept.
        _fieldValue = convert(schema, chars, start, len);
    }

    public boolean acceptsOutOfOrderFields() {
        return false;
    }

    /**
     * Logical and narrow types are tested first, in this order, before falling back to Avro
     * conversion; e.g. a short schema with "42" yields Short 42, while empty input yields (short)
     * 0.
     */
    private Object convert(Schema schema, char ch[], int start, int length) {

        /*
         * Read the element into a single string
         */
        String elementValue = new String(ch, start, length);

        if (AvroSchemaUtils.isByteType(schema)) {
            return elementValue.length() == 0 ? (byte) 0 : new Byte(elementValue);
        } else if (AvroSchemaUtils.isCharacterType(schema)) {
            return elementValue.length() == 0 ? (char) 0 : new Character(elementValue.charAt(0));
        } else if (AvroSchemaUtils.isShortType(schema)) {
            return elementValue.length() == 0 ? (short) 0 : new Short(elementValue);
        } else if (AvroSchemaUtils.isDecimal(schema)) {
            return elementValue.length() == 0 ? (BigDecimal) null : new BigDecimal(elementValue);
        } else if (AvroSchemaUtils.isDate(schema)) {
            return elementValue.length() == 0 ? (java.util.Date) null : convertToDate(schema, elementValue);
        } else if (AvroSchemaUtils.isTimeMillis(schema)) {
            // The text is prefixed with "T" so Joda's ISO parser reads it as a time-only value,
            // e.g. "10:15:30" becomes "T10:15:30".
            return elementValue.length() == 0 ? (java.util.Date) null : toDateT(elementValue);
        } else if (AvroSchemaUtils.isTimestampMillis(schema)) {
            return elementValue.length() == 0 ? (java.util.Date) null : convertToDateTime(schema.getProp("talend.data.format"), elementValue);
        }

        // For all else - treat as an Avro object i.e. use AvroUtils.
        if (elementValue.length() == 0) {
            // Empty text for remaining types maps to a fixed default instead of being parsed.
            return getDefaultAvroValue(schema);
        }

        return AvroUtils.toAvroValue(schema, ch, start, length);
    }


    /**
     * Numeric types give zero, boolean gives false, and every other type, such as string, gives
     * null.
     */
    private static Object getDefaultAvroValue(Schema avroSchema) {
        switch (avroSchema.getType()) {
        case INT:
            return Integer.valueOf(0);
        case LONG:
            return Long.valueOf(0);
        case FLOAT:
            return Float.valueOf(0);
        case DOUBLE:
            return Double.valueOf(0);
        case BOOLEAN:
            return Boolean.FALSE;
        default:
            return null;
        }
    }

    private Object convertToDate(Schema schema, String value) {
        // The "calendar" format yields a Calendar; any other or missing format yields a
        // java.util.Date.
        String format = schema.getProp("talend.data.format");
        if ("calendar".equals(format)) {
            return toCalendar(value);
        }
        else {
            return toDate(value);
        }
    }

    /**
     * "calendar" gives a Calendar, "timestamp" a java.sql.Timestamp, and anything else, including
     * null, a java.util.Date.
     */
    private Object convertToDateTime(String format, String value) {
        if ("calendar".equals(format)) {
            return toCalendar(value);
        }
        else if ("timestamp".equals(format)) {
            return toTimestamp(value);
        }
        else {
            return toDate(value);
        }
    }

    private Date toDateT(String iso8601) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        return parser.parseDateTime(new StringBuilder("T").append(iso8601).toString()).toDate();
    }

    private Calendar toCalendar(String iso8601) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        // Passing null makes Joda build the Calendar with the default locale.
        return parser.parseDateTime(iso8601).toCalendar(null);
    }

    private Timestamp toTimestamp(String iso8601) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        // The Timestamp is built from the parsed instant's epoch milliseconds, so any offset in
        // the text is applied.
        return new Timestamp(parser.parseDateTime(iso8601).getMillis());
    }

    /**
     * Malformed text makes the Joda parser throw IllegalArgumentException, which propagates out of
     * the conversion.
     */
    public static Date toDate(String iso8601) {
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();
        return parser.parseDateTime(iso8601).toDate();
    }

    public void endWriter() {

    }
}
