/*
 * Enum element of symbol type UBYTE whose symbols are kept as strings. deepCopy yields a factory
 * instance that refers to this enum through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumUByte extends DSQLMapEnumBase<DSQLMapEnumUByte, String> {

    DSQLMapEnumUByte(String id) {
        super(id);
    }

    DSQLMapEnumUByte(JSONObject json) {
        // Each JSON symbol must already be a string, so a number here makes the cast throw.
        super(json, o -> (String) o);
    }

    @Override
    protected DSQLMapEnumUByte self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.UBYTE;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumUByte().copyFrom(this);
    }
}
