/*
 * Maps a byte leaf field. It adds no state to DSQLMapElemBase and reports BYTE as its type. Its
 * constructors are package-private, and deepCopy asks the factory for a new byte element filled
 * through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a byte field.
 */
public class DSQLMapByte extends DSQLMapElemBase<DSQLMapByte> implements DSQLMapPrimitiveElem {

  DSQLMapByte(String id) {
    super(id);
  }

  DSQLMapByte(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapByte self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.BYTE;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapByte().copyFrom(this);
  }

}
