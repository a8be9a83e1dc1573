/*
 * Extends the shared parameter line with two string maps keyed by element path, elementPath2Folder
 * and elementPath2AvroSchema. fromString parses the line like the other parameter classes do.
 * setSubParam decodes each map value into pairs and adds them to the maps created in the
 * constructor, and addFields writes both maps back after the base fields.
 */
package org.talend.transform.dataflow.common;

import java.util.HashMap;
import java.util.Map;

public class THMapFileParms extends AbstractFileParms {
	private static final String ELEMENTPATH2FOLDER_KEY = "elementPath2Folder";
	private static final String ELEMENTPATH2AVROSCHEMA_KEY = "elementPath2AvroSchema";
    private Map<String, String> elementPath2Folder;
    private Map<String, String> elementPath2AvroSchema;
	
    public THMapFileParms() {
        super();
        elementPath2Folder = new HashMap<>();
        elementPath2AvroSchema = new HashMap<>();
    }

	public static THMapFileParms fromString(String tHMapFileParmsStr) {
		THMapFileParms result = new THMapFileParms();
		String[] entries = tHMapFileParmsStr.split(FIELD_SEP);
		for (String entry : entries) {
            // Only the first <=> splits key from value, so an entry such as
            // elementPath2Folder<=>a<=>b<,>c<=>d keeps its inner <=> markers for setSubParam.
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
        addField(result, ELEMENTPATH2FOLDER_KEY, elementPath2Folder);
        addField(result, ELEMENTPATH2AVROSCHEMA_KEY, elementPath2AvroSchema);
    }

    public Map<String, String> getElementPath2AvroSchema() {
        return elementPath2AvroSchema;
    }

    public void setElementPath2AvroSchema(Map<String, String> elementPath2AvroSchema) {
        this.elementPath2AvroSchema = elementPath2AvroSchema;
    }

    public Map<String, String> getElementPath2Folder() {
        return elementPath2Folder;
    }

	/**
	 * Replaces the map rather than copying it, and a null map would make toString fail on isEmpty.
	 */
	public void setElementPath2Folder(Map<String, String> outputs) {
		this.elementPath2Folder = outputs;
    }

    @Override
    protected void setSubParam(String key, String valuesStr) {
        if (INPUT_AVRO_SCHEMA_KEY.equals(key)) {
			setInputAvroSchema(valuesStr);
		} else if (ELEMENTPATH2FOLDER_KEY.equals(key)) {
			// Decodes "a<=>b<,>c<=>d" into a=b and c=d and adds them to the existing map, so a
			// repeated key overwrites the earlier value. A pair that does not split into exactly
			// two parts throws IllegalArgumentException; examples are "a", "a<=>b<=>c" and "a<=>",
			// since split drops the trailing empty part.
			String[] values = valuesStr.split(FIELD_LIST_SEP);
			for(String valueList: values) {
				String[] keyValue = valueList.split(FIELD_KEY_VALUE_SEP);
				if(keyValue.length != 2) {
					throw new IllegalArgumentException("Invalid list value : " + valueList);
				}
				getElementPath2Folder().put(keyValue[0], keyValue[1]);
			}
		} else if (ELEMENTPATH2AVROSCHEMA_KEY.equals(key)) {
            String[] values = valuesStr.split(FIELD_LIST_SEP);
            for (String valueList : values) {
                String[] keyValue = valueList.split(FIELD_KEY_VALUE_SEP);
                if (keyValue.length != 2) {
                    throw new IllegalArgumentException("Invalid list value : " + valueList);
                }
                getElementPath2AvroSchema().put(keyValue[0], keyValue[1]);
            }
        }
    }
}
