/*
 * An unsigned short numeric element with no extra state. Serialization comes from the base class,
 * and deepCopy creates a new element through the factory and copies it from this one.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapUShort extends DSQLMapElemBase<DSQLMapUShort> implements DSQLMapNumericElem {

  DSQLMapUShort(String id) {
    super(id);
  }

  DSQLMapUShort(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapUShort self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.USHORT;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapUShort().copyFrom(this);
  }
}
