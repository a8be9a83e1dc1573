// Stand-in for the DSQL language library (not served): the schema of a record: its fields in their order.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.talend.maplang.mql.schema.MqlSchema;

public class RecordMqlSchema extends AbstractMqlSchema {

	/** One field: its DSQL name, its name in the data, its schema, and whether it may be absent. */
	public static class Field {
		private final String name;
		private final String originalName;
		private MqlSchema schema;
		private boolean optional;

		public Field(String name, String originalName, MqlSchema schema, boolean optional) {
			this.name = name;
			this.originalName = originalName == null ? name : originalName;
			this.schema = schema;
			this.optional = optional;
		}

		public String getName() {
			return name;
		}

		public String getOriginalName() {
			return originalName;
		}

		public MqlSchema getSchema() {
			return schema;
		}

		public void setSchema(MqlSchema schema) {
			this.schema = schema;
		}

		public boolean isOptional() {
			return optional;
		}

		public void setOptional(boolean optional) {
			this.optional = optional;
		}
	}

	private final String name;
	private final List<Field> fields = new ArrayList<>();

	public RecordMqlSchema() {
		this(null);
	}

	public RecordMqlSchema(String name) {
		super(SchemaType.RECORD);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public RecordMqlSchema addField(String fieldName, MqlSchema schema) {
		return addField(fieldName, null, schema, false);
	}

	public RecordMqlSchema addField(String fieldName, MqlSchema schema, boolean optional) {
		return addField(fieldName, null, schema, optional);
	}

	/** Adds the field, or replaces the one of that name. */
	public RecordMqlSchema addField(String fieldName, String originalName, MqlSchema schema, boolean optional) {
		Field field = new Field(fieldName, originalName, schema, optional);
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getName().equals(fieldName)) {
				fields.set(i, field);
				return this;
			}
		}
		fields.add(field);
		return this;
	}

	public List<Field> getFields() {
		return fields;
	}

	public Field getField(String fieldName) {
		for (Field field : fields) {
			if (field.getName().equals(fieldName)) {
				return field;
			}
		}
		return null;
	}

	public MqlSchema getFieldSchema(String fieldName) {
		Field field = getField(fieldName);
		return field == null ? null : field.getSchema();
	}

	@Override
	protected void print(StringBuilder buf, Set<String> printedRecords) {
		if (name != null && !printedRecords.add(name)) {
			buf.append(name);
			return;
		}
		buf.append("record");
		if (name != null) {
			buf.append(' ').append(name);
		}
		buf.append('{');
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			buf.append(i > 0 ? ", " : "").append(field.getName()).append(field.isOptional() ? "?:" : ":");
			print(field.getSchema(), buf, printedRecords);
		}
		buf.append('}');
	}
}
