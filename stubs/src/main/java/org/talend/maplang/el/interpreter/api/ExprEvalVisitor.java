// Stand-in for the DSQL language library (not served): the visitor that evaluates an expression tree
// (implemented by the interpreter).
package org.talend.maplang.el.interpreter.api;

import org.talend.maplang.el.parser.model.ExprModelVisitor;

public interface ExprEvalVisitor extends ExprModelVisitor<ExprValue> {
}
