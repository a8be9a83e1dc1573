// Stand-in for the DSQL language library (not served): a schema cache keyed by schema equality.
package org.talend.maplang.mql.schema.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.SchemaCache;

public class BaseSchemaCache<S> implements SchemaCache<S> {

	private final Map<S, MqlSchema> schemas = new ConcurrentHashMap<>();

	@Override
	public MqlSchema getMqlSchema(S schema) {
		return schema == null ? null : schemas.get(schema);
	}

	@Override
	public void putMqlSchema(S schema, MqlSchema mqlSchema) {
		schemas.put(schema, mqlSchema);
	}

	@Override
	public void clear() {
		schemas.clear();
	}
}
