/*
 * Maps a char leaf field. It adds no state to DSQLMapElemBase and reports CHAR as its type. Its
 * constructors are package-private, and deepCopy asks the factory for a new char element filled
 * through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a char field.
 */
public class DSQLMapChar extends DSQLMapElemBase<DSQLMapChar> implements DSQLMapPrimitiveElem {

  DSQLMapChar(String id) {
    super(id);
  }

  DSQLMapChar(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapChar self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.CHAR;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapChar().copyFrom(this);
  }

}
