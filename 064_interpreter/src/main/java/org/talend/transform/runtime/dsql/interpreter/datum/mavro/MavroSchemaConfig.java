/*
 * Tells the interpreter's schema builder how to walk an Avro schema. It says which schemas are
 * records, arrays, maps, choices, enums or primitives, what their parts are, and which MQL type
 * each primitive maps to. MavroDatumConfig.Reader uses the content provider to build the MqlSchema
 * it attaches to the data it reads, and both the reader and the writer key fields with
 * getDsqlName. Union members of type null are dropped everywhere here, so choice indexes and
 * counts cover only the other members. The provider keeps no state, and each call of
 * getSchemaContentProvider returns a new one.
 */
package org.talend.transform.runtime.dsql.interpreter.datum.mavro;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.maplang.mql.schema.MqlSchema.SchemaType;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * The Avro schemas of mavro data, as the interpreter types them: a field is named in DSQL by its
 * "talend.dsql.name" (else its name), an optional value is of the schema without null, a union of
 * several schemas is a choice.
 */
public class MavroSchemaConfig implements SchemaConfig<Schema> {

	/**
	 * The field property that holds the name a script uses for the field; when it is absent, the
	 * Avro field name is used.
	 */
	public static final String DSQL_NAME = "talend.dsql.name";

	@Override
	public SchemaContentProvider<Schema> getSchemaContentProvider() {
		return new AvroContentProvider();
	}

	/** The name of a field in DSQL scripts. */
	public static String getDsqlName(Field field) {
		String name = field.getProp(DSQL_NAME);
		return name != null ? name : field.name();
	}

	/**
	 * The members of a union that are not null, in schema order. For [null, int, string],
	 * alternative 0 is int and the count is 2.
	 */
	private static List<Schema> alternatives(Schema union) {
		List<Schema> alternatives = new ArrayList<>();
		for (Schema alternative : union.getTypes()) {
			if (alternative.getType() != Schema.Type.NULL) {
				alternatives.add(alternative);
			}
		}
		return alternatives;
	}

	private static class AvroContentProvider implements SchemaContentProvider<Schema> {

		@Override
		public boolean hasName(Schema schema) {
			return schema.getType() == Schema.Type.RECORD || schema.getType() == Schema.Type.ENUM;
		}

		@Override
		public String getName(Schema schema, boolean qualifiedName) {
			return qualifiedName ? schema.getFullName() : schema.getName();
		}

		@Override
		public boolean isRecord(Schema schema) {
			return schema.getType() == Schema.Type.RECORD;
		}

		@Override
		public boolean isArray(Schema schema) {
			return schema.getType() == Schema.Type.ARRAY;
		}

		@Override
		public boolean isMap(Schema schema) {
			return schema.getType() == Schema.Type.MAP;
		}

		@Override
		public boolean isChoice(Schema schema) {
			return schema.getType() == Schema.Type.UNION;
		}

		@Override
		public boolean isEnum(Schema schema) {
			return schema.getType() == Schema.Type.ENUM;
		}

		@Override
		public boolean isPrimitive(Schema schema) {
			return AvroSchemaUtils.isPrimitiveType(schema, true);
		}

		@Override
		public Schema clean(Schema schema) {
			Schema s = AvroSchemaUtils.getEffectiveSchema(schema);
			// After getEffectiveSchema, a union with exactly one non-null member becomes that
			// member. For example, [null, string] becomes string, while [null, int, string] stays
			// a union.
			return s.getType() == Schema.Type.UNION && alternatives(s).size() == 1 ? alternatives(s).get(0) : s;
		}

		@Override
		public List<String> getFieldNames(Schema record) {
			List<String> names = new ArrayList<>();
			// Field names here are the Avro names, and the lookups below take Avro names;
			// getDsqlFieldName gives the DSQL name for each.
			record.getFields().forEach(field -> names.add(field.name()));
			return names;
		}

