// Stand-in for the DSQL language library (not served): the JSON array under the interpreter's package name.
package org.talend.maplang.mql.interpreter.impl.json;

public class JsonArray extends org.talend.maplang.mql.datum.json.model.JsonArray {

	private static final long serialVersionUID = 1L;
}
