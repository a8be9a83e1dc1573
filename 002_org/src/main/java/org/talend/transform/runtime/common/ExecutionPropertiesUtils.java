/*
 * Reads and writes typed options in a loose String-to-Object property map, where booleans are
 * stored as the strings "true" and "false". getString returns a value only when the stored object
 * is a String, so a Boolean object put into the map directly reads back as false through
 * getBoolean. The setters create a new HashMap when given null and return the map they wrote to,
 * so callers must keep the return value. The per-option methods only supply the key.
 */
package org.talend.transform.runtime.common;

import java.util.HashMap;
import java.util.Map;

public class ExecutionPropertiesUtils {

    /**
     * A null map or a missing key reads as false.
     */
    public static boolean ignoreSkipLines(final Map<String, Object> props) {
        return getBoolean(props, "IgnoreSkipLines"); //$NON-NLS-1$
    }

    public static Map<String, Object> setIgnoreSkipLines(final Map<String, Object> props, final boolean ignoreSkipLines) {
        return setBoolean(props, "IgnoreSkipLines", ignoreSkipLines); //$NON-NLS-1$
    }

    public static boolean isAllowJavaCall(final Map<String, Object> props) {
        return getBoolean(props, "org.talend.transform.dsql.allowJavaCall"); //$NON-NLS-1$
    }

    public static Map<String, Object> setAllowJavaCall(final Map<String, Object> props, final boolean allowJavaCall) {
        return setBoolean(props, "org.talend.transform.dsql.allowJavaCall", allowJavaCall); //$NON-NLS-1$
    }

    public static boolean isMultiPart(final Map<String, Object> props) {
        return getBoolean(props, "org.talend.transform.io.multipart"); //$NON-NLS-1$
    }

    public static Map<String, Object> setMultiPart(final Map<String, Object> props, final boolean multipart) {
        return setBoolean(props, "org.talend.transform.io.multipart", multipart); //$NON-NLS-1$
    }

    /**
     * The path of the one output element to write, e.g. "/root/item"; null writes the whole output.
     */
    public static String getOutputSingleElemXPath(final Map<String, Object> props) {
        // Returns null when the map is null, the key is absent or the value is not a String.
        return getString(props, "org.talend.transform.io.outputSingleElemXPath"); //$NON-NLS-1$
    }

    /**
     * The 1-based indexes, one per step of the single element path, of the occurrence to write,
     * e.g. "1/3".
     */
    public static String getOutputSingleElemIndexedPath(final Map<String, Object> props) {
        return getString(props, "org.talend.transform.io.outputSingleElemIndexedPath"); //$NON-NLS-1$
    }

    public static Map<String, Object> setOutputSingleElemXPath(final Map<String, Object> props, final String xPath) {
        return setString(props, "org.talend.transform.io.outputSingleElemXPath", xPath); //$NON-NLS-1$
    }

    public static Map<String, Object> setOutputSingleElemIndexedPath(final Map<String, Object> props, final String indexedPath) {
        return setString(props, "org.talend.transform.io.outputSingleElemIndexedPath", indexedPath); //$NON-NLS-1$
    }

    public static String getString(final Map<String, Object> props, final String key) {
        final Object o = props != null ? props.get(key) : null;
        // A value of any type other than String is treated as absent.
        return o != null && o instanceof String ? (String) o : null;
    }

    public static boolean getBoolean(final Map<String, Object> props, final String key) {
        final String s = getString(props, key);
        // Boolean.valueOf is true only for "true" in any case; "yes" or "1" read as false.
        return s != null ? Boolean.valueOf(s) : false;
    }

    public static Map<String, Object> setBoolean(final Map<String, Object> props, final String key, final boolean bool) {
        return setString(props, key, Boolean.toString(bool));
    }

    /**
     * props is replaced by a new map when null, which is why the map is returned rather than
     * relied on in place.
     */
    public static Map<String, Object> setString(Map<String, Object> props, final String key, final String value) {
        if (props == null) {
            props = new HashMap<String, Object>();
        }
        // A null value is stored under the key and then reads back as null, or as false through
        // getBoolean.
        props.put(key, value);
        return props;
    }
}
