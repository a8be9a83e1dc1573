/*
 * Maps a binary leaf field. It adds no state to DSQLMapElemBase and reports BINARY as its type.
 * Its constructors are package-private, and deepCopy asks the factory for a new binary element
 * filled through copyFrom.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * Represents mapping of a binary field.
 */
public class DSQLMapBinary extends DSQLMapElemBase<DSQLMapBinary> implements DSQLMapPrimitiveElem {
  
  DSQLMapBinary(String id) {
    super(id);
  }
  
  DSQLMapBinary(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapBinary self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.BINARY;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapBinary().copyFrom(this);
  }

}
