/*
 * Scalar kinds the type translator infers from JSON values.
 */
package org.talend.transform.parser.json;

public enum JSONScalarType {
  STRING, DOUBLE, INTEGER, LONG, BOOLEAN, DATE_TIME, DECIMAL
}
