// Stand-in for the DSQL language library (not served): @context(name = 'c'): the context (set of context variable values) the
// run uses, kept as the global variable "$context".
package org.talend.maplang.external.annotations;

import java.util.Map;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;

public class ContextAnnotationDef implements DsqlAnnotationDef {

	public static final String NAME = "context";
	public static final String VARIABLE = "$context";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void apply(MqlInterpreterContext context, Map<String, Object> parameters) {
		context.setGlobalVariableValue(VARIABLE, parameters.get("name"));
	}
}
