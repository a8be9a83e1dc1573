/*
 * Stands for null or an empty array's item; merging yields the other type.
 */
package org.talend.transform.parser.json;

public class JSONAnyType implements JSONType {

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("JSONAnyType [");
    builder.append("]");
    return builder.toString();
  }
}
