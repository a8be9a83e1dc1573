/*
 * Helpers for building JSON output. putOpt leaves out null and Boolean.FALSE, so false flags never
 * appear in the output and read back as false through loadBoolean. The write methods map each list
 * element, in order, into a new JSONArray.
 */
package org.talend.transform.dsql.map.model.utils;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public class JSONWriteUtils {
    public static void putOpt(JSONObject json, String key, Object value) {
        if (value == null || Boolean.FALSE.equals(value)) {
            return;
        }

        json.putOpt(key, value);
    }

    public static <V> JSONArray writeObjects(List<V> objects, Function<V, JSONObject> mapper) {
        return new JSONArray(objects.stream().map(mapper::apply).collect(Collectors.toList()));
    }

    public static <V> JSONArray writeStrings(List<V> objects, Function<V, String> mapper) {
        return new JSONArray(objects.stream().map(mapper::apply).collect(Collectors.toList()));
    }
}
