/*
 * Enum element of symbol type LONG holding its symbols as Number. deepCopy returns a factory
 * instance that copyFrom points at this enum by id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumLong extends DSQLMapEnumBase<DSQLMapEnumLong, Number> {

    DSQLMapEnumLong(String id) {
        super(id);
    }

    DSQLMapEnumLong(JSONObject json) {
        // Any JSON number passes this cast, while a string or boolean symbol throws.
        super(json, o -> (Number) o);
    }

    @Override
    protected DSQLMapEnumLong self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.LONG;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumLong().copyFrom(this);
    }
}
