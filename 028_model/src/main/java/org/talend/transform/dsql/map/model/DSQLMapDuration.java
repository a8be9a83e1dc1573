/*
 * Primitive map element with no fields beyond the shared base; deepCopy asks the factory for a
 * duration element and fills it through the base copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapDuration extends DSQLMapElemBase<DSQLMapDuration> implements DSQLMapPrimitiveElem {

	DSQLMapDuration(String id) {
		super(id);
	}

	DSQLMapDuration(JSONObject json) {
		super(json);
	}

	@Override
	protected DSQLMapDuration self() {
		return this;
	}
	
	@Override
	public DSQLMapElemType getElemType() {
		return DSQLMapElemType.DURATION;
	}

	@Override
	public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
		return factory.mapDuration().copyFrom(this);
	}

}
