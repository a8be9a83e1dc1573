/*
 * Converts EDI date, time and date/time text to ISO 8601 strings and back, using java.time
 * formatters held in static constants. Each public method picks a formatter from the element's
 * format enum. It then either parses the value and prints it in ISO form, or prints a java.time
 * value with that formatter. The formatters are immutable, so the shared constants can be used
 * from several threads at once. Text that does not match the form makes java.time throw a
 * DateTimeParseException.
 */
package org.talend.transform.io.edi;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;

import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiTimeElement;

/**
 * Converts the EDI date, time and date/time forms to the ISO 8601 text of the Avro side and back.
 * Two digit years fall in 2000 to 2099; weeks are ISO weeks.
 */
public class EdiDateConverter {

    /**
     * The clock that supplies the current year to the forms that have none
     */
    protected static final Clock CLOCK = Clock.systemDefaultZone();

    /**
     * The letter 'u' is the proleptic year, so these patterns need no era field to parse.
     */
    protected static final DateTimeFormatter CCYYMMDD_FORMATTER = DateTimeFormatter.ofPattern("uuuuMMdd");
    /**
     * "uu" is a two-digit year with base 2000: "210115" parses to 2021-01-15, and printing
     * 1999-12-31 gives "991231".
     */
    protected static final DateTimeFormatter YYMMDD_FORMATTER = DateTimeFormatter.ofPattern("uuMMdd");
    protected static final DateTimeFormatter DDMMYY_FORMATTER = DateTimeFormatter.ofPattern("ddMMuu");
    protected static final DateTimeFormatter MMDDYY_FORMATTER = DateTimeFormatter.ofPattern("MMdduu");
    /**
     * "DDD" is the day of the year: "21032" is day 32 of 2021, which is 2021-02-01.
     */
    protected static final DateTimeFormatter YYDDD_FORMATTER = DateTimeFormatter.ofPattern("uuDDD");
    protected static final DateTimeFormatter MMDD_FORMATTER = DateTimeFormatter.ofPattern("MMdd");
    protected static final DateTimeFormatter DDD_FORMATTER = DateTimeFormatter.ofPattern("DDD");
    protected static final DateTimeFormatter YYYY_FORMATTER = DateTimeFormatter.ofPattern("uuuu");
    protected static final DateTimeFormatter YY_FORMATTER = DateTimeFormatter.ofPattern("uu");
    protected static final DateTimeFormatter YYYYMM_FORMATTER = DateTimeFormatter.ofPattern("uuuuMM");
    protected static final DateTimeFormatter YYMM_FORMATTER = DateTimeFormatter.ofPattern("uuMM");
    protected static final DateTimeFormatter MM_FORMATTER = DateTimeFormatter.ofPattern("MM");
    protected static final DateTimeFormatter DD_FORMATTER = DateTimeFormatter.ofPattern("dd");
    /**
     * For example, "21053" is week-based year 2021, ISO week 05, day 3, which gives Wednesday
     * 2021-02-03.
     */
    protected static final DateTimeFormatter YYWWD_FORMATTER = weeks(2, true);
    protected static final DateTimeFormatter YYWW_FORMATTER = weeks(2, false);
    protected static final DateTimeFormatter YYYYWW_FORMATTER = weeks(4, false);
    protected static final DateTimeFormatter WW_FORMATTER = weeks(0, false);
    protected static final DateTimeFormatter YYMMDDHHMM_FORMATTER = DateTimeFormatter.ofPattern("uuMMddHHmm");
    protected static final DateTimeFormatter YYMMDDHHMMSS_FORMATTER = DateTimeFormatter.ofPattern("uuMMddHHmmss");
    protected static final DateTimeFormatter YYYYMMDDHHMM_FORMATTER = DateTimeFormatter.ofPattern("uuuuMMddHHmm");
    protected static final DateTimeFormatter YYYYMMDDHHMMSS_FORMATTER = DateTimeFormatter.ofPattern("uuuuMMddHHmmss");
    protected static final DateTimeFormatter HHMM_FORMATTER = DateTimeFormatter.ofPattern("HHmm");
    protected static final DateTimeFormatter HHMMSS_FORMATTER = DateTimeFormatter.ofPattern("HHmmss");
    /**
     * "SS" is the fraction of a second to two digits: "10300525" gives 10:30:05.25.
     */
    protected static final DateTimeFormatter HHMMSSDD_FORMATTER = DateTimeFormatter.ofPattern("HHmmssSS");

