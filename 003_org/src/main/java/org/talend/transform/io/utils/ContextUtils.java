package org.talend.transform.io.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills values with the execution properties of a run.
 */
public class ContextUtils {

    private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private ContextUtils() {
    }

    /**
     * Replaces each ${name} by the execution property of that name; a name that is not a property
     * stays as it is.
     */
    public static String interpolate(String value, Map<String, Object> properties) {
        if (value == null || properties == null) {
            return value;
        }
        Matcher m = PLACE_HOLDER.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object property = properties.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(property == null ? m.group() : property.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
