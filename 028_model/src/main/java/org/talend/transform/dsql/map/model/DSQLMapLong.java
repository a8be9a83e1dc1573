/*
 * Numeric primitive element of type LONG with no state beyond the base element. deepCopy creates a
 * fresh instance from the factory and fills it through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapLong extends DSQLMapElemBase<DSQLMapLong> implements DSQLMapNumericElem {

    DSQLMapLong(String id) {
        super(id);
    }

    DSQLMapLong(JSONObject json) {
        super(json);
    }

    @Override
    protected DSQLMapLong self() {
        return this;
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.LONG;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapLong().copyFrom(this);
    }

}
