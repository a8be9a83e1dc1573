// Stand-in for the DSQL language library (not served): builds a schema of another kind from an MqlSchema, piece by piece
// (CustomSchemaBuilder drives it). Named records and enums are kept so that later parts refer to them by name.
package org.talend.maplang.mql.interpreter.schema;

import org.talend.maplang.mql.interpreter.impl.schema.PrimitiveMqlSchema;

public interface SchemaBuilder<T> {

	/** The record or enum already built under that name, else null. */
	T getSchema(String name);

	T getRecord(String name);

	T getEnum(String name);

	RecordSchemaBuilder<T> record(String name);

	ArraySchemaBuilder<T> array();

	MapSchemaBuilder<T> map();

	ChoiceSchemaBuilder<T> choice();

	EnumSchemaBuilder<T> enumeration(String name);

	T primitive(PrimitiveMqlSchema mqlSchema);

	/** The schema of a value of unknown type. */
	T unknown();

	interface RecordSchemaBuilder<T> {

		RecordSchemaBuilder<T> field(int index, String name, String originalName, T schema, boolean optional);

		/** A field whose schema is the record or enum of that name. */
		RecordSchemaBuilder<T> field(int index, String name, String originalName, String schemaName, boolean optional);

		T build();
	}

	interface ArraySchemaBuilder<T> {

		ArraySchemaBuilder<T> items(T schema);

		ArraySchemaBuilder<T> items(String schemaName);

		T build();
	}

	interface MapSchemaBuilder<T> {

		MapSchemaBuilder<T> values(T schema);

		MapSchemaBuilder<T> values(String schemaName);

		T build();
	}

	interface ChoiceSchemaBuilder<T> {

		ChoiceSchemaBuilder<T> addType(T schema);

		ChoiceSchemaBuilder<T> addType(String schemaName);

		T build();
	}

	interface EnumSchemaBuilder<T> {

		EnumSchemaBuilder<T> symbolType(T schema);

		EnumSchemaBuilder<T> symbol(String symbol);

		T build();
	}
}
