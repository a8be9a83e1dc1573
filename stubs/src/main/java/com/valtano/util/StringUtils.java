// Stand-in for the host's utilities: string helpers, handing on to commons-lang3
package com.valtano.util;

public class StringUtils {

    public static boolean isBlank(String s) {
        return org.apache.commons.lang3.StringUtils.isBlank(s);
    }

    public static boolean isNumeric(String s) {
        return org.apache.commons.lang3.StringUtils.isNumeric(s);
    }

    public static String join(String[] parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }

    public static String right(String s, int length) {
        return org.apache.commons.lang3.StringUtils.right(s, length);
    }

    public static String trim(String s) {
        return org.apache.commons.lang3.StringUtils.trim(s);
    }
}
