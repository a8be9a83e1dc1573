// Stands in for the re-packaged org.json JSONArray: hands on to org.json:json.
package org.talend.transform.org.json;

import java.util.Collection;

/**
 * A JSON array whose nested objects and arrays, parsed or read back, are of this package's types.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
    }

    public JSONArray(String source) {
        this(new JSONTokener(source));
    }

    public JSONArray(JSONTokener x) {
        super(x);
    }

    public JSONArray(Collection<?> collection) {
        super(collection);
    }

    public JSONArray(Object array) {
        super(array);
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return (JSONObject) own(index, super.getJSONObject(index));
    }

    @Override
    public JSONObject optJSONObject(int index) {
        return (JSONObject) own(index, super.optJSONObject(index));
    }

    @Override
    public JSONArray getJSONArray(int index) {
        return (JSONArray) own(index, super.getJSONArray(index));
    }

    @Override
    public JSONArray optJSONArray(int index) {
        return (JSONArray) own(index, super.optJSONArray(index));
    }

    private Object own(int index, Object value) {
        Object own = JSONObject.ownType(value);
        if (own != value) {
            put(index, own);
        }
        return own;
    }
}
