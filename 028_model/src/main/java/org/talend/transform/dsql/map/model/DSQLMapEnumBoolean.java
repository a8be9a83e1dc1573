/*
 * Enum element with Boolean symbols and symbol type BOOLEAN. deepCopy builds a fresh factory
 * instance, which copyFrom turns into a reference to this one.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapEnumBoolean extends DSQLMapEnumBase<DSQLMapEnumBoolean, Boolean> {

    DSQLMapEnumBoolean(String id) {
        super(id);
    }

    DSQLMapEnumBoolean(JSONObject json) {
        // A non-Boolean JSON symbol makes this cast throw.
        super(json, o -> (Boolean) o);
    }

    @Override
    protected DSQLMapEnumBoolean self() {
        return this;
    }

    @Override
    public DSQLMapSymbolType getSymbolType() {
        return DSQLMapSymbolType.BOOLEAN;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapEnumBoolean().copyFrom(this);
    }
}
