// Stand-in for the DSQL language library (not served): builds a schema of another kind from an MqlSchema through a
// SchemaBuilder; a named record met again inside itself is referred to by name.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.schema.SchemaBuilder;
import org.talend.maplang.mql.schema.MqlSchema;

public class CustomSchemaBuilder<T> {

	private final MqlInterpreterContext context;
	private final SchemaBuilder<T> builder;
	private final Set<String> recordsInProgress = new HashSet<>();

	public CustomSchemaBuilder(MqlInterpreterContext context, SchemaBuilder<T> builder) {
		this.context = context;
		this.builder = builder;
	}

	public MqlInterpreterContext getContext() {
		return context;
	}

	public T buildSchema(MqlSchema schema) {
		switch (schema.getSchemaType()) {
		case RECORD:
			return buildRecord((RecordMqlSchema) schema);
		case ARRAY:
			ArrayMqlSchema array = (ArrayMqlSchema) schema;
			if (array.isMapEntries()) {
				return builder.map().values(buildSchema(array.getValueSchema())).build();
			}
			return builder.array().items(buildSchema(array.getItemSchema())).build();
		case CHOICE:
			SchemaBuilder.ChoiceSchemaBuilder<T> choice = builder.choice();
			for (MqlSchema alternative : ((ChoiceMqlSchema) schema).getAlternatives()) {
				choice.addType(buildSchema(alternative));
			}
			return choice.build();
		case ENUM:
			EnumMqlSchema enumSchema = (EnumMqlSchema) schema;
			if (enumSchema.getName() != null && builder.getEnum(enumSchema.getName()) != null) {
				return builder.getEnum(enumSchema.getName());
			}
			SchemaBuilder.EnumSchemaBuilder<T> enumeration = builder.enumeration(enumSchema.getName())
					.symbolType(buildSchema(enumSchema.getSymbolSchema()));
			List<String> symbols = enumSchema.getSymbols();
			symbols.forEach(enumeration::symbol);
			return enumeration.build();
		case NULL:
		case UNKNOWN:
			return builder.unknown();
		default:
			return schema instanceof PrimitiveMqlSchema ? builder.primitive((PrimitiveMqlSchema) schema)
					: builder.primitive((PrimitiveMqlSchema) MqlSchemaConstants.getPrimitiveSchema(schema.getSchemaType()));
		}
	}

	private T buildRecord(RecordMqlSchema record) {
		String name = record.getName();
		if (name != null && !recordsInProgress.add(name)) {
			return builder.getRecord(name);
		}
		try {
			SchemaBuilder.RecordSchemaBuilder<T> recordBuilder = builder.record(name);
			int index = 0;
			for (RecordMqlSchema.Field field : record.getFields()) {
				MqlSchema fieldSchema = field.getSchema();
				String fieldRecord = fieldSchema.getSchemaType() == MqlSchema.SchemaType.RECORD ? fieldSchema.getName()
						: null;
				if (fieldRecord != null && recordsInProgress.contains(fieldRecord)) {
					recordBuilder.field(index++, field.getName(), field.getOriginalName(), fieldRecord,
							field.isOptional());
				} else {
					recordBuilder.field(index++, field.getName(), field.getOriginalName(), buildSchema(fieldSchema),
							field.isOptional());
				}
			}
			return recordBuilder.build();
		} finally {
			if (name != null) {
				recordsInProgress.remove(name);
			}
		}
	}
}
