/*
 * Static helpers that read optional keys from a JSONObject, returning null or a caller-given
 * default when the key is absent instead of throwing. Mapper functions turn strings into enums and
 * nested objects or array items into model types, so loaders for nested types can be composed.
 */
package org.talend.transform.dsql.map.model.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public class JSONReadUtils {
    private JSONReadUtils() {
    }

    public static String loadString(JSONObject json, String key) {
        return json.has(key) ? json.getString(key) : null;
    }

    public static int loadInt(JSONObject json, String key, int defaultValue) {
        return json.has(key) ? json.getInt(key) : defaultValue;
    }

    public static boolean loadBoolean(JSONObject json, String key) {
        // A missing key reads as false, which pairs with JSONWriteUtils.putOpt leaving false
        // values out.
        return json.optBoolean(key);
    }

    public static Object loadObject(JSONObject json, String key) {
        return json.opt(key);
    }

    public static <V extends Enum<?>> V loadEnum(JSONObject json, String key, Function<String, V> mapper) {
        // The mapper receives the raw string and decides how unknown names are handled.
        return json.has(key) ? mapper.apply(json.getString(key)) : null;
    }

    public static <V> V loadObject(JSONObject json, String key, Function<JSONObject, V> mapper) {
        return json.has(key) ? mapper.apply(json.getJSONObject(key)) : null;
    }

    public static Map<String, Object> loadProperties(JSONObject json, String key) {
        if (json.has(key)) {
            JSONObject jsonProps = json.getJSONObject(key);

            // Nested objects and arrays become nested maps and lists in the returned map.
            return jsonProps.toMap();
        }

        return null;
    }

    public static <V> List<V> loadObjects(JSONObject json, String key, Function<JSONObject, V> mapper) {
        if (json.has(key)) {
            JSONArray jsonProps = json.getJSONArray(key);

            List<V> result = new ArrayList<>();

            Iterator<Object> iter = jsonProps.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();

                // Array entries that are not objects, such as strings or numbers, are skipped, so
                // the list can be shorter than the array. An empty array gives an empty list,
                // while a missing key gives null.
                if (obj instanceof JSONObject) {
                    result.add(mapper.apply((JSONObject) obj));
                }
            }

            return result;

        }

        return null;
    }
}
