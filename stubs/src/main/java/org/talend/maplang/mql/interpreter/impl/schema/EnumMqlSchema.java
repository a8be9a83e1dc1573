// Stand-in for the DSQL language library (not served): the schema of an enumeration: its symbols and their type.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.talend.maplang.mql.schema.MqlSchema;

public class EnumMqlSchema extends AbstractMqlSchema {

	private final String name;
	private final MqlSchema symbolSchema;
	private final List<String> symbols = new ArrayList<>();

	public EnumMqlSchema(String name, MqlSchema symbolSchema, List<String> symbols) {
		super(SchemaType.ENUM);
		this.name = name;
		this.symbolSchema = symbolSchema != null ? symbolSchema : MqlSchemaConstants.STRING_SCHEMA;
		this.symbols.addAll(symbols);
	}

	@Override
	public String getName() {
		return name;
	}

	public MqlSchema getSymbolSchema() {
		return symbolSchema;
	}

	public List<String> getSymbols() {
		return symbols;
	}

	@Override
	protected void print(StringBuilder buf, Set<String> printedRecords) {
		buf.append("enum").append(name != null ? " " + name : "").append(symbols);
	}
}
