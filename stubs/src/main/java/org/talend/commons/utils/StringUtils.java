// Stand-in for the host studio's StringUtils (org.talend.commons.utils): joins and splits strings.
package org.talend.commons.utils;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    public static String join(Object[] array, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(array[i] == null ? "" : array[i]); //$NON-NLS-1$
        }
        return result.toString();
    }

    /** The parts of a string between separators; none for null or an empty string. */
    public static List<String> splitAsList(String string, char separator) {
        List<String> parts = new ArrayList<>();
        if (string == null || string.isEmpty()) {
            return parts;
        }
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == separator) {
                parts.add(string.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(string.substring(start));
        return parts;
    }
}
