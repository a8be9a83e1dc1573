package org.talend.transform.signature.json;

import java.util.LinkedHashMap;

/**
 * An object read by {@link JsonMapProcessor}: names in the order read, to their text value, a
 * {@link JsonArray} or a nested JsonObject.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /**
     * @return the value as text, as read (trailing spaces kept) with each {@link JsonWriter#QUOT}
     *         back to a quote, or null when the name is absent
     */
    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString().replace(JsonWriter.QUOT, "\"");
    }

    /**
     * @throws IllegalArgumentException when the name is absent or its value is not a number
     */
    public int getInt(String name) {
        String value = getString(name);
        if (value == null) {
            throw new IllegalArgumentException("Missing value for '" + name + "'");
        }
        return Integer.parseInt(value.trim());
    }

    public int getInt(String name, int defaultValue) {
        return getString(name) == null ? defaultValue : getInt(name);
    }

    /**
     * @return the constant of that name, or null when the name is absent
     */
    public <E extends Enum<E>> E getEnum(String name, Class<E> enumClass) {
        String value = getString(name);
        return value == null ? null : Enum.valueOf(enumClass, value.trim());
    }

    public JsonArray getArray(String name) {
        return (JsonArray) get(name);
    }
}
