/*
 * Describes a scalar JSON value by its kind plus, for decimals, an optional count of fraction
 * digits. The type translator calls isUpwardCompatibleWith in both directions to find which of two
 * primitives can represent both, and keeps that one.
 */
package org.talend.transform.parser.json;

public class JSONPrimitiveType implements JSONType {

  private final JSONScalarType _scalarType;
  /**
   * The type translator sets this only for a NumberDecimal literal with a fraction part; otherwise
   * it stays null.
   */
  private Integer _fractionDigits;

  public JSONPrimitiveType(JSONScalarType scalarType) {
    this._scalarType = scalarType;
  }

  public JSONScalarType getScalarType() {
    return _scalarType;
  }

  public Integer getFractionDigits() {
    return _fractionDigits;
  }

  public void setFractionDigits(int fractionDigits) {
    this._fractionDigits = fractionDigits;
  }

  /**
   * True when this type can represent every value of the other: DOUBLE takes INTEGER, LONG and
   * DOUBLE, LONG takes INTEGER and LONG, and each other kind takes only itself.
   */
  public boolean isUpwardCompatibleWith(JSONPrimitiveType oJsonType) {
    switch (_scalarType) {
      case STRING:
        if (oJsonType.getScalarType() == JSONScalarType.STRING) {
          return true;
        }
        return false;
      case DOUBLE:
        if (oJsonType.getScalarType() == JSONScalarType.INTEGER || oJsonType.getScalarType() == JSONScalarType.LONG
            || oJsonType.getScalarType() == JSONScalarType.DOUBLE) {
          return true;
        }
        return false;
      case INTEGER:
        if (oJsonType.getScalarType() == JSONScalarType.INTEGER) {
          return true;
        }
        return false;
      case LONG:
        if (oJsonType.getScalarType() == JSONScalarType.INTEGER || oJsonType.getScalarType() == JSONScalarType.LONG) {
          return true;
        }
        return false;
      case BOOLEAN:
        if (oJsonType.getScalarType() == JSONScalarType.BOOLEAN) {
          return true;
        }
        return false;
      case DATE_TIME:
        if (oJsonType.getScalarType() == JSONScalarType.DATE_TIME) {
          return true;
        }
        return false;
      case DECIMAL:
        if (oJsonType.getScalarType() == JSONScalarType.DECIMAL) {
          // A missing count is treated as zero, so DECIMAL with 2 digits takes DECIMAL with 0
          // digits, 2 digits or no count, but not DECIMAL with 3 digits.
          int ownDigits = _fractionDigits == null ? 0 : _fractionDigits;
          int otherDigits = oJsonType.getFractionDigits() == null ? 0 : oJsonType.getFractionDigits();
          return ownDigits >= otherDigits;
        }
        return false;
    }
    return false;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("JSONPrimitiveType [");
    builder.append("scalarType=");
    builder.append(_scalarType);
    if (_fractionDigits != null) {
      builder.append(", ");
      builder.append("fractionDigits=");
      builder.append(_fractionDigits);
    }
    builder.append("]");
    return builder.toString();
  }
}
