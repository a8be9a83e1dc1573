/*
 * Lists the symbol types and reads or writes one under the "symbolType" JSON key. Reading resolves
 * the stored text through valueOf, so it must match a constant name exactly, and writing stores
 * the constant's name via toString.
 */
package org.talend.transform.dsql.map.model;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONObject;

/**
 * Enums of all supported symbol types
 */
public enum DSQLMapSymbolType {
  STRING,
  BOOLEAN,
  BYTE,
  UBYTE,
  SHORT,
  USHORT,
  INT,
  UINT,
  LONG,
  DECIMAL,
  NUMBER;

  public static final String KEY_SYMBOL_TYPE = "symbolType";

  public static DSQLMapSymbolType from(JSONObject json) {
    return JSONReadUtils.loadEnum(json, KEY_SYMBOL_TYPE, DSQLMapSymbolType::valueOf);
  }

  public void putOpt(JSONObject json) {
    JSONWriteUtils.putOpt(json, KEY_SYMBOL_TYPE, toString());
  }
  
}
