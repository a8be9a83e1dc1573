/*
 * Converts ISO 8601 text to and from the numbers Avro stores for date, time-millis and
 * timestamp-millis values, and duration text to and from fixed bytes through AvroDuration. On
 * input, the length of the text or a dash in the date part chooses between the basic (no
 * separators) and extended parsers. Timestamps without a zone get "Z" appended first. Output is
 * always in the extended form, and timestamps are printed in UTC without milliseconds.
 */
package org.talend.transform.avro;

import org.apache.avro.Schema;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

public class AvroDateConverter {

    private static final DateTimeFormatter ISO8601_DATE_FMT = ISODateTimeFormat.date();

    private static final DateTimeFormatter BASIC_DATE_FMT = ISODateTimeFormat.basicDate();

    private static final DateTimeFormatter ISO8601_TIME_FMT = DateTimeFormat.forPattern("HH:mm:ss");

    private static final DateTimeFormatter BASIC_TIME_FMT = DateTimeFormat.forPattern("HHmmss");

    private static final DateTimeFormatter ISO8601_DATETIME_FMT = ISODateTimeFormat.dateTimeNoMillis();

    /**
     * Reads a literal 'T', a two-digit hour, then optional two-digit minutes and seconds, then an
     * optional offset that takes "Z" for zero.
     */
    private static final DateTimeParser BASIC_TIME_ELEMENT_PARSER = new DateTimeFormatterBuilder().appendLiteral('T')
            .appendHourOfDay(2)
            .appendOptional(new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.minuteOfHour(), 2)
                    .toParser())
            .appendOptional(new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.secondOfMinute(), 2)
                    .toParser())
            .appendOptional(new DateTimeFormatterBuilder().appendTimeZoneOffset("Z", true, 2, 4).toParser())
            .toParser();

    /**
     * Reads a four-digit year, an optional month and day, then an optional time element, so
     * "2020", "202001" and "20200101T10Z" all match.
     */
    private static final DateTimeParser BASIC_DATETIME_ELEMENT_PARSER = new DateTimeFormatterBuilder()
            .appendYear(4, 4).appendOptional(
                    new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.monthOfYear(), 2).toParser())
            .appendOptional(
                    new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.dayOfMonth(), 2).toParser())
            .appendOptional(BASIC_TIME_ELEMENT_PARSER).toParser();

    /**
     * Parse-only formatter with no printer that accepts either a bare time element or a basic
     * date-time.
     */
    private static final DateTimeFormatter BASIC_DATETIME_FMT = new DateTimeFormatterBuilder()
            .append(null, new DateTimeParser[] { BASIC_TIME_ELEMENT_PARSER, BASIC_DATETIME_ELEMENT_PARSER })
            .toFormatter();

    private static final LocalDate EPOCH_DATE = new LocalDate(1970, 1, 1);

    /**
     * Returns days since 1970-01-01, negative for earlier dates. Six characters get a "20" prefix,
     * so "200101" reads as 2020-01-01. Eight characters are read as yyyyMMdd and anything else as
     * yyyy-MM-dd, so "1970-01-11" gives 10.
     */
    public static int toAvroDate(final String iso8601) {
        LocalDate ld = null;
        String dateStr = iso8601;
        if (dateStr.length() == 6) {
            dateStr = new StringBuilder("20").append(dateStr).toString();
        }
        if (dateStr.length() == 8) {
            ld = BASIC_DATE_FMT.parseLocalDate(dateStr);
        } else {
            ld = ISO8601_DATE_FMT.parseLocalDate(iso8601);
        }
        return Days.daysBetween(EPOCH_DATE, ld).getDays();
    }

    /**
     * Returns milliseconds since midnight. "1030" is padded to "103000", and that value and
     * "10:30:00" both give 37,800,000.
     */
    public static int toAvroTimeMillis(final String iso8601) {
        LocalTime lt = null;
        String timeStr = iso8601;
        if (timeStr.length() == 4) {
            timeStr = new StringBuilder(timeStr).append("00").toString();
        }
        if (timeStr.length() == 6) {
            lt = BASIC_TIME_FMT.parseLocalTime(timeStr);
        } else {
            lt = ISO8601_TIME_FMT.parseLocalTime(timeStr);
        }
        return lt.millisOfDay().get();
    }

    public static long toAvroTimestampMillis(final String iso8601) {
        final DateTime dt;
        // A dash in the date part marks the extended form. Basic input such as "20200101T100000" has none.
        final int timeIndex = iso8601.indexOf('T');
        final String datePart = timeIndex < 0 ? iso8601 : iso8601.substring(0, timeIndex);
        if (datePart.contains("-")) {
            dt = ISO8601_DATETIME_FMT.parseDateTime(addMissingTimeZone(iso8601));
        } else {
            dt = BASIC_DATETIME_FMT.parseDateTime(addMissingTimeZone(iso8601));
        }
        return dt.getMillis();
    }

    /**
     * Packs the parsed duration into an Avro fixed value of the given schema.
     */
    public static Object toAvroDuration(final Schema schema, final String iso8601) {
        final AvroDuration d = AvroDuration.fromIsoDuration(iso8601);
        return AvroUtils.createFixed(schema, d.getBytes());
    }

    /**
     * A dash past index 10 is taken as a negative offset, because earlier dashes lie in the date
     * part. For example, "2020-01-01T10:00:00" has its last dash at 7 and gains "Z", while
     * "2020-01-01T10:00:00-05:00" has one at 19 and is returned unchanged.
     */
    private static String addMissingTimeZone(final String iso8601) {
        if (!iso8601.contains("Z") && !iso8601.contains("+")) {
            final int index = iso8601.lastIndexOf('-');
            if (index > 10) {
                return iso8601;
            }
            // a value with no time element is taken as midnight
            return new StringBuilder(iso8601).append(iso8601.contains("T") ? "Z" : "T00Z").toString();
        }
        return iso8601;
    }

    public static String fromAvroDate(final int avroDate) {
        // Adding the day count back to the epoch restores the date, so -1 prints "1969-12-31".
        final LocalDate ld = EPOCH_DATE.plusDays(avroDate);
        return ld.toString(ISO8601_DATE_FMT);
    }

    public static String fromAvroTimeMillis(final int avroTimeMillis) {
        final LocalTime lt = LocalTime.fromMillisOfDay(avroTimeMillis);
        return lt.toString(ISO8601_TIME_FMT);
    }

    public static String fromAvroTimestampMillis(final long avroTimeMillis) {
        // Pinning the zone to UTC keeps the text independent of the default zone. Dropping
        // milliseconds makes 1500 print the same as 1000.
        final DateTime dt = new DateTime(avroTimeMillis, DateTimeZone.UTC);
        return dt.toString(ISO8601_DATETIME_FMT);
    }

    public static String fromAvroDuration(final byte[] content) {
        final AvroDuration d = AvroDuration.fromBytes(content);
        return d.toString();
    }

}
