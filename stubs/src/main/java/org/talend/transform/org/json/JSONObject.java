// Stands in for the re-packaged org.json JSONObject: hands on to org.json:json.
package org.talend.transform.org.json;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose nested objects and arrays, parsed or read back, are of this package's types.
 * Members keep the order in which they were read or put.
 */
public class JSONObject extends org.json.JSONObject {

    private static final Field MAP;

    static {
        try {
            MAP = org.json.JSONObject.class.getDeclaredField("map");
            MAP.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public JSONObject() {
        try {
            // Unlike org.json, whose members sit in an unordered HashMap, this object keeps its
            // members in the order they were put.
            MAP.set(this, new LinkedHashMap<String, Object>());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject(String source) {
        this(new JSONTokener(source));
    }

    /** Reads an object as org.json does, into this object's ordered members. */
    public JSONObject(JSONTokener x) {
        this();
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            char c = x.nextClean();
            if (c == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            }
            if (c == '}') {
                return;
            }
            x.back();
            String key = x.nextValue().toString();
            if (x.nextClean() != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            if (opt(key) != null) {
                throw x.syntaxError("Duplicate key \"" + key + "\"");
            }
            Object value = x.nextValue();
            if (value != null) {
                put(key, value);
            }
            switch (x.nextClean()) {
            case ';':
            case ',':
                if (x.nextClean() == '}') {
                    return;
                }
                x.back();
                break;
            case '}':
                return;
            default:
                throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public JSONObject(Map<?, ?> map) {
        this();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getValue() != null) {
                put(String.valueOf(e.getKey()), wrap(e.getValue()));
            }
        }
    }

    @Override
    public JSONObject getJSONObject(String key) {
        return (JSONObject) own(key, super.getJSONObject(key));
    }

    @Override
    public JSONObject optJSONObject(String key) {
        return (JSONObject) own(key, super.optJSONObject(key));
    }

    @Override
    public JSONArray getJSONArray(String key) {
        return (JSONArray) own(key, super.getJSONArray(key));
    }

    @Override
    public JSONArray optJSONArray(String key) {
        return (JSONArray) own(key, super.optJSONArray(key));
    }

    /** Replaces a value that org.json made (from a Map or a Collection) by this package's type. */
    private Object own(String key, Object value) {
        // Unlike org.json, which returns a stored nested value as it is, this stub copies a plain
        // org.json object or array into this package's type and stores the copy under the key.
        Object own = ownType(value);
        if (own != value) {
            put(key, own);
        }
        return own;
    }

    static Object ownType(Object value) {
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            return new JSONObject(((org.json.JSONObject) value).toMap());
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            return new JSONArray(((org.json.JSONArray) value).toList());
        }
        return value;
    }
}
