// Stand-in for the DSQL language library (not served): the schema of a primitive value; a decimal may have a scale.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.Set;

public class PrimitiveMqlSchema extends AbstractMqlSchema {

	private final int scale;

	public PrimitiveMqlSchema(SchemaType schemaType) {
		this(schemaType, -1);
	}

	/** scale -1: not defined. */
	public PrimitiveMqlSchema(SchemaType schemaType, int scale) {
		super(schemaType);
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}

	public boolean isScaleDefined() {
		return scale >= 0;
	}

	@Override
	protected void print(StringBuilder buf, Set<String> printedRecords) {
		buf.append(getSchemaType().name().toLowerCase());
		if (isScaleDefined()) {
			buf.append('(').append(scale).append(')');
		}
	}
}
