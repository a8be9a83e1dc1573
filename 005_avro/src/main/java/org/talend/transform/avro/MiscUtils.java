package org.talend.transform.avro;

/**
 * Small text helpers of the readers and writers.
 */
public class MiscUtils {

    private MiscUtils() {
    }

    /**
     * @return true for null, empty or white space only text
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * @return the prefix of a qualified name, e.g. "ns" for "ns:item", or null when it has none
     */
    public static String getPrefix(String qName) {
        int i = qName == null ? -1 : qName.indexOf(':');
        return i < 0 ? null : qName.substring(0, i);
    }

    /**
     * Turns the typed escapes backslash-n and backslash-r (two characters each, as in a setting)
     * into the line feed and carriage return they name.
     */
    public static String unescapeNewline(String s) {
        return s.replace("\\n", "\n").replace("\\r", "\r");
    }
}
