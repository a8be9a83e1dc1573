/*
 * Expression written as an io element that holds its text.
 */
package org.talend.transform.flattener.map.builder.api;

public class IOExpr extends Expression {
  private static final String ELEMENT_NAME = "io";

  public IOExpr(String expr) {
    super(ELEMENT_NAME, expr);
  }
}
