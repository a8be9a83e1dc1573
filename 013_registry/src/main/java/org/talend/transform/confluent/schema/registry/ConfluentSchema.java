/*
 * Holds one schema-registry entry as four immutable values: subject, version, numeric id and
 * schema text, built either from a registry JSON object or from explicit values.
 */
package org.talend.transform.confluent.schema.registry;

import org.talend.transform.org.json.JSONObject;

public class ConfluentSchema {

    private final String _subject;
    private final int _version;
    private final long _id;
    private final String _schema;

    /**
     * Reads the keys subject, version, id and schema; ConfluentSchemaRegistry passes each element
     * of the registry's schemas array here.
     */
    public ConfluentSchema(JSONObject json) {
        _subject = json.getString("subject");
        _version = json.getInt("version");
        _id = json.getLong("id");
        _schema = json.getString("schema");
    }

    public ConfluentSchema(String subject, int version, long id, String schema) {
        _subject = subject;
        _version = version;
        _id = id;
        _schema = schema;
    }

    public String getSubject() {
        return _subject;
    }
    
    public int getVersion() {
        return _version;
    }
    
    public long getId() {
        return _id;
    }

    public String getSchema() {
        return _schema;
    }
}
