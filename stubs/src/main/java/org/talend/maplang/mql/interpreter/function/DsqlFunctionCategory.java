// Stand-in for the DSQL language library (not served): the category names of the query-language functions.
package org.talend.maplang.mql.interpreter.function;

public final class DsqlFunctionCategory {

	public static final String AGGREGATE = "Aggregate";
	public static final String SPECIAL = "Special";

	private DsqlFunctionCategory() {
	}
}
