package org.talend.transform.avro;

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
     * Basic time element: 'T', a two-digit hour, then optional minute, second and offset.
     */
    private static final DateTimeParser BASIC_TIME_ELEMENT_PARSER = new DateTimeFormatterBuilder() //
            .appendLiteral('T') //
            .appendHourOfDay(2) //
            .appendOptional(new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.minuteOfHour(), 2).toParser()) //
            .appendOptional(new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.secondOfMinute(), 2).toParser()) //
            .appendOptional(new DateTimeFormatterBuilder().appendTimeZoneOffset("Z", true, 2, 4).toParser()) //
            .toParser();

    /**
     * Basic date-time element: a four-digit year, then optional month, day and time element.
     */
    private static final DateTimeParser BASIC_DATETIME_ELEMENT_PARSER = new DateTimeFormatterBuilder() //
            .appendYear(4, 4) //
            .appendOptional(new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.monthOfYear(), 2).toParser()) //
            .appendOptional(new DateTimeFormatterBuilder().appendFixedDecimal(DateTimeFieldType.dayOfMonth(), 2).toParser()) //
            .appendOptional(BASIC_TIME_ELEMENT_PARSER) //
            .toParser();

    /** Parses either a basic time element or a basic date-time element */
    private static final DateTimeFormatter BASIC_DATETIME_FMT = new DateTimeFormatterBuilder()
            .append(null, new DateTimeParser[] { BASIC_TIME_ELEMENT_PARSER, BASIC_DATETIME_ELEMENT_PARSER }) //
            .toFormatter();

    private static final LocalDate EPOCH_DATE = new LocalDate(1970, 1, 1);

    public static int toAvroDate(String iso8601) {
        LocalDate ld = null;
        String dateStr = iso8601;
        // A six-digit date is assumed to fall in 2000-2099, e.g. "180724" becomes "20180724".
        if (dateStr.length() == 6) { // yyMMdd
            dateStr = "20" + dateStr;
        }
        if (dateStr.length() == 8) { // yyyyMMdd
            ld = BASIC_DATE_FMT.parseLocalDate(dateStr);
        } else { // yyyy-MM-dd
            ld = ISO8601_DATE_FMT.parseLocalDate(iso8601);
        }
        // Avro dates are days since 1970-01-01, so 1970-01-11 gives 10 and earlier dates give
        // negative values.
        return Days.daysBetween(EPOCH_DATE, ld).getDays();
    }

    public static int toAvroTimeMillis(String iso8601) {
        LocalTime lt = null;
        String timeStr = iso8601;
        // HHmm is padded with zero seconds, e.g. "1459" becomes "145900".
        if (timeStr.length() == 4) { // HHmm
            timeStr = timeStr + "00";
        }
        if (timeStr.length() == 6) { // HHmmss
            lt = BASIC_TIME_FMT.parseLocalTime(timeStr);
        } else { // HH:mm:ss
            lt = ISO8601_TIME_FMT.parseLocalTime(timeStr);
        }
        // Milliseconds since midnight, e.g. 14:59:07 gives 53947 s, which is 53947000.
        return lt.millisOfDay().get();
    }

    public static long toAvroTimestampMillis(String iso8601) {
        DateTime dt;
        // A '-' in the date part selects the extended date-time format; otherwise the basic form is parsed.
        int timeIndex = iso8601.indexOf('T');
        if ((timeIndex < 0 ? iso8601 : iso8601.substring(0, timeIndex)).contains("-")) {
            dt = ISO8601_DATETIME_FMT.parseDateTime(addMissingTimeZone(iso8601));
        } else {
            dt = BASIC_DATETIME_FMT.parseDateTime(addMissingTimeZone(iso8601));
        }

        return dt.getMillis();
    }

    private static String addMissingTimeZone(String iso8601) {
        // A timestamp with no 'Z' or '+' gets "Z" appended so it is read as UTC rather than in the
        // default zone. "yyyy-MM-dd" fills indexes 0 to 9, so a '-' past index 10 lies in the time
        // part and is treated as an offset.
        if (!iso8601.contains("Z") && !iso8601.contains("+")) {
            if (iso8601.lastIndexOf('-') > 10) {
                // A '-' after the date part is taken as a negative time zone offset.
                // A basic date-time with such an offset is not currently supported, e.g. 20180801030000-0500
                return iso8601;
            }
            // There is no time zone; a value with no time element is taken as midnight
            return iso8601 + (iso8601.contains("T") ? "Z" : "T00Z");
        }
        return iso8601;
    }

    /**
     * Turns a number of days since epoch into an ISO date. ex. 2018-07-24
     * 
     * @param avroDate number of days since epochDate
     * @return string representation of the date in ISO format
     */
    public static String fromAvroDate(int avroDate) {
        LocalDate ld = EPOCH_DATE.plusDays(avroDate);
        return ld.toString(ISO8601_DATE_FMT);
    }

    /**
     * Turns a time-millis into an ISO time. ex. 14:59:07
     * 
     * @param avroTimeMillis milliseconds since midnight
     * @return string representation of the time in ISO format
     */
    public static String fromAvroTimeMillis(int avroTimeMillis) {
        LocalTime lt = LocalTime.fromMillisOfDay(avroTimeMillis);
        return lt.toString(ISO8601_TIME_FMT);
    }

    /**
     * Turns a timestamp-millis into an ISO date-time. ex. 2018-07-24T00:00:00Z
     * 
     * @param avroTimeMillis date in milliseconds since epoch
     * @return string representation of the date-time in UTC ISO format
     */
    public static String fromAvroTimestampMillis(long avroTimeMillis) {
        // The value is printed in UTC without milliseconds, so sub-second precision is lost.
        DateTime dt = new DateTime(avroTimeMillis, DateTimeZone.UTC);
        return dt.toString(ISO8601_DATETIME_FMT);
    }

}
