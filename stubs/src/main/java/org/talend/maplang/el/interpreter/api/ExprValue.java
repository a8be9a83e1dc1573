// Stand-in for the DSQL language library (not served): a value computed from an expression.
package org.talend.maplang.el.interpreter.api;

public interface ExprValue {

	Object getValue();

	ExprValueType getType();

	String stringValue();
}
