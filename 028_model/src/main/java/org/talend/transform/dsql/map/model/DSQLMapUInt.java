/*
 * An unsigned int numeric element with no extra state. JSON handling comes from the base class,
 * and deepCopy builds a fresh element through the factory.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapUInt extends DSQLMapElemBase<DSQLMapUInt> implements DSQLMapNumericElem {

  DSQLMapUInt(String id) {
    super(id);
  }

  DSQLMapUInt(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapUInt self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.UINT;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapUInt().copyFrom(this);
  }
}
