/*
 * Expression written as a loop element that holds its text.
 */
package org.talend.transform.flattener.map.builder.api;

public class LoopExpr extends Expression {
  private static final String ELEMENT_NAME = "loop";

  public LoopExpr(String expr) {
    super(ELEMENT_NAME, expr);
  }
}