		@Override
		public Schema getFieldSchema(Schema record, String name) {
			return record.getField(name).schema();
		}

		@Override
		public int getFieldIndex(Schema record, String name) {
			Field field = record.getField(name);
			// -1 for a name the record does not have.
			return field == null ? -1 : field.pos();
		}

		@Override
		public String getDsqlFieldName(Schema record, String name) {
			return getDsqlName(record.getField(name));
		}

		@Override
		public String getOriginalFieldName(Schema record, String name) {
			return AvroSchemaUtils.getOriginalName(record.getField(name));
		}

		@Override
		public boolean isOptionalField(Schema record, String name) {
			return AvroSchemaUtils.isOptional(record.getField(name).schema());
		}

		@Override
		public Schema getElementType(Schema array) {
			return array.getElementType();
		}

		@Override
		public Schema getValueType(Schema map) {
			return map.getValueType();
		}

		@Override
		public Schema getMapEntrySchema(Schema map) {
			// Avro maps have no entry schema, so null is returned.
			return null;
		}

		@Override
		public int getNbrOfAlternatives(Schema choice) {
			return alternatives(choice).size();
		}

		@Override
		public Schema getAlternativeSchema(Schema choice, int alternativeIndex) {
			return alternatives(choice).get(alternativeIndex);
		}

		@Override
		public Schema getSymbolType(Schema enumeration) {
			// Enum symbols are typed as strings.
			return Schema.create(Schema.Type.STRING);
		}

		@Override
		public List<String> getSymbols(Schema enumeration) {
			return enumeration.getEnumSymbols();
		}

		@Override
		public SchemaType getPrimitiveType(Schema primitive) {
			// Decimal is tested first, so a bytes or fixed schema with the decimal logical type,
			// or with talend.data.type set to decimal, is DECIMAL rather than BYTES.
			String logicalType = primitive.getProp(AvroSchemaUtils.LOGICAL_TYPE_PROP);
			if (AvroSchemaUtils.LOGICAL_TYPE_DECIMAL.equals(logicalType)
					|| "decimal".equals(primitive.getProp("talend.data.type"))) {
				return SchemaType.DECIMAL;
			}
			switch (primitive.getType()) {
			case STRING:
			case ENUM:
				return SchemaType.STRING;
			case BOOLEAN:
				return SchemaType.BOOLEAN;
			case INT:
				// On int, date gives DATE and time-millis gives TIME; any other logical type, or
				// none, gives INTEGER. On long, only timestamp-millis gives DATETIME.
				return AvroSchemaUtils.LOGICAL_TYPE_DATE.equals(logicalType) ? SchemaType.DATE
						: AvroSchemaUtils.LOGICAL_TYPE_TIME_MILLIS.equals(logicalType) ? SchemaType.TIME
								: SchemaType.INTEGER;
			case LONG:
				return AvroSchemaUtils.LOGICAL_TYPE_TIMESTAMP_MILLIS.equals(logicalType) ? SchemaType.DATETIME
						: SchemaType.LONG;
			case FLOAT:
				return SchemaType.FLOAT;
			case DOUBLE:
				return SchemaType.DOUBLE;
			case BYTES:
			case FIXED:
				return SchemaType.BYTES;
			case NULL:
				return SchemaType.NULL;
			default:
				return SchemaType.UNKNOWN;
			}
		}

		@Override
		public int getDecimalScale(Schema decimal) {
			// The scale comes from Avro's decimal logical type when one is parsed, else from
			// AvroSchemaUtils for schemas it recognizes as decimals, else it is -1.
			if (decimal.getLogicalType() instanceof LogicalTypes.Decimal) {
				return ((LogicalTypes.Decimal) decimal.getLogicalType()).getScale();
			}
			return AvroSchemaUtils.isDecimal(decimal) ? AvroSchemaUtils.getDecimalScale(decimal) : -1;
		}
	}
}
