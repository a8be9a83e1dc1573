/*
 * Holds the alternative types kept when values at one position could not be merged. The list keeps
 * insertion order and is returned live, so the type translator appends and replaces alternatives
 * in place.
 */
package org.talend.transform.parser.json;

import java.util.ArrayList;
import java.util.List;

public class JSONChoiceType implements JSONType {

  private final List<JSONType> _altTypes;

  public JSONChoiceType() {
    _altTypes = new ArrayList<>();
  }

  public List<JSONType> getAltTypes() {
    return _altTypes;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("JSONChoiceType [");
    builder.append("alternatives [");
    boolean next = false;
    for (JSONType altType : _altTypes) {
      if (next) {
        builder.append(", ");
      } else {
        next = true;
      }
      builder.append(altType.toString());
    }
    builder.append("]");
    builder.append("]");
    return builder.toString();
  }
}
