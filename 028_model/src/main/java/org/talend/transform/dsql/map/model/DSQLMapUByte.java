package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * An unsigned byte number element that can be nullable, mandatory, and invisible.
 *
 * <br>
 * <b>Example A</b>: Not nullable and not mandatory.
 *
 * <pre>
 *   {
 *     "id": "ubyte7536",
 *     "name": "ubytenumbereexample",
 *     "elemType": "ubyte",
 *     "nullable": false,
 *     "mandatory": false
 *   }
 * </pre>
 *
 * <b>Example B</b>: Nullable and not mandatory.
 *
 * <pre>
 *   {
 *     "id": "tJ25VnF",
 *     "name": "ubyteexprexample2",
 *     "elemType": "ubyte",
 *     "mandatory": false,
 *     "nullable": true
 *   }
 * </pre>
 *
 * @see DSQLMapPrimitiveElem
 */
public class DSQLMapUByte extends DSQLMapElemBase<DSQLMapUByte> implements DSQLMapPrimitiveElem {

  /**
   * The constructor is package-private, so only code in this package, such as the factory, creates
   * unsigned byte elements.
   */
  DSQLMapUByte(String id) {
    super(id);
  }

  DSQLMapUByte(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapUByte self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.UBYTE;
  }

  /**
   * The copy is a new unsigned byte element from the factory with its properties copied. It holds
   * no children.
   */
  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapUByte().copyFrom(this);
  }
}
