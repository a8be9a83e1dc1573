/*
 * Turns a parsed JSON value into text. A Java null or the JSON library's null sentinel becomes
 * null. Any other value is turned into a string, and if it starts with a known BSON shell wrapper
 * (object id, ISO date or a number wrapper), cleanupBson strips that wrapper. Only the first
 * prefix that matches is removed. The model argument is never read.
 */
package org.talend.transform.io.json.input;

import org.talend.transform.io.json.model.JsonPrimitiveModel;
import org.talend.transform.org.json.JSONObject;

/**
 * Static helper methods to convert a Json value into a String.
 */
public class JsonConverter {

    // Bson special characters

    private static final String BSON_OBJECT_ID_START = "ObjectId(\""; //$NON-NLS-1$

    private static final String BSON_ISODATE_START = "ISODate(\""; //$NON-NLS-1$

    private static final String BSON_NUMBER_LONG_START = "NumberLong("; //$NON-NLS-1$

    private static final String BSON_NUMBER_INT_START = "NumberInt("; //$NON-NLS-1$

    private static final String BSON_NUMBER_DECIMAL_START = "NumberDecimal(\""; //$NON-NLS-1$

    public static String convert(final JsonPrimitiveModel<?> model, final Object jsValue) {
        if (isNull(jsValue)) {
            return null;
        } else {
            final String s = jsValue.toString();
            return cleanupBson(s);
        }
    }

    /**
     * Prefixes are tried in a fixed order and at most one is stripped, so a string with no known
     * wrapper is returned unchanged.
     */
    public static String cleanupBson(String s) {
        if (startsWithBson(s, BSON_ISODATE_START)) {
            s = removeBson(s, BSON_ISODATE_START);
        } else if (startsWithBson(s, BSON_OBJECT_ID_START)) {
            s = removeBson(s, BSON_OBJECT_ID_START);
        } else if (startsWithBson(s, BSON_NUMBER_LONG_START)) {
            s = removeBson(s, BSON_NUMBER_LONG_START);
        } else if (startsWithBson(s, BSON_NUMBER_INT_START)) {
            s = removeBson(s, BSON_NUMBER_INT_START);
        } else if (startsWithBson(s, BSON_NUMBER_DECIMAL_START)) {
            s = removeBson(s, BSON_NUMBER_DECIMAL_START);
        }
        return s;
    }

    private static String removeBson(final String s, final String prefix) {
        // Drops two trailing characters when the prefix ends in a quote (the closing `")`) and one
        // otherwise; e.g. "NumberInt(7)" has length 12 and a prefix of 10, so substring(10, 11)
        // gives "7".
        final int i = prefix.endsWith("\"") ? 2 : 1; //$NON-NLS-1$
        // remove prefix and trailing ")
        return s.substring(prefix.length(), s.length() - i);
    }

    private static boolean startsWithBson(final String s, final String prefix) {
        // A null or too-short string returns false here, so cleanupBson passes null through
        // untouched and substring never gets a bad range.
        if (s == null || s.length() < prefix.length()) {
            return false;
        } else if (prefix.compareToIgnoreCase(s.substring(0, prefix.length())) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNull(final Object jsValue) {
        return (jsValue == null || JSONObject.NULL.equals(jsValue));
    }

    /**
     * Same null handling as convert, but the text is returned without stripping a BSON wrapper.
     */
    public static String toString(final Object jsValue) {
        return isNull(jsValue) ? null : jsValue.toString();
    }

}
