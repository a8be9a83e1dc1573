/*
 * Configures the interpreter's context for mavro data typed by Avro schemas. The base class asks
 * for three configurations, and each factory here returns a new instance of the mavro variant.
 * MavroMqlInterpreter casts the reader and writer of this context's IO configuration to
 * MavroDatumConfig's Reader and Writer.
 */
package org.talend.transform.runtime.dsql.interpreter;

import org.apache.avro.Schema;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlIOConfig;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;
import org.talend.maplang.mql.interpreter.impl.BaseMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;
import org.talend.transform.runtime.dsql.interpreter.datum.mavro.MavroDatumConfig;
import org.talend.transform.runtime.dsql.interpreter.datum.mavro.MavroMqlIOConfig;
import org.talend.transform.runtime.dsql.interpreter.datum.mavro.MavroSchemaConfig;

/**
 * The context of the interpreters of the DSQL runtime: mavro data of Avro schemas.
 */
public class MavroMqlInterpreterContext extends BaseMqlInterpreterContext<Schema> {

	public MavroMqlInterpreterContext(ExprLangContext exprLangContext) {
		super(exprLangContext);
	}

	@Override
	protected MqlIOConfig createIOConfig() {
		// Also holds the schema cache in which MavroDatumConfig.Reader stores the MqlSchema built
		// for each Avro schema.
		return new MavroMqlIOConfig();
	}

	@Override
	protected DatumConfig createDatumConfig() {
		return new MavroDatumConfig();
	}

	@Override
	protected SchemaConfig<Schema> createSchemaConfig() {
		return new MavroSchemaConfig();
	}
}
