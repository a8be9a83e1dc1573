/*
 * Turns an in-memory map, or a collection of maps, into SAX events so that map data can be read
 * like XML records. parse wraps the traversal in document and parent-element events, and parseRoot
 * picks the input shape. processMap then emits one record element per map, a child element per
 * non-null value, and a nested record for each nested map. Numbers, booleans, characters, times,
 * dates and calendars are turned into strings first, the temporal ones in ISO 8601 form. Values of
 * other types are logged and skipped.
 */
package org.talend.transform.io.hashmap;

import java.io.IOException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Source;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.ObjectSource;
import org.xml.sax.SAXException;

public class HashMapSaxReader extends AbstractSaxReader {

    private static final Logger _log = LoggerFactory.getLogger(HashMapSaxReader.class);

    /**
     * Time-only ISO 8601 formatter, used for java.sql.Time values.
     */
    private final static DateTimeFormatter ISO8601_TIME_FMT_TIMEZONE = ISODateTimeFormat.time();

    /**
     * Full ISO 8601 date-time formatter, used for Date and Calendar values.
     */
    private final static DateTimeFormatter ISO8601_DATETIME_FMT_ALL = ISODateTimeFormat.dateTime();

    @Override
    public void parse(Source input) throws IOException, SAXException {
        _log.debug("Parsing " + getRecordElementName() + "records started");
        // Start time is taken only to report the parse duration in the closing debug message.
        long startTime = System.currentTimeMillis();

        // Events must stay balanced: the document and parent elements open before any record and
        // close in reverse order afterwards.
        startDocument();
        startParentElements();
        parseRoot(input, getRecordElementName());
        endParentElements();
        endDocument();

        long endTime = System.currentTimeMillis();
        _log.debug("Parsing " + getRecordElementName() + "records end. Duration " + (endTime - startTime) + "ms");
    }

    private void parseRoot(Source input, String recordName) throws IOException, SAXException {
        // Any other Source, or a null object, yields no records, but parse still emits the
        // surrounding document and parent events.
        if (!(input instanceof ObjectSource)) {
            return;
        }

        Object object = ((ObjectSource) input).getObject();
        if (object == null) {
            return;
        }

        if (object instanceof Map<?, ?>) {
            processMap((Map<?, ?>) object, recordName);
        } else if (object instanceof Collection<?>) {
            processMaps((Collection<?>) object, recordName);
        }
    }

    private void processMaps(Collection<?> collection, String recordName) throws IOException, SAXException {
        for (Object content : collection) {
            if (content instanceof Map<?, ?>) {
                processMap((Map<?, ?>) content, recordName);
            }
        }
    }

    /**
     * Emits the map as a record element; string values become child elements and nested maps become nested
     * records.
     */
    protected void processMap(Map<?, ?> map, String recordName) throws IOException, SAXException {
        Set<?> columns = map.keySet();
        Iterator<?> it = columns.iterator();
        
        startElement(recordName);
        while (it.hasNext()) {
            Object column = it.next();
            // A null key becomes an element with an empty name.
            String childName = "";
            if (column != null) {
                childName = column.toString();
            }
            Object value = map.get(column);
            // A null value produces no child element, so the key is missing from the emitted
            // record.
            if (value != null) {
                value = convert(value);
                if (value instanceof String) {
                    processCharacters(childName, value);
                } else if (value instanceof Map<?, ?>) {
                    // The key of a nested map becomes the element name of the nested record, e.g.
                    // key address with a map value emits an address element holding that map's own
                    // children.
                    processMap((Map<?, ?>) value, childName);
                } else {
                    // Lists, arrays and other non-converted types are dropped after this warning.
                    _log.warn("Unexpected type of value: " + value.getClass()); //$NON-NLS-1$
                }
            }
        }
        endElement(recordName);
    }

    private void processCharacters(String childName, Object value) throws SAXException {
        String strValue = (String) value; 
        startElement(childName);
        // The text goes straight to the content handler between the child's start and end events.
        _contentHandler.characters(strValue.toCharArray(), 0, strValue.length());
        endElement(childName);
    }

    private static Object convert(Object value) {
        // For example, Integer 42 becomes "42" and Boolean true becomes "true".
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return value.toString();
        } else if (value instanceof Time) {
            // Time is a subclass of Date, so it has to be checked first
            return fromTime((Time) value);
        } else if (value instanceof Date) {
            return fromDate((Date) value);
        } else if (value instanceof Calendar) {
            return fromCalendar((Calendar) value);
        } else {
            return value;
        }
    }

    private static String fromTime(Time time) {
        // Going through LocalDateTime renders the instant as local fields of the default time
        // zone.
        LocalDateTime dt = new LocalDateTime(time);
        return dt.toString(ISO8601_TIME_FMT_TIMEZONE);
    }

    private static String fromDate(Date date) {
        LocalDateTime dt = new LocalDateTime(date);
        return dt.toString(ISO8601_DATETIME_FMT_ALL);
    }

    private static String fromCalendar(Calendar calendar) {
        LocalDateTime dt = new LocalDateTime(calendar);
        return dt.toString(ISO8601_DATETIME_FMT_ALL);
    }
}
