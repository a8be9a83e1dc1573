/*
 * Collects SAX writer callbacks into a list of LinkedHashMaps, one map per record, keyed by field
 * name and holding typed Java values. The constructor binds that list to an ObjectResult and
 * installs a new list when the result holds nothing. startRecord opens a fresh map, startPrimitive
 * clears the pending value, writePrimitive converts the text using the field schema, endPrimitive
 * stores it under the field name, and endRecord appends the map to the list. Map, dimension,
 * attribute, writer start and writer end events are ignored.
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

public class HashMapSaxWriter extends AbstractSaxWriter {

    /**
     * Shared with the ObjectResult; it stays null when the result is null or holds a non-list
     * object, in which case records are built but never stored.
     */
    private List<Object> _outputMapsList;

    /**
     * Record under construction; endPrimitive needs startRecord to have run first, and endRecord
     * sets it to null once the map is appended.
     */
    private Map<String, Object> _currentMap;

    /**
     * Pending value of the current primitive; if no text arrives between start and end, null is
     * stored for the field.
     */
    protected Object _fieldValue;

    public HashMapSaxWriter(Schema schema, ObjectResult objectResult) {
        super(schema);
        setObjectResult(objectResult);
    }

    private void setObjectResult(ObjectResult objectResult) {
        if (objectResult == null) {
            return;
        }

        Object object = objectResult.getObject();
        if (object == null) {
            _outputMapsList = new LinkedList<>();
            objectResult.setObject(_outputMapsList);
        } else if (object instanceof List<?>) {
            // An existing list is reused, and new records are appended after whatever it already
            // holds.
            _outputMapsList = (List<Object>) object;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startWriter() {
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _currentMap = new LinkedHashMap<String, Object>();
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        if (_outputMapsList != null && _currentMap != null) {
            _outputMapsList.add(_currentMap);
            _currentMap = null;
        }
    }

    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _fieldValue = null;
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // The key is the Avro field name, so a repeated field within one record overwrites the
        // earlier value while keeping its first insertion position.
        _currentMap.put(parentInfo.getField().name(), _fieldValue);
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len,
            SaxWriterEventInfo.ParentInfo parentInfo) {
        // Each call replaces the pending value rather than adding to it.
        _fieldValue = convert(schema, chars, start, len);
    }

    private Object convert(Schema schema, char[] chars, int start, int len) {
        String value = new String(chars, start, len);
        // Specific logical types are checked first; anything unmatched falls back to the generic
        // Avro conversion of the raw characters.
        if (AvroSchemaUtils.isByteType(schema)) {
            return new Byte(value);
        } else if (AvroSchemaUtils.isCharacterType(schema)) {
            // Only the first character is kept, e.g. "xy" becomes 'x'; empty text gives null.
            return (value.length() >= 1) ? new Character(value.charAt(0)) : null;
        } else if (AvroSchemaUtils.isShortType(schema)) {
            return new Short(value);
        } else if (AvroSchemaUtils.isDecimal(schema)) {
            return new BigDecimal(value);
        } else if (AvroSchemaUtils.isDate(schema)) {
            return convertToDate(schema, value);
        } else if (AvroSchemaUtils.isTimeMillis(schema)) {
            // Time-of-day text gets a leading T so the ISO parser accepts it, e.g. 10:15:30 is
            // parsed as T10:15:30 and the date part comes from the parser's defaults.
            return toDateT(value);
        } else if (AvroSchemaUtils.isTimestampMillis(schema)) {
            // The talend.data.format property picks the Java type: calendar gives a Calendar,
            // timestamp a java.sql.Timestamp, anything else a Date.
            return convertToDateTime(schema.getProp("talend.data.format"), value);
        }
        return AvroUtils.toAvroValue(schema, chars, start, len);
    }

    private Object convertToDate(Schema schema, String value) {
        // Date fields honour only the calendar format; any other value, including an absent
        // property, yields a Date.
        String dataFormat = schema.getProp("talend.data.format");
        if ("calendar".equals(dataFormat)) {
            return toCalendar(value);
        } else {
            return toDate(value);
        }
    }

    private Object convertToDateTime(String dataFormat, String value) {
        if ("calendar".equals(dataFormat)) {
            return toCalendar(value);
        } else if ("timestamp".equals(dataFormat)) {
            return toTimestamp(value);
        } else {
            return toDate(value);
        }
    }

    private Date toDateT(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        return dateTimeFormatter.parseDateTime("T" + iso8601).toDate();
    }

    private Calendar toCalendar(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        // Passing null to toCalendar makes the Calendar use the default locale.
        return dateTimeFormatter.parseDateTime(iso8601).toCalendar(null);
    }

    private Timestamp toTimestamp(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        return new Timestamp(dateTimeFormatter.parseDateTime(iso8601).getMillis());
    }

    /**
     * Accepts any ISO 8601 form the Joda date-time parser accepts, with or without a time and
     * offset; malformed text makes parseDateTime throw IllegalArgumentException.
     */
    public static Date toDate(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        return dateTimeFormatter.parseDateTime(iso8601).toDate();
    }

    @Override
    public void writeAttribute(Schema attrSchema, String value, Schema.Field attrField) {
    }

    @Override
    public void endWriter() {
    }

}
