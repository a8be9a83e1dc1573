/*
 * Maps a boolean leaf field. It adds no state to DSQLMapElemBase and reports BOOLEAN as its type.
 * Its constructors are package-private, and deepCopy asks the factory for a new boolean element
 * filled through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a boolean field.
 */
public class DSQLMapBoolean extends DSQLMapElemBase<DSQLMapBoolean> implements DSQLMapPrimitiveElem {

  DSQLMapBoolean(String id) {
    super(id);
  }

  DSQLMapBoolean(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapBoolean self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.BOOLEAN;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapBoolean().copyFrom(this);
  }

}
