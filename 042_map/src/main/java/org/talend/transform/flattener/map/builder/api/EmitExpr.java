/*
 * Expression written as an emit element that holds its text.
 */
package org.talend.transform.flattener.map.builder.api;

public class EmitExpr extends Expression {
  private static final String ELEMENT_NAME = "emit";

  public EmitExpr(String expr) {
    super(ELEMENT_NAME, expr);
  }
}
