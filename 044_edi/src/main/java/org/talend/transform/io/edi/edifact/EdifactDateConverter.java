/*
 * Maps EDIFACT date and time values to and from java.time objects using the numeric format
 * qualifier. asLocalDateTimeString classifies the qualifier as date, datetime or time through
 * three disjoint switch sets, parses with the matching private helper and renders the result with
 * the inherited asString overloads; fromLocalDate goes the other way, for date qualifiers only.
 * Qualifiers that carry no year take it from the inherited CLOCK at call time, so the same input
 * can give a different date in another year.
 */
package org.talend.transform.io.edi.edifact;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.Year;
import java.time.YearMonth;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

import org.talend.transform.io.edi.EdiDateConverter;

public class EdifactDateConverter extends EdiDateConverter {

    /**
     * Converts an EDIFACT date/time value to ISO 8601 format
     */
    public static String asLocalDateTimeString(final String ediValue, final int ediFormat) {
        // A null value returns null before the qualifier is checked, so even an unsupported
        // qualifier does not throw for null.
        if (ediValue == null) {
            return null;
        } else if (isDate(ediFormat)) {
            // Date qualifiers pass through the inherited asLocalDateTime overload before
            // formatting, while time qualifiers are formatted directly.
            return asString(asLocalDateTime(asLocalDate(ediValue, ediFormat)));
        } else if (isDateTime(ediFormat)) {
            return asString(asLocalDateTime(ediValue, ediFormat));
        } else if (isTime(ediFormat)) {
            return asString(asLocalTime(ediValue, ediFormat));
        } else {
            throw new IllegalArgumentException("Unsupported EDIFACT date/time format: " + ediFormat);
        }
    }

    private static boolean isDate(int ediFormat) {
        switch (ediFormat) {
        case 2:
        case 3:
        case 101:
        case 102:
        case 103:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
        case 600:
        case 601:
        case 602:
        case 609:
        case 610:
        case 615:
        case 616:
            return true;
        default:
            return false;
        }
    }

    private static boolean isDateTime(int ediFormat) {
        switch (ediFormat) {
        case 201:
        case 202:
        case 203:
        case 204:
        case 304:
            return true;
        default:
            return false;
        }
    }

    private static boolean isTime(int ediFormat) {
        switch (ediFormat) {
        case 401:
        case 402:
            return true;
        default:
            return false;
        }
    }

    private static LocalDate asLocalDate(String s, int ediFormat) {
        TemporalAccessor ta = null;
        switch (ediFormat) {

        case 2:
            return LocalDate.parse(s, DDMMYY_FORMATTER);
        case 3:
            return LocalDate.parse(s, MMDDYY_FORMATTER);
        case 101:
            return LocalDate.parse(s, YYMMDD_FORMATTER);
        case 102:
            return LocalDate.parse(s, CCYYMMDD_FORMATTER);
        case 103:
            return LocalDate.parse(s, YYWWD_FORMATTER);
        case 105:
            return LocalDate.parse(s, YYDDD_FORMATTER);
        case 106:
            MonthDay md = MonthDay.parse(s, MMDD_FORMATTER);
            // Qualifier 106 carries month and day only, so the clock's current year is attached.
            return Year.now(CLOCK).atMonthDay(md);

        case 107:
            ta = DDD_FORMATTER.parse(s);
            // The parsed day-of-year is placed in the current year, so a day of 32 gives February
            // 1.
            return LocalDate.ofYearDay(Year.now(CLOCK).getValue(), ta.get(ChronoField.DAY_OF_YEAR));
        case 108:
            // The clock's four-digit year is prepended so the week-only value can be parsed with
            // the year-and-week formatter.
            return LocalDate.parse(new StringBuilder(Year.now(CLOCK).format(YYYY_FORMATTER)).append(s).toString(),
                    YYYYWW_FORMATTER);
        case 109:
            // The value is the month number and the day is fixed to 1, so "7" gives July 1 of the
            // current year; values outside 1 to 12 make LocalDate.of throw.
            return LocalDate.of(Year.now(CLOCK).getValue(), Integer.parseInt(s), 1);
        case 110:
            // The value is used as the day of January, so only 1 to 31 are accepted.
            return LocalDate.of(Year.now(CLOCK).getValue(), 1, Integer.parseInt(s));

        case 600:
            // Qualifier 600 holds a century: appending "00" turns "19" into "1900", which is
            // parsed as a year, and the result is January 1 of that year.
            s = new StringBuilder(s).append("00").toString();
            return Year.parse(s, YYYY_FORMATTER).atDay(1);
        case 601:
            return Year.parse(s, YY_FORMATTER).atDay(1);
        case 602:
            return Year.parse(s, YYYY_FORMATTER).atDay(1);
        case 609:
            return YearMonth.parse(s, YYMM_FORMATTER).atDay(1);
        case 610:
            return YearMonth.parse(s, YYYYMM_FORMATTER).atDay(1);
        case 615:
            return LocalDate.parse(s, YYWW_FORMATTER);
        case 616:
            return LocalDate.parse(s, YYYYWW_FORMATTER);
        default:
            throw new IllegalArgumentException("Unsupported EDIFACT date format: " + ediFormat);

        }
    }

