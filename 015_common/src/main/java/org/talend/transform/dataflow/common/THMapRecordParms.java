/*
 * Deprecated record-level variant that carries a connectionId2ElementPath string map and keeps its
 * own inputAvroSchema field, which hides the inherited one. Because setInputAvroSchema is
 * overridden, setParam's inputAvroSchema branch fills this class's field, and these accessors
 * leave the inherited field at its empty default. As a result the base addFields omits that key,
 * and this addFields writes it once, after the base fields, followed by the map.
 */
package org.talend.transform.dataflow.common;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class THMapRecordParms extends AbstractFileParms {
    private static final String INPUT_AVRO_SCHEMA_KEY = "inputAvroSchema";
    private static final String ELEMENTPATH2FOLDER_KEY = "connectionId2ElementPath";
    private String inputAvroSchema = "";
    private Map<String, String> elementPath2Folder;

    public THMapRecordParms() {
        super();
        elementPath2Folder = new HashMap<>();
    }

    public static THMapRecordParms fromString(String tHMapFileParmsStr) {
        THMapRecordParms result = new THMapRecordParms();
        String[] entries = tHMapFileParmsStr.split(FIELD_SEP);
        for (String entry : entries) {
            int keyValueSepIndex = entry.indexOf(FIELD_KEY_VALUE_SEP);
            String key = entry.substring(0, keyValueSepIndex);
            String valuesStr = entry.substring(keyValueSepIndex + FIELD_KEY_VALUE_SEP.length(), entry.length());
            result.setParam(key, valuesStr);
        }
        return result;
    }

    @Override
    protected void addFields(StringBuilder result) {
        super.addFields(result);
        addField(result, INPUT_AVRO_SCHEMA_KEY, inputAvroSchema);
        addField(result, ELEMENTPATH2FOLDER_KEY, elementPath2Folder);
    }

    /**
     * Overriding both accessors makes every inherited caller, including setParam, read and write
     * this class's field instead of the base one.
     */
    @Override
    public String getInputAvroSchema() {
        return inputAvroSchema;
    }

    @Override
    public void setInputAvroSchema(String avroSchema) {
        this.inputAvroSchema = avroSchema;
    }

    public Map<String, String> getConnectionId2ElementPath() {
        return elementPath2Folder;
    }

    public void setConnectionId2ElementPath(Map<String, String> connectionId2ElementPath) {
        this.elementPath2Folder = connectionId2ElementPath;
    }

    @Override
    protected void setSubParam(String key, String valuesStr) {
        if (INPUT_AVRO_SCHEMA_KEY.equals(key)) {
            setInputAvroSchema(valuesStr);
        } else if (ELEMENTPATH2FOLDER_KEY.equals(key)) {
            // The same pair rule holds as in the other map parsers: each <,> piece must split at
            // <=> into exactly two parts or IllegalArgumentException is thrown, and a repeated key
            // overwrites the earlier value.
            String[] values = valuesStr.split(FIELD_LIST_SEP);
            for (String valueList : values) {
                String[] keyValue = valueList.split(FIELD_KEY_VALUE_SEP);
                if (keyValue.length != 2) {
                    throw new IllegalArgumentException("Invalid list value : " + valueList);
                }
                getConnectionId2ElementPath().put(keyValue[0], keyValue[1]);
            }
        }
    }
}
