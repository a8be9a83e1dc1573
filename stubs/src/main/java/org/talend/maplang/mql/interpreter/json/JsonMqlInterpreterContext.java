// Stand-in for the DSQL language library (not served): the context of interpreters of JSON data (which carry no schemas of
// another kind).
package org.talend.maplang.mql.interpreter.json;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.datum.json.JsonDatumConfig;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;
import org.talend.maplang.mql.interpreter.impl.BaseMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;

public class JsonMqlInterpreterContext extends BaseMqlInterpreterContext<Void> {

	public JsonMqlInterpreterContext(ExprLangContext exprLangContext) {
		super(exprLangContext);
	}

	@Override
	protected DatumConfig createDatumConfig() {
		return new JsonDatumConfig();
	}

	/** JSON data have no schemas of their own: none. */
	@Override
	protected SchemaConfig<Void> createSchemaConfig() {
		return null;
	}
}
