/*
 * Enum element of symbol type INT holding its symbols as Number. deepCopy returns a factory
 * instance that copyFrom points at this enum by id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumInt extends DSQLMapEnumBase<DSQLMapEnumInt, Number> {

    DSQLMapEnumInt(String id) {
        super(id);
    }

    DSQLMapEnumInt(JSONObject json) {
        // Any JSON number passes this cast, while a string or boolean symbol throws.
        super(json, o -> (Number) o);
    }

    @Override
    protected DSQLMapEnumInt self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.INT;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumInt().copyFrom(this);
    }
}
