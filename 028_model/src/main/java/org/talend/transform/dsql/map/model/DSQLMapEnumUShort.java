/*
 * Enum element of symbol type USHORT holding its symbols as Number. deepCopy returns a factory
 * instance that copyFrom points at this enum by id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumUShort extends DSQLMapEnumBase<DSQLMapEnumUShort, Number> {

    DSQLMapEnumUShort(String id) {
        super(id);
    }

    DSQLMapEnumUShort(JSONObject json) {
        // Any JSON number passes this cast, while a string or boolean symbol throws
        // ClassCastException.
        super(json, o -> (Number) o);
    }

    @Override
    protected DSQLMapEnumUShort self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.USHORT;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumUShort().copyFrom(this);
    }
}
