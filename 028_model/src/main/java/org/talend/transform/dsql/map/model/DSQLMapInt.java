/*
 * Numeric primitive element of type INT with no state beyond the base element. deepCopy creates a
 * fresh instance from the factory and fills it through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapInt extends DSQLMapElemBase<DSQLMapInt> implements DSQLMapNumericElem {

    DSQLMapInt(String id) {
        super(id);
    }

    DSQLMapInt(JSONObject json) {
        super(json);
    }

    @Override
    protected DSQLMapInt self() {
        return this;
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.INT;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapInt().copyFrom(this);
    }

}
