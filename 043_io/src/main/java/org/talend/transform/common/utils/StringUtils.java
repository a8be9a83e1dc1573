package org.talend.transform.common.utils;

/**
 * Text helpers shared by the parts.
 */
public class StringUtils {

    private StringUtils() {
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
     * @return the name with the prefix, e.g. "ns:item"; the name alone for a blank prefix
     */
    public static String addPrefix(String localName, String prefix) {
        return isBlank(prefix) ? localName : prefix + ':' + localName;
    }

    /**
     * @return the text trimmed, each run of white space in it made one space; null for null
     */
    public static String normalizeSpace(String s) {
        return org.apache.commons.lang3.StringUtils.normalizeSpace(s);
    }
}