    /**
     * A week form: the week-based year in yearDigits digits (none for 0), the week, and the day of the
     * week (1 is Monday) when withDay is set, else Monday.
     */
    private static DateTimeFormatter weeks(int yearDigits, boolean withDay) {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        // A yearDigits value other than 2 or 4 adds no year field, so the text holds only the
        // week.
        if (yearDigits == 2) {
            // The base year 2000 puts two-digit years in 2000 to 2099: "21" is 2021.
            builder.appendValueReduced(IsoFields.WEEK_BASED_YEAR, 2, 2, 2000);
        } else if (yearDigits == 4) {
            builder.appendValue(IsoFields.WEEK_BASED_YEAR, 4);
        }
        // The week always takes two digits, so week 5 prints as "05".
        builder.appendValue(IsoFields.WEEK_OF_WEEK_BASED_YEAR, 2);
        if (withDay) {
            // One digit, from 1 for Monday to 7 for Sunday.
            builder.appendValue(ChronoField.DAY_OF_WEEK, 1);
        } else {
            // parseDefaulting only affects parsing: a text with no day resolves to the Monday of
            // its week, and printing writes no day.
            builder.parseDefaulting(ChronoField.DAY_OF_WEEK, 1);
        }
        return builder.toFormatter();
    }

    /**
     * Protected, so the class is not instantiated directly but can still be subclassed.
     */
    protected EdiDateConverter() {
    }

    /**
     * "20210115" in CCYYMMDD gives "2021-01-15".
     */
    public static String asISODateString(String value, EdiDateElement.DateFormat format) {
        return LocalDate.parse(value, dateFormatter(format)).format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * "202101151030" in CCYYMMDDHHMM gives "2021-01-15T10:30:00".
     */
    public static String asISODateTimeString(String value, EdiDateTimeElement.DateTimeFormat format) {
        return asString(LocalDateTime.parse(value, dateTimeFormatter(format)));
    }

    /**
     * "1030" in HHMM gives "10:30:00".
     */
    public static String asISOTimeString(String value, EdiTimeElement.TimeFormat format) {
        return asString(LocalTime.parse(value, timeFormatter(format)));
    }

    public static String fromISODate(LocalDate date, EdiDateElement.DateFormat format) {
        // YYMMDD keeps only the last two digits of the year, so 1999-12-31 prints as "991231",
        // which parses back as 2099-12-31.
        return date.format(dateFormatter(format));
    }

    public static String fromISODateTime(LocalDateTime dateTime, EdiDateTimeElement.DateTimeFormat format) {
        // CCYYMMDDHHMM drops the seconds: 10:30:45 is written as "1030".
        return dateTime.format(dateTimeFormatter(format));
    }

    public static String fromISOTime(LocalTime time, EdiTimeElement.TimeFormat format) {
        // HHMMSSDD truncates to hundredths: 10:30:05.256 is written as "10300525".
        return time.format(timeFormatter(format));
    }

    protected static LocalDateTime asLocalDateTime(LocalDate date) {
        // Midnight of that date.
        return date.atStartOfDay();
    }

    protected static String asString(LocalDateTime dateTime) {
        // Seconds are always printed and nanoseconds only when nonzero, so 10:30 gives
        // "...T10:30:00".
        return dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    }

    protected static String asString(LocalTime time) {
        return time.format(DateTimeFormatter.ISO_LOCAL_TIME);
    }

    private static DateTimeFormatter dateFormatter(EdiDateElement.DateFormat format) {
        // Any format other than YYMMDD, null included, uses the four-digit-year form.
        return format == EdiDateElement.DateFormat.YYMMDD ? YYMMDD_FORMATTER : CCYYMMDD_FORMATTER;
    }

    private static DateTimeFormatter dateTimeFormatter(EdiDateTimeElement.DateTimeFormat format) {
        // Any format other than CCYYMMDDHHMM, null included, uses the form with seconds.
        return format == EdiDateTimeElement.DateTimeFormat.CCYYMMDDHHMM ? YYYYMMDDHHMM_FORMATTER
                : YYYYMMDDHHMMSS_FORMATTER;
    }

    private static DateTimeFormatter timeFormatter(EdiTimeElement.TimeFormat format) {
        // Unlike the two selectors above, a null format throws a NullPointerException here,
        // because a switch on a null enum does so.
        switch (format) {
        case HHMM:
            return HHMM_FORMATTER;
        case HHMMSS:
            return HHMMSS_FORMATTER;
        // Any format other than HHMM and HHMMSS uses the form with hundredths.
        default:
            return HHMMSSDD_FORMATTER;
        }
    }
}
