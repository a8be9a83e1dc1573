/*
 * Extends the shared parameter line with one deprecated string map, written and read under the key
 * connectionId2ElementPath but held in the field elementPath2Folder. fromString splits the line as
 * the other parameter classes do, setParam hands that key to setSubParam, and addFields appends
 * the map after the base fields.
 */
package org.talend.transform.dataflow.common;

import java.util.HashMap;
import java.util.Map;

public class THMapInputParms extends AbstractFileParms {
    private static final String ELEMENTPATH2FOLDER_KEY = "connectionId2ElementPath";
    @Deprecated
    private Map<String, String> elementPath2Folder;

    public THMapInputParms() {
        super();
        elementPath2Folder = new HashMap<>();
    }

    public static THMapInputParms fromString(String tHMapFileParmsStr) {
        THMapInputParms result = new THMapInputParms();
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
        addField(result, ELEMENTPATH2FOLDER_KEY, elementPath2Folder);
    }

    /**
     * Returns the live map, so entries that callers put into it show up in toString.
     */
    @Deprecated
    public Map<String, String> getConnectionId2ElementPath() {
        return elementPath2Folder;
    }

    @Deprecated
    public void setConnectionId2ElementPath(Map<String, String> connectionId2ElementPath) {
        this.elementPath2Folder = connectionId2ElementPath;
    }

    @Override
    protected void setSubParam(String key, String valuesStr) {
        if (INPUT_AVRO_SCHEMA_KEY.equals(key)) {
            setInputAvroSchema(valuesStr);
        } else if (ELEMENTPATH2FOLDER_KEY.equals(key)) {
            // Each <,>-separated piece must split at <=> into exactly two parts, or
            // IllegalArgumentException is thrown; for example, "c1<=>p1<,>c2<=>p2" adds c1=p1 and
            // c2=p2 to the current map.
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
