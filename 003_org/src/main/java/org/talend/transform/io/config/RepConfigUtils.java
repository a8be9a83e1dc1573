package org.talend.transform.io.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificData;
import org.talend.transform.org.json.JSONObject;

public class RepConfigUtils {

    private RepConfigUtils() {
    }

    /**
     * Reads the settings of a representation written by {@link RepConfigBase#getJSONObject()}.
     *
     * @return the settings record, or null for an empty object (no settings)
     * @throws IOConfigException when the member does not name a settings record or its value does
     *             not match the record
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static RepConfigBase createRepConfig(JSONObject json) {
        if (json.length() == 0) {
            return null;
        }
        String recordName = json.keys().next();
        try {
            Class<?> recordClass = Class.forName(recordName, true, RepConfigUtils.class.getClassLoader());
            if (!RepConfigBase.class.isAssignableFrom(recordClass)) {
                throw new IOConfigException(recordName);
            }
            Schema schema = SpecificData.get().getSchema(recordClass);
            byte[] record = json.getJSONObject(recordName).toString().getBytes(StandardCharsets.UTF_8);
            return ConfigSerDe.deserializeAndClose((Class<RepConfigBase>) recordClass, schema, schema,
                    new ByteArrayInputStream(record));
        } catch (ClassNotFoundException | IOException | RuntimeException e) {
            throw new IOConfigException(recordName, e);
        }
    }

    /**
     * The line break of a type of line break: the platform's, the given one for SPECIFIED (typed
     * escapes such as backslash-n are read as line breaks), or the line break of the system named.
     */
    public static String getNewLine(NewLineType type, String specified) {
        switch (type == null ? NewLineType.PLATFORM : type) {
        case SPECIFIED:
            return specified == null ? System.lineSeparator() : org.talend.transform.avro.MiscUtils.unescapeNewline(specified);
        case WINDOWS:
            return "\r\n";
        case UNIX:
            return "\n";
        case MAC:
            return "\r";
        default:
            return System.lineSeparator();
        }
    }
}
