// Stand-in for the DSQL language library (not served): a catalogue function that is also written as an operator.
package org.talend.maplang.el.interpreter.api;

public interface CustomOpFunction extends RenriBexFunction {

	enum Kind {
		UNARY, BINARY
	}

	Kind getKind();

	String getOperator();

	/** False for functions only meant to be used through their operator. */
	boolean isVisible();
}
