// Stand-in for the DSQL language library (not served): the schema of an array; a map is an array of entries (records of key
// and value) flagged as map entries.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.Set;

import org.talend.maplang.mql.schema.MqlSchema;

public class ArrayMqlSchema extends AbstractMqlSchema {

	public static final String KEY = "key";
	public static final String VALUE = "value";

	private MqlSchema itemSchema;
	private boolean mapEntries;

	public ArrayMqlSchema() {
		this(null);
	}

	public ArrayMqlSchema(MqlSchema itemSchema) {
		super(SchemaType.ARRAY);
		this.itemSchema = itemSchema;
	}

	/** A map of the values of that schema, keyed by strings. */
	public static ArrayMqlSchema createMapSchema(MqlSchema valueSchema) {
		RecordMqlSchema entry = new RecordMqlSchema();
		entry.addField(KEY, MqlSchemaConstants.STRING_SCHEMA);
		entry.addField(VALUE, valueSchema);
		ArrayMqlSchema map = new ArrayMqlSchema(entry);
		map.setMapEntries(true);
		return map;
	}

	public MqlSchema getItemSchema() {
		return itemSchema != null ? itemSchema : MqlSchemaConstants.UNKNOWN_SCHEMA;
	}

	public void setItemSchema(MqlSchema itemSchema) {
		this.itemSchema = itemSchema;
	}

	public boolean isMapEntries() {
		return mapEntries;
	}

	public void setMapEntries(boolean mapEntries) {
		this.mapEntries = mapEntries;
	}

	/** For map entries: the schema of the values. */
	public MqlSchema getValueSchema() {
		MqlSchema item = getItemSchema();
		MqlSchema value = item instanceof RecordMqlSchema ? ((RecordMqlSchema) item).getFieldSchema(VALUE) : null;
		return value != null ? value : MqlSchemaConstants.UNKNOWN_SCHEMA;
	}

	@Override
	protected void print(StringBuilder buf, Set<String> printedRecords) {
		buf.append(mapEntries ? "map<" : "array<");
		print(mapEntries ? getValueSchema() : getItemSchema(), buf, printedRecords);
		buf.append('>');
	}
}
