/*
 * Numeric map element with no fields beyond the shared base; deepCopy asks the factory for a
 * double element and fills it through the base copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapDouble extends DSQLMapElemBase<DSQLMapDouble> implements DSQLMapNumericElem {

	DSQLMapDouble(String id) {
		super(id);
	}

	DSQLMapDouble(JSONObject json) {
		super(json);
	}

	@Override
	protected DSQLMapDouble self() {
		return this;
	}
	
	@Override
	public DSQLMapElemType getElemType() {
		return DSQLMapElemType.DOUBLE;
	}

	@Override
	public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
		return factory.mapDouble().copyFrom(this);
	}
}
