package org.talend.transform.common.utils;

/**
 * String helpers shared by the parts.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null, an empty string or one of whitespace only
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
