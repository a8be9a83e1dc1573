/*
 * A string primitive element with no extra state. JSON handling comes from the base class, and
 * deepCopy creates a new string element through the factory and copies it from this one.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapString extends DSQLMapElemBase<DSQLMapString> implements DSQLMapPrimitiveElem {

  DSQLMapString(String id) {
    super(id);
  }

  DSQLMapString(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapString self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.STRING;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapString().copyFrom(this);
  }
}
