/*
 * A short numeric element that adds no state of its own. JSON loading and writing come from the
 * base class, and deepCopy builds a fresh short element through the factory.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLMapShort extends DSQLMapElemBase<DSQLMapShort> implements DSQLMapNumericElem {

  DSQLMapShort(String id) {
    super(id);
  }

  DSQLMapShort(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapShort self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.SHORT;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapShort().copyFrom(this);
  }
}
