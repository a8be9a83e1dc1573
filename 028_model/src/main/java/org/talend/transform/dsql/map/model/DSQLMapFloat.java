/*
 * Numeric primitive element of type FLOAT with no state beyond the base element. deepCopy creates
 * a fresh instance from the factory and fills it through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapFloat extends DSQLMapElemBase<DSQLMapFloat> implements DSQLMapNumericElem {

    DSQLMapFloat(String id) {
        super(id);
    }

    DSQLMapFloat(JSONObject json) {
        super(json);
    }

    @Override
    protected DSQLMapFloat self() {
        return this;
    }

    @Override
    public DSQLMapElemType getElemType() {
        return DSQLMapElemType.FLOAT;
    }

    @Override
    public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
        return factory.mapFloat().copyFrom(this);
    }

}
