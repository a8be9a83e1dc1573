/*
 * Describes a JSON array by the single joined type of its items.
 */
package org.talend.transform.parser.json;

public class JSONArrayType implements JSONType {

  private JSONType _item;
  /**
   * True on an array that is itself the item of an array; the model translator then wraps it in an
   * extra sequence.
   */
  private boolean _dimension;

  public JSONType getItem() {
    return _item;
  }

  public void setItem(JSONType item) {
    this._item = item;
  }

  public boolean isDimension() {
    return _dimension;
  }

  public void setDimension(boolean dimension) {
    this._dimension = dimension;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("JSONArrayType [");
    if (_item != null) {
      builder.append("item=");
      builder.append(_item);
      // The flag is printed only when it is true and an item is set.
      if (_dimension) {
        builder.append(", ");
        builder.append("dimension=");
        builder.append(_dimension);
      }
    }
    builder.append("]");
    return builder.toString();
  }
}
