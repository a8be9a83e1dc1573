// Stand-in for the DSQL language library (not served): how much of a document the schema of its data is read from.
package org.talend.maplang.mql.schema.impl;

public enum MqlSchemaBuilderMode {
	/** no schema */
	NONE,
	/** the first item of each array */
	FIRST,
	/** every item of each array, merged */
	FULL
}
