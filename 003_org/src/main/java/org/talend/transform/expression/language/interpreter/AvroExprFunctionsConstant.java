/*
 * Holds shared parsing constants: a pattern for decimal strings, a date-time formatter, a date
 * formatter, and the enum of date and time units with its name lookup.
 */
package org.talend.transform.expression.language.interpreter;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Arrays;
import java.util.regex.Pattern;

public class AvroExprFunctionsConstant {
    /**
     * Matches only numbers written with a decimal point: an optional sign, then digits with a
     * point and optional fraction, or a point followed by digits, and an optional exponent. So
     * "1.", ".5" and "-2.5e3" match, but "12" does not.
     */
    public static final Pattern STRING_DECIMAL = Pattern.compile("[+-]?(\\d+\\.\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    /**
     * The time part and each offset form are optional. Missing hour, minute, second and nano
     * fields default to 0, and a missing offset defaults to 0 seconds, so a bare date parses as
     * midnight at UTC.
     */
    public static final DateTimeFormatter formatter = new DateTimeFormatterBuilder()
        .appendPattern("uuuu-MM-dd['T'HH:mm:ss][.SSS][xxx][xx][X]")
        .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
        .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
        .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
        .parseDefaulting(ChronoField.NANO_OF_SECOND, 0)
        .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
        .toFormatter();

    /**
     * Accepts one of three optional sections: slash-separated, dash-separated, or the compact
     * eight-digit form.
     */
    public static final DateTimeFormatter dateformatter = DateTimeFormatter.ofPattern("[yyyy/MM/dd][yyyy-MM-dd][yyyyMMdd]");

    /**
     * Date and time units, each known by one or more names. Single-letter names are matched case-sensitively,
     * longer names ignoring case.
     */
    public enum DateTimeConstantType {

        DATE("Date"),
        DAY("Days", "Day", "Day of Month", "d"),
        DAY_OF_YEAR("Day of Year", "D"),
        DAY_OF_WEEK("Day of Week", "e", "E"),
        HOUR("Hour", "Hours", "H"),
        MILLISECOND("Millisecond", "Milliseconds", "A"),
        MINUTE("Minute", "Minutes", "m"),
        MONTH("Month", "Months", "M", "L"),
        SECOND("Second", "Seconds", "s"),
        TIME("Time"),
        TIMEZONE("TimeZone", "V", "z"),
        WEEK("Weeks", "Week", "W"),
        WEEK_OF_YEAR("Week of Year", "w"),
        YEAR("Year", "Years", "Y", "u");

        private String[] values;

        DateTimeConstantType(String ... value){values = value;}

        public String[] getValues(){
            return values;
        }

        /**
         * The input's length decides the match rule, and the first constant in declaration order
         * that has the name wins. An input of one character is compared case-sensitively, so "D"
         * gives DAY_OF_YEAR and "d" gives DAY. Longer input ignores case, so "DAYS" gives DAY. An
         * empty string, or a name that matches nothing, returns null.
         */
        public static DateTimeConstantType getType(String value) {
            DateTimeConstantType realType = null;
            if (value.length() > 1) {
                for (DateTimeConstantType valueType : values()) {
                    boolean contains = Arrays.stream(valueType.values).anyMatch((given) -> value.equalsIgnoreCase(given));
                    if (contains) {
                        realType = valueType;
                        return valueType;
                    }
                }
            }
            else if (value.length() == 1) {
                for (DateTimeConstantType valueType : values()) {
                    boolean contains = Arrays.stream(valueType.values).anyMatch((given) -> value.equals(given));
                    if (contains) {
                        realType = valueType;
                        return valueType;
                    }
                }
            }
            return realType;
        }
    }
}
