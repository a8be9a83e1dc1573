// Stand-in for the DSQL language library (not served): the shared schemas under the package name of the first library generation.
package org.talend.maplang.mql.schema.impl;

public class MqlSchemaConstants extends org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaConstants {

	protected MqlSchemaConstants() {
	}
}
