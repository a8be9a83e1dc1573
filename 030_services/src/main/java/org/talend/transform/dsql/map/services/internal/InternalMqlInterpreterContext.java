/*
 * Gives the MQL interpreter an Avro-schema context that only passes an optional
 * expression-language context to its base class. Both config factory methods throw
 * UnsupportedOperationException, so any base-class path that needs a datum or schema config fails.
 */
package org.talend.transform.dsql.map.services.internal;

import org.apache.avro.Schema;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;
import org.talend.maplang.mql.interpreter.impl.BaseMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;

public class InternalMqlInterpreterContext extends BaseMqlInterpreterContext<Schema> {

	public InternalMqlInterpreterContext() {
		this(null);
	}
	
	public InternalMqlInterpreterContext(ExprLangContext exprLangContext) {
		super(exprLangContext);
	}

	@Override
	protected DatumConfig createDatumConfig() {
		throw new UnsupportedOperationException();
	}

	@Override
	protected SchemaConfig<Schema> createSchemaConfig() {
		throw new UnsupportedOperationException();
		
	}

}
