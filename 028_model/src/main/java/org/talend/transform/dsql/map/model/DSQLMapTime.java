package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

/**
 * A time element that can be nullable, mandatory, and invisible.
 *
 * <br>
 * <b>Example A</b>: Not nullable and not mandatory.
 *
 * <pre>
 *     {
 *       "id": "str7536",
 *       "name": "timeexample",
 *       "elemType": "time",
 *       "nullable": false,
 *       "mandatory": false
 *     }
 * </pre>
 *
 * <b>Example B</b>: Nullable and optional.
 *
 * <pre>
 *     {
 *        "id": "ANsy4m8",
 *        "name": "timeexprexample2",
 *        "elemType": "time",
 *        "nullable": true,
 *        "mandatory": false
 *     }
 * </pre>
 *
 * @see DSQLMapPrimitiveElem
 */
public class DSQLMapTime extends DSQLMapElemBase<DSQLMapTime> implements DSQLMapPrimitiveElem  {

  /**
   * The constructor is package-private, so only code in this package, such as the factory, creates
   * time elements.
   */
  DSQLMapTime(String id) {
    super(id);
  }

  DSQLMapTime(JSONObject json) {
    super(json);
  }

  @Override
  protected DSQLMapTime self() {
    return this;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.TIME;
  }

  /**
   * The copy is a new time element from the factory with its properties copied. Time elements hold
   * no children.
   */
  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    return factory.mapTime().copyFrom(this);
  }
}
