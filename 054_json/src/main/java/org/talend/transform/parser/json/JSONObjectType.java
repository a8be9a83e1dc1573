/*
 * Describes a JSON object as member names mapped to their types. The linked map keeps
 * first-insertion order, which the model translator follows when it builds elements, and the map
 * is returned live so merging adds and replaces members in place.
 */
package org.talend.transform.parser.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObjectType implements JSONType {

  private final Map<String, JSONType> _members;

  public JSONObjectType() {
    _members = new LinkedHashMap<>();
  }

  public Map<String, JSONType> getMembers() {
    return _members;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("JSONObjectType [");
    builder.append("members [");
    boolean next = false;
    for (Map.Entry<String, JSONType> memType : _members.entrySet()) {
      if (next) {
        builder.append(", ");
      } else {
        next = true;
      }
      builder.append(memType.getKey());
      builder.append("=");
      builder.append(memType.getValue());
    }
    builder.append("]");
    builder.append("]");
    return builder.toString();
  }
}
