/*
 * Enum element of symbol type BYTE whose symbols are kept as strings. deepCopy yields a factory
 * instance that refers to this enum through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumByte extends DSQLMapEnumBase<DSQLMapEnumByte, String> {

    DSQLMapEnumByte(String id) {
        super(id);
    }

    DSQLMapEnumByte(JSONObject json) {
        // Each JSON symbol must already be a string, so a number here makes the cast throw.
        super(json, o -> (String) o);
    }

    @Override
    protected DSQLMapEnumByte self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.BYTE;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumByte().copyFrom(this);
    }
}
