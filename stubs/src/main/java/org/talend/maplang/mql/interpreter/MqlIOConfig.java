// Stand-in for the DSQL language library (not served): how an interpreter reads its inputs and writes its result, and types
// the schemas of its data.
package org.talend.maplang.mql.interpreter;

import org.talend.maplang.mql.datum.DatumConfig;
import org.talend.maplang.mql.datum.MqlReader;
import org.talend.maplang.mql.datum.MqlWriter;
import org.talend.maplang.mql.schema.SchemaCache;
import org.talend.maplang.mql.schema.SchemaConfig;

public interface MqlIOConfig {

	/** Called once by the context before the reader and writer are asked for. */
	void setup(MqlInterpreterContext context);

	DatumConfig getDatumConfig();

	MqlReader getMqlReader();

	MqlWriter getMqlWriter();

	SchemaCache<?> getSchemaCache();

	SchemaConfig<?> getSchemaConfig();
}
