/*
 * Lists the DSQL map element kinds, groups them through predicate methods and static arrays, and
 * reads and writes the kind under the elemType JSON key.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

public enum DSQLMapElemType {

    RECORD, ARRAY, CHOICE, MAP, MAP_ENTRY, ENUM, STRING, BOOLEAN, LONG, INT, SHORT, BYTE, UINT, USHORT, UBYTE, CHAR, FLOAT,
    DOUBLE, DECIMAL, DURATION, DATE_TIME, DATE, TIME, BINARY, REF;

    public static final String KEY_ELEM_TYPE = "elemType"; //$NON-NLS-1$

    /**
     * MAP_ENTRY, ENUM and REF are not in this list even though they are not primitive either.
     */
    public static final DSQLMapElemType[] COMPLEX_TYPES = { RECORD, ARRAY, CHOICE, MAP };

    public boolean isPrimitive() {
        // Every kind except RECORD, ARRAY, CHOICE, MAP, MAP_ENTRY, ENUM and REF counts as
        // primitive.
        if (this == STRING || this == BOOLEAN || this == LONG || this == INT || this == SHORT || this == BYTE || this == UINT
                || this == USHORT || this == UBYTE || this == CHAR || this == FLOAT || this == DOUBLE || this == DECIMAL
                || this == DURATION || this == DATE_TIME || this == DATE || this == TIME || this == BINARY) {
            return true;
        }
        return false;
    }

    public boolean isNumeric() {
        // BYTE, UBYTE and CHAR are not counted as numeric; the two byte kinds are grouped with
        // BINARY by isByteOrBinary instead.
        if (this == LONG || this == INT || this == SHORT || this == UINT || this == USHORT || this == FLOAT || this == DOUBLE
                || this == DECIMAL) {
            return true;
        }
        return false;
    }

    public boolean isByteOrBinary() {
        if (this == BYTE || this == UBYTE || this == BINARY) {
            return true;
        }
        return false;
    }

    public boolean isTemporal() {
        if (this == DURATION || this == DATE_TIME || this == DATE || this == TIME) {
            return true;
        }
        return false;
    }

    public static DSQLMapElemType from(JSONObject json) {
        // Reads the constant name stored under elemType, the same string putOpt writes, since
        // toString here returns the constant name.
        return JSONReadUtils.loadEnum(json, KEY_ELEM_TYPE, DSQLMapElemType::valueOf);
    }

    public void putOpt(JSONObject json) {
        JSONWriteUtils.putOpt(json, KEY_ELEM_TYPE, toString());
    }

}
