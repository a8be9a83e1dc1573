/*
 * Enum element of symbol type UINT holding its symbols as Number. deepCopy returns a factory
 * instance that copyFrom points at this enum by id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumUInt extends DSQLMapEnumBase<DSQLMapEnumUInt, Number> {

    DSQLMapEnumUInt(String id) {
        super(id);
    }

    DSQLMapEnumUInt(JSONObject json) {
        // Any JSON number passes this cast, while a string or boolean symbol throws.
        super(json, o -> (Number) o);
    }

    @Override
    protected DSQLMapEnumUInt self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.UINT;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumUInt().copyFrom(this);
    }
}
