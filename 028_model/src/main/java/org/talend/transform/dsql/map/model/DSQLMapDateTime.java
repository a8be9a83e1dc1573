/*
 * Maps a date-with-time leaf field. It adds no state to DSQLMapElemBase and reports DATE_TIME as
 * its type. Its constructors are package-private, and deepCopy asks the factory for a new
 * date-time element filled through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a date with time field.
 */
public class DSQLMapDateTime extends DSQLMapElemBase<DSQLMapDateTime> implements DSQLMapPrimitiveElem {

  DSQLMapDateTime(String id) {
    super(id);
  }

  DSQLMapDateTime(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapDateTime self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.DATE_TIME;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapDateTime().copyFrom(this);
  }

}
