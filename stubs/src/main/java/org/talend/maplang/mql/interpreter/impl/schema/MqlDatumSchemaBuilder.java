// Stand-in for the DSQL language library (not served): the schema read from a value (maps are records, lists arrays); in FIRST
// mode an array is typed from its first item, in FULL mode from all its items merged.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.List;
import java.util.Map;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;

public final class MqlDatumSchemaBuilder {

	private MqlDatumSchemaBuilder() {
	}

	public static MqlSchema build(Object value, MqlSchemaBuilderMode mode) {
		if (mode == null || mode == MqlSchemaBuilderMode.NONE) {
			return null;
		}
		if (value == null) {
			return MqlSchemaConstants.NULL_SCHEMA;
		}
		if (value instanceof Map) {
			RecordMqlSchema record = new RecordMqlSchema();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				record.addField(String.valueOf(entry.getKey()), build(entry.getValue(), mode), entry.getValue() == null);
			}
			return record;
		}
		if (value instanceof List) {
			List<?> items = (List<?>) value;
			org.talend.maplang.mql.schema.MqlSchema item = null;
			for (int i = 0; i < items.size() && (i == 0 || mode == MqlSchemaBuilderMode.FULL); i++) {
				item = ChoiceMqlSchema.merge(item, build(items.get(i), mode));
			}
			return new ArrayMqlSchema(item);
		}
		return MqlSchemaConstants.getSchema(value.getClass());
	}
}
