package org.talend.transform.io.idocs;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts the text of values into the fixed-width fields of IDoc segments. Each method gives
 * exactly {@code len} characters; the error of the last conversion is kept: 0 none,
 * {@link #TRUNCATED} (the value was cut to the field), {@link #BAD_DATE}, {@link #BAD_TIME},
 * {@link #BAD_VALUE} (the value was written as text).
 */
public class SapIDocsConverter {

    public static final int NO_ERROR = 0;
    public static final int TRUNCATED = 1;
    public static final int BAD_DATE = 2;
    public static final int BAD_TIME = 3;
    public static final int BAD_VALUE = 4;

    // xs:date (2024-03-01, with or without a time zone) or already yyyyMMdd
    private static final Pattern DATE = Pattern.compile("(\\d{4})-?(\\d{2})-?(\\d{2})(Z|[+-]\\d{2}:\\d{2})?");
    // xs:time (13:45:10, fractions and time zone ignored) or already HHmmss
    private static final Pattern TIME = Pattern.compile("(\\d{2}):?(\\d{2}):?(\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:\\d{2})?");

    private int _lastError;

    public int getLastError() {
        return _lastError;
    }

    /** Character field: left-aligned, padded with spaces. */
    public String toCHAR(String value, int len) {
        _lastError = NO_ERROR;
        return left(value == null ? "" : value, len, ' ');
    }

    /** Numeric text: digits only, right-aligned, padded with zeros. */
    public String toNUMC(String value, int len) {
        _lastError = NO_ERROR;
        String v = value == null ? "" : value.trim();
        if (!v.chars().allMatch(Character::isDigit)) {
            _lastError = BAD_VALUE;
            return left(v, len, ' ');
        }
        return right(v, len, '0');
    }

    /** Decimal: the plain number, right-aligned, padded with spaces. */
    public String toDEC(String value, int len) {
        _lastError = NO_ERROR;
        String v = value == null ? "" : value.trim();
        if (v.isEmpty()) {
            return right(v, len, ' ');
        }
        try {
            return right(new BigDecimal(v).toPlainString(), len, ' ');
        } catch (NumberFormatException e) {
            _lastError = BAD_VALUE;
            return left(v, len, ' ');
        }
    }

    /** Date: yyyyMMdd. */
    public String toDATS(String value, int len) {
        _lastError = NO_ERROR;
        String v = value == null ? "" : value.trim();
        Matcher m = DATE.matcher(v);
        if (v.isEmpty()) {
            return left(v, len, ' ');
        }
        if (!m.matches()) {
            _lastError = BAD_DATE;
            return left(v, len, ' ');
        }
        return left(m.group(1) + m.group(2) + m.group(3), len, ' ');
    }

    /** Time: HHmmss. */
    public String toTIMS(String value, int len) {
        _lastError = NO_ERROR;
        String v = value == null ? "" : value.trim();
        Matcher m = TIME.matcher(v);
        if (v.isEmpty()) {
            return left(v, len, ' ');
        }
        if (!m.matches()) {
            _lastError = BAD_TIME;
            return left(v, len, ' ');
        }
        return left(m.group(1) + m.group(2) + m.group(3), len, ' ');
    }

    /** Raw bytes as their hexadecimal digits, upper case, left-aligned. */
    public String toRAW(String value, int len) {
        _lastError = NO_ERROR;
        String v = value == null ? "" : value.trim();
        if (!v.matches("[0-9a-fA-F]*")) {
            _lastError = BAD_VALUE;
        }
        return left(v.toUpperCase(), len, ' ');
    }

    private String left(String v, int len, char pad) {
        if (v.length() > len) {
            if (_lastError == NO_ERROR) {
                _lastError = TRUNCATED;
            }
            return v.substring(0, len);
        }
        StringBuilder sb = new StringBuilder(v);
        while (sb.length() < len) {
            sb.append(pad);
        }
        return sb.toString();
    }

    private String right(String v, int len, char pad) {
        if (v.length() > len) {
            _lastError = TRUNCATED;
            return v.substring(v.length() - len);
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() + v.length() < len) {
            sb.append(pad);
        }
        return sb.append(v).toString();
    }
}
