// Stands in for the re-packaged org.json JSONObject: hands on to org.json:json.
package org.talend.transform.org.json;

import java.util.Map;

/**
 * A JSON object whose nested objects and arrays, parsed or read back, are of this package's types.
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String source) {
        this(new JSONTokener(source));
    }

    public JSONObject(JSONTokener x) {
        super(x);
    }

    public JSONObject(Map<?, ?> map) {
        super(map);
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
