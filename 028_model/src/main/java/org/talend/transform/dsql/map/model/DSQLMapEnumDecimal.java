/*
 * Enum element of symbol type DECIMAL holding its symbols as Number. deepCopy yields a factory
 * instance that refers to this enum through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumDecimal extends DSQLMapEnumBase<DSQLMapEnumDecimal, Number> {

    DSQLMapEnumDecimal(String id) {
        super(id);
    }

    DSQLMapEnumDecimal(JSONObject json) {
        // Any JSON number passes the cast, while a string or boolean symbol throws
        // ClassCastException.
        super(json, o -> (Number) o);
    }

    @Override
    protected DSQLMapEnumDecimal self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.DECIMAL;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumDecimal().copyFrom(this);
    }
}
