// Stand-in for the DSQL language library (not served): the base of the schemas the library makes; two schemas are equal when
// they print the same.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.HashSet;
import java.util.Set;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;

public abstract class AbstractMqlSchema implements MqlSchema {

	private final SchemaType schemaType;

	protected AbstractMqlSchema(SchemaType schemaType) {
		this.schemaType = schemaType;
	}

	@Override
	public SchemaType getSchemaType() {
		return schemaType;
	}

	@Override
	public String getName() {
		return null;
	}

	/** Prints the schema; a named record already printed (a recursive one) is printed by its name only. */
	protected abstract void print(StringBuilder buf, Set<String> printedRecords);

	static void print(org.talend.maplang.mql.schema.MqlSchema schema, StringBuilder buf, Set<String> printedRecords) {
		if (schema instanceof AbstractMqlSchema) {
			((AbstractMqlSchema) schema).print(buf, printedRecords);
		} else {
			buf.append(schema);
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		print(buf, new HashSet<>());
		return buf.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof org.talend.maplang.mql.schema.MqlSchema && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
