// Stand-in for the DSQL language library (not served): runs a DSQL script on JSON texts and gives its result as JSON text.
package org.talend.maplang.mql.interpreter.json;

import org.talend.maplang.mql.datum.MqlDatum;
import org.talend.maplang.mql.datum.json.JsonDatumReader;
import org.talend.maplang.mql.interpreter.MqlInterpreter;

public class JsonMqlInterpreter extends MqlInterpreter<String> {

	public JsonMqlInterpreter(JsonMqlInterpreterContext context) {
		super(context);
	}

	@Override
	public JsonMqlInterpreterContext getContext() {
		return (JsonMqlInterpreterContext) super.getContext();
	}

	public String evalAsString() {
		return (String) evalAsPayload();
	}

	/** A null input is read as an empty record when the interpreter configuration enables dummy data. */
	@Override
	protected MqlDatum readInput(String name, String json) {
		JsonDatumReader reader = new JsonDatumReader(getContext());
		reader.setMqlSchemaBuilderMode(getMqlSchemaBuilderMode());
		if (json == null && getContext().getInterpreterConfig() != null
				&& getContext().getInterpreterConfig().isDummyDatumEnabled()) {
			return reader.readJsonDatum(name, "{}");
		}
		if (json == null) {
			throw new org.talend.maplang.mql.interpreter.MqlInterpreterException("no data for the input '" + name + "'");
		}
		return reader.readJsonDatum(name, json);
	}
}
