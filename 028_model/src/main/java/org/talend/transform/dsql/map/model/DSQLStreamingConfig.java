/*
 * Holds a holder id and an optional from id, read from and written to JSON under "holderId" and
 * "fromId". Changing the holder or copying the config drops the from id.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.org.json.JSONObject;

public class DSQLStreamingConfig {

  private static final String KEY_HOLDER_ID = "holderId";

  private static final String KEY_FROM_ID = "fromId";

  private String _holderId;

  private String _fromId;

  public DSQLStreamingConfig(JSONObject jo) {
    // holderId is read with getString, while fromId is optional and defaults to null when absent.
    _holderId = jo.getString(KEY_HOLDER_ID);
    _fromId = jo.optString(KEY_FROM_ID, null);
  }

  public DSQLStreamingConfig() {
    this(null, null);
  }

  public DSQLStreamingConfig(String holderId) {
    this(holderId, null);
  }

  public DSQLStreamingConfig(String holderId, String fromId) {
    _holderId = holderId;
    _fromId = fromId;
  }

  public JSONObject toJson() {
    JSONObject jo = new JSONObject();
    jo.putOpt(KEY_HOLDER_ID, _holderId);
    jo.putOpt(KEY_FROM_ID, _fromId);
    return jo;
  }

  /**
   * Setting the holder also clears the from id, so call setFromId afterwards if one is needed.
   */
  public void setHolderId(String holderId) {
    _holderId = holderId;
    _fromId = null;
  }

  public void setFromId(String fromId) {
    _fromId = fromId;
  }

  public String getHolderId() {
    return _holderId;
  }

  public String getFromId() {
    return _fromId;
  }

  /**
   * The copy keeps only the holder id, and its from id is null.
   */
  public DSQLStreamingConfig copy() {
    return new DSQLStreamingConfig(_holderId, null);
  }

}
