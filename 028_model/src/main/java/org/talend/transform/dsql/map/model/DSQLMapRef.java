/*
 * Stands in place of another element by holding that element's id in refId, alongside the base
 * properties. refId is read from and written to JSON under the "refId" key. deepCopy builds a new
 * reference through the factory and carries the same refId.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

/**
 * A reference that can be used in place of any other element.<br>
 *
 * <br>
 * <b>Example</b>:
 *
 * <pre>
 *     {
 *       "refId": "AbCdEf123456",
 *       "elemType": "ref",
 *       "nullable": false
 *     }
 * </pre>
 *
 * @see DSQLMapElem
 */
public class DSQLMapRef extends DSQLMapElemBase<DSQLMapRef> {

  private static final String KEY_REFID = "refId";

  /**
   * Id of the element this reference points to. It is null until it is loaded from JSON or set.
   */
  private String _refId;

  DSQLMapRef(String id) {
    super(id);
  }

  DSQLMapRef(JSONObject json) {
    super(json);
    _refId = JSONReadUtils.loadString(json, KEY_REFID);
  }

  public String getRefId() {
    return _refId;
  }

  /**
   * Returns this reference, so the call can be chained after factory creation, as in
   * DSQLMapRecord.deepCopy.
   */
  public DSQLMapRef setRefId(String refId) {
    this._refId = refId;
    return this;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = super.toJson();
    JSONWriteUtils.putOpt(json, KEY_REFID, _refId);
    return json;
  }

  @Override
  public DSQLMapElemType getElemType() {
    return DSQLMapElemType.REF;
  }

  @Override
  protected DSQLMapRef self() {
    return this;
  }

  @Override
  public DSQLMapElem deepCopy(DSQLMapElemFactory factory) {
    DSQLMapRef copy = factory.mapRef().copyFrom(this);
    // refId belongs to this class, so it is set explicitly after the factory copy.
    copy.setRefId(this._refId);
    return copy;
  }
}
