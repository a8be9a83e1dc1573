package org.talend.transform.io.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.talend.transform.org.json.JSONObject;

/**
 * Utility class for retrieving IO operation configuration.
 */
public class IOConfigSerDe {

    /**
     * Static methods only; no instances.
     */
    private IOConfigSerDe() {
        // No Op.
    }

    /**
     * Deserialize as a {@link IOConfig}.
     * 
     * @param schema        Schema used to serialize the data
     * @param resourceCl    Classloader used to find the resource
     * @param rsrcUri       the name of the resource
     * @return              the appropriate {@link IOConfig} data
     * @throws IOException
     */
    public static IOConfig deserialize(Schema schema, ClassLoader resourceCl, String rsrcUri) throws IOException {
        // The given schema is the one the data was written with; the IOConfig class schema is
        // passed as the target to read into.
        return ConfigSerDe.deserialize(IOConfig.class, schema, IOConfig.getClassSchema(), resourceCl, rsrcUri);
    }

    /**
     * Reads a configuration stored as JSON text (UTF-8), such as the settings of a representation.
     */
    public static JSONObject deserialize(InputStream in) throws IOException {
        try {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (org.talend.transform.org.json.JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

}
