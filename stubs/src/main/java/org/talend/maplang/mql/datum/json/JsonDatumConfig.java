// Stand-in for the DSQL language library (not served): JSON data: read from JSON texts, written as JSON text.
package org.talend.maplang.mql.datum.json;

import org.talend.maplang.mql.datum.MqlReader;
import org.talend.maplang.mql.datum.MqlWriter;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;

public class JsonDatumConfig implements DatumConfig {

	@Override
	public MqlReader createMqlReader(MqlInterpreterContext context) {
		return new JsonDatumReader(context);
	}

	@Override
	public MqlWriter createMqlWriter(MqlInterpreterContext context) {
		return new JsonDatumWriter();
	}
}