    /**
     * Reverse of asLocalDate for the same date qualifiers; qualifiers 106 to 110 leave out the
     * year, so reading such a value back fills the year in from the clock.
     */
    public static String fromLocalDate(LocalDate date, int ediFormat) {
        switch (ediFormat) {
        case 2:
            return date.format(DDMMYY_FORMATTER);
        case 3:
            return date.format(MMDDYY_FORMATTER);
        case 101:
            return date.format(YYMMDD_FORMATTER);
        case 102:
            return date.format(CCYYMMDD_FORMATTER);
        case 103:
            return date.format(YYWWD_FORMATTER);
        case 105:
            return date.format(YYDDD_FORMATTER);
        case 106:
            MonthDay md = MonthDay.of(date.getMonth(), date.getDayOfMonth());
            return md.format(MMDD_FORMATTER);

        case 107:
            return date.format(DDD_FORMATTER);
        case 108:
            return date.format(WW_FORMATTER);
        case 109:
            return date.format(MM_FORMATTER);
        case 110:
            return date.format(DD_FORMATTER);
        case 600:
            String year = date.format(YYYY_FORMATTER);
            // Keeps the first two digits of the four-digit year, so 1987 gives "19", the form that
            // qualifier 600 of asLocalDate reads.
            return year.substring(0, 2); 
        case 601:
            return date.format(YY_FORMATTER);
        case 602:
            return date.format(YYYY_FORMATTER);
        case 609:
            return date.format(YYMM_FORMATTER);
        case 610:
            return date.format(YYYYMM_FORMATTER);
        case 615:
            return date.format(YYWW_FORMATTER);
        case 616:
            return date.format(YYYYWW_FORMATTER);
        default:
            throw new IllegalArgumentException("Unsupported EDIFACT date format: " + ediFormat);
        }
    }

    private static LocalDateTime asLocalDateTime(String s, int ediFormat) {
        switch (ediFormat) {
        case 201:
            return LocalDateTime.parse(s, YYMMDDHHMM_FORMATTER);
        case 202:
            return LocalDateTime.parse(s, YYMMDDHHMMSS_FORMATTER);
        case 203:
            return LocalDateTime.parse(s, YYYYMMDDHHMM_FORMATTER);
        case 204:
            return LocalDateTime.parse(s, YYYYMMDDHHMMSS_FORMATTER);
        case 304:
            // Qualifier 304 is only handled as a 14-character value with the seconds formatter;
            // any other length falls through to the exception below.
            if (s.length() == 14) {
                return LocalDateTime.parse(s, YYYYMMDDHHMMSS_FORMATTER);
            }
        default:
            throw new IllegalArgumentException("Unsupported EDIFACT datetime format: " + ediFormat);
        }
    }

    private static LocalTime asLocalTime(String s, int ediFormat) {
        switch (ediFormat) {
        case 401:
            return LocalTime.parse(s, HHMM_FORMATTER);
        case 402:
            return LocalTime.parse(s, HHMMSS_FORMATTER);
        default:
            throw new IllegalArgumentException("Unsupported EDIFACT time format: " + ediFormat);
        }
    }

}
