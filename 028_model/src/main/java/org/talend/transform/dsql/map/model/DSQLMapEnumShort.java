/*
 * Enum element of symbol type SHORT holding its symbols as Number. deepCopy returns a factory
 * instance that copyFrom points at this enum by id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumShort extends DSQLMapEnumBase<DSQLMapEnumShort, Number> {

    DSQLMapEnumShort(String id) {
        super(id);
    }

    DSQLMapEnumShort(JSONObject json) {
        // Any JSON number passes this cast, while a string or boolean symbol throws.
        super(json, o -> (Number) o);
    }

    @Override
    protected DSQLMapEnumShort self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.SHORT;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumShort().copyFrom(this);
    }
}
