/*
 * Expression written as a value element that holds its text.
 */
package org.talend.transform.flattener.map.builder.api;

public class ValueExpr extends Expression {
  private static final String ELEMENT_NAME = "value";

  public ValueExpr(String expr) {
    super(ELEMENT_NAME, expr);
  }
}
