/*
 * Rewrites a parsed JSON schema in place so that every "type": "any" becomes an array of all six
 * JSON type names, recursing into nested objects; values inside arrays are not visited. The same
 * object is returned.
 */
package org.talend.transform.parser.json.schema;

import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public class JsonSchemaNormalizer {

    private static String[] ALL_TYPES = new String[] { "number", "string", "boolean", "object", "array", "null" };

    public static JSONObject normalize(JSONObject rawSchema) {
        for (String key : rawSchema.keySet()) {
            Object v = rawSchema.get(key);
            if (v instanceof String) {
                if ("type".equals(key)) {
                    String s = (String) v;
                    if ("any".equals(s)) {
                        rawSchema.put(key, new JSONArray(ALL_TYPES));
                    }
                }
            } else if (v instanceof JSONObject) {
                normalize((JSONObject) v);
            }
        }
        return rawSchema;
    }
}
