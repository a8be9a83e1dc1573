// Stand-in for the DSQL language library (not served): the operators that functions of the catalogue add to the expression language.
package org.talend.maplang.el.parser;

public interface CustomOperators {

	boolean isCustomOperator(String operator);

	/** The name of the function that an operator calls, or null. */
	String getFunctionName(String operator);

	/** The operator that calls a function, or null. */
	String getOperator(String functionName);
}
