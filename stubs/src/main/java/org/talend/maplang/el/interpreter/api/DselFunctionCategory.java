// Stand-in for the DSQL language library (not served): the category names of the expression functions.
package org.talend.maplang.el.interpreter.api;

public final class DselFunctionCategory {

	public static final String GENERAL = "General";
	public static final String COMPARISON = "Comparison";
	public static final String STRING = "String";
	public static final String TEMPORAL = "Temporal";
	public static final String MATHS = "Maths";
	public static final String TRIGO = "Trigo";

	private DselFunctionCategory() {
	}
}
