package org.talend.transform.io.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificRecordBase;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

/**
 * Base of the settings records of the representations (XmlRepConfig, CsvRepConfig ...).
 *
 * @param <T> the settings record
 */
public abstract class RepConfigBase<T extends RepConfigBase<T>> extends SpecificRecordBase {

    /**
     * A settings record starts with the defaults of its schema (e.g. the name "Xml" and the encoding
     * "UTF-8" of new XmlRepConfig()).
     */
    protected RepConfigBase() {
        for (Schema.Field field : getSchema().getFields()) {
            if (field.defaultValue() != null) {
                put(field.pos(), SpecificData.get().getDefaultValue(field));
            }
        }
    }

    /**
     * The name of the representation, as the reader and writer factory providers name it (e.g.
     * "Xml").
     */
    public abstract String getName();

    public abstract Representation getRepresentation();

    /**
     * The settings as JSON: one member named by the full name of the record, whose value is the
     * record in Avro JSON encoding. {@link RepConfigUtils#createRepConfig(JSONObject)} reads it back.
     */
    public JSONObject getJSONObject() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ConfigSerDe.serialize(this, out);
        } catch (IOException e) {
            throw new IOConfigException(e);
        }
        JSONObject json = new JSONObject();
        json.put(getSchema().getFullName(), new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        return json;
    }
}
