/*
 * Enum element of symbol type STRING. deepCopy returns a factory instance that copyFrom points at
 * this enum by id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumString extends DSQLMapEnumBase<DSQLMapEnumString, String> {

    DSQLMapEnumString(String id) {
        super(id);
    }

    DSQLMapEnumString(JSONObject json) {
        // toString accepts any JSON value, so a numeric symbol 7 is stored as the text "7" rather
        // than rejected.
        super(json, o -> o.toString());
    }

    @Override
    protected DSQLMapEnumString self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.STRING;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumString().copyFrom(this);
    }
}
