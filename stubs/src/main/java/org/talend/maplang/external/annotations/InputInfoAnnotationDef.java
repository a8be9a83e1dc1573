// Stand-in for the DSQL language library (not served): @inputInfo(name = 'in', sample = 'path'): the input of the script and
// its sample file, for the editors; the run keeps them as the additional property "inputInfo.<name>".
package org.talend.maplang.external.annotations;

import java.util.Map;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;

public class InputInfoAnnotationDef implements DsqlAnnotationDef {

	public static final String NAME = "inputInfo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void apply(MqlInterpreterContext context, Map<String, Object> parameters) {
		Object name = parameters.get("name");
		if (name != null) {
			context.getAdditionalProperties().setProperty(NAME + "." + name, parameters.get("sample"));
		}
	}
}
