// Stand-in for the DSQL language library (not served): a catalogue function that is also written as an operator.
package org.talend.maplang.el.interpreter.api;

public interface CustomOpFunction extends ExprLangFunction {

	/** UNARY: op a; BINARY: a op b; TERNARY and BINARY_TERNARY: a op0 b op1 c (the last one also without op1 c). */
	enum Kind {
		UNARY, BINARY, BINARY_TERNARY, TERNARY
	}

	Kind getKind();

	/** The word of the operator at that place (0, or 1 for the second word of a ternary operator). */
	String getOperator(int index);

	/** False for functions only meant to be used through their operator. */
	boolean isVisible();
}
