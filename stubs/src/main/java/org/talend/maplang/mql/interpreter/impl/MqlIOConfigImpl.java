// Stand-in for the DSQL language library (not served): an IO configuration made of its parts; a reader or writer not given is
// made by the datum configuration at setup.
package org.talend.maplang.mql.interpreter.impl;

import org.talend.maplang.mql.datum.DatumConfig;
import org.talend.maplang.mql.datum.MqlReader;
import org.talend.maplang.mql.datum.MqlWriter;
import org.talend.maplang.mql.interpreter.MqlIOConfig;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.schema.SchemaCache;
import org.talend.maplang.mql.schema.SchemaConfig;

public class MqlIOConfigImpl implements MqlIOConfig {

	private final SchemaConfig<?> schemaConfig;
	private final SchemaCache<?> schemaCache;
	private final DatumConfig datumConfig;
	private MqlReader mqlReader;
	private MqlWriter mqlWriter;

	public MqlIOConfigImpl(SchemaConfig<?> schemaConfig, SchemaCache<?> schemaCache, DatumConfig datumConfig,
			MqlReader mqlReader, MqlWriter mqlWriter) {
		this.schemaConfig = schemaConfig;
		this.schemaCache = schemaCache;
		this.datumConfig = datumConfig;
		this.mqlReader = mqlReader;
		this.mqlWriter = mqlWriter;
	}

	@Override
	public void setup(MqlInterpreterContext context) {
		if (mqlReader == null && datumConfig != null) {
			mqlReader = datumConfig.createMqlReader(context);
		}
		if (mqlWriter == null && datumConfig != null) {
			mqlWriter = datumConfig.createMqlWriter(context);
		}
	}

	@Override
	public DatumConfig getDatumConfig() {
		return datumConfig;
	}

	@Override
	public MqlReader getMqlReader() {
		return mqlReader;
	}

	@Override
	public MqlWriter getMqlWriter() {
		return mqlWriter;
	}

	@Override
	public SchemaCache<?> getSchemaCache() {
		return schemaCache;
	}

	@Override
	public SchemaConfig<?> getSchemaConfig() {
		return schemaConfig;
	}
}
