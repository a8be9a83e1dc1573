/*
 * Maps a date leaf field. It adds no state to DSQLMapElemBase and reports DATE as its type. Its
 * constructors are package-private, and deepCopy asks the factory for a new date element filled
 * through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a date field.
 */
public class DSQLMapDate extends DSQLMapElemBase<DSQLMapDate> implements DSQLMapPrimitiveElem {

  DSQLMapDate(String id) {
    super(id);
  }

  DSQLMapDate(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapDate self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.DATE;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapDate().copyFrom(this);
  }

}
