// Stand-in for the DSQL language library (not served): a value read for the interpreter, with its name and the schema read from it.
package org.talend.maplang.mql.datum;

import org.talend.maplang.mql.schema.MqlSchema;

public class MqlDatum {

	private final String name;
	private final Object value;
	private final MqlSchema mqlSchema;

	/** value: records are maps, arrays are lists, primitives are their Java values. */
	public MqlDatum(String name, Object value, MqlSchema mqlSchema) {
		this.name = name;
		this.value = value;
		this.mqlSchema = mqlSchema;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/** The schema read from the value, null when none was read. */
	public MqlSchema getMqlSchema() {
		return mqlSchema;
	}
}
