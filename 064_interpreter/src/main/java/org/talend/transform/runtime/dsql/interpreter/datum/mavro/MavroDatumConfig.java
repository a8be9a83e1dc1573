/*
 * Converts in both directions between mavro containers and the plain values the interpreter works
 * on. The reader turns a container into nested LinkedHashMaps, lists and scalars. It attaches the
 * MqlSchema built from the container's Avro schema and caches that schema in the context's schema
 * cache. The writer takes the interpreter's result and rebuilds mavro records, arrays, maps and
 * choices, following a record schema that must be set first. Both sides key record fields by the
 * DSQL name from MavroSchemaConfig, so a key read from a record matches the output field with the
 * same DSQL name. Each writer holds its own record schema.
 */
package org.talend.transform.runtime.dsql.interpreter.datum.mavro;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.maplang.mql.datum.MqlDatum;
import org.talend.maplang.mql.datum.MqlReader;
import org.talend.maplang.mql.datum.MqlWriter;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.SchemaCache;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.mavro.MavroArray;
import org.talend.transform.mavro.MavroChoice;
import org.talend.transform.mavro.MavroContainer;
import org.talend.transform.mavro.MavroMap;
import org.talend.transform.mavro.MavroRecord;
import org.talend.transform.mavro.MavroUtils;

/**
 * Mavro data for the interpreter. The reader turns containers into the interpreter's values
 * (records into maps by the DSQL names of their fields, arrays into lists, choices into their
 * value) and types them from their Avro schema; the writer builds the records of the output schema
 * from the result, an array of them.
 */
public class MavroDatumConfig implements DatumConfig {

	@Override
	public MqlReader createMqlReader(MqlInterpreterContext context) {
		// A new reader on each call, tied to the context whose schema cache it uses.
		return new Reader(context);
	}

	@Override
	public MqlWriter createMqlWriter(MqlInterpreterContext context) {
		// A new writer without a record schema; setRecordSchema must be called before write, or
		// write throws.
		return new Writer();
	}

	public static class Reader implements MqlReader {
		private final MqlInterpreterContext _context;

		public Reader(MqlInterpreterContext context) {
			_context = context;
		}

		@Override
		public MqlDatum read(String name, Object datum) {
			// Only a container carries its schema; any other value is read with a null MqlSchema
			// unless the three-argument form is given one.
			return read(name, datum, datum instanceof MavroContainer ? ((MavroContainer) datum).getSchema() : null);
		}

		/** The value of the container, and the MqlSchema of the Avro schema (cached). */
		@SuppressWarnings("unchecked")
		public MqlDatum read(String name, Object datum, Schema schema) {
			MqlSchema mqlSchema = null;
			// Without a schema the datum is returned untyped. The cache is keyed by the Avro
			// schema, so each schema is built into an MqlSchema once for each cache.
			if (schema != null) {
				SchemaCache<Schema> cache = (SchemaCache<Schema>) _context.getIOConfig().getSchemaCache();
				mqlSchema = cache.getMqlSchema(schema);
				if (mqlSchema == null) {
					mqlSchema = new MqlSchemaBuilder<Schema>(_context,
							new MavroSchemaConfig().getSchemaContentProvider()).buildMqlSchema(schema);
					cache.putMqlSchema(schema, mqlSchema);
				}
			}
			return new MqlDatum(name, toValue(datum), mqlSchema);
		}

		/**
		 * Recursively copies a mavro value into plain Java values. For example, a record with a=1
		 * and b unset becomes {a=1}, keyed by DSQL names. Lists and maps are copied item by item,
		 * with map keys turned into text by String.valueOf. A choice becomes its converted value,
		 * and any other value is returned as it is.
		 */
		private static Object toValue(Object datum) {
			if (datum instanceof MavroRecord) {
				MavroRecord record = (MavroRecord) datum;
				Map<String, Object> value = new LinkedHashMap<>();
				for (Field field : record.getSchema().getFields()) {
					// Unset fields and null fields are left out of the map, so the script sees
					// them as absent rather than as null.
					if (record.hasValue(field.pos()) && record.get(field.pos()) != null) {
						value.put(MavroSchemaConfig.getDsqlName(field), toValue(record.get(field.pos())));
					}
				}
				return value;
			}
			if (datum instanceof List) {
				List<Object> items = new ArrayList<>();
				((List<?>) datum).forEach(item -> items.add(toValue(item)));
				return items;
			}
			if (datum instanceof Map) {
				Map<String, Object> value = new LinkedHashMap<>();
				((Map<?, ?>) datum).forEach((k, v) -> value.put(String.valueOf(k), toValue(v)));
				return value;
			}
			if (datum instanceof MavroChoice) {
				return toValue(((MavroChoice) datum).getValue());
			}
			// Avro text can come as other CharSequence types such as Utf8; the interpreter always
			// gets a String.
			return datum instanceof CharSequence ? datum.toString() : datum;
		}
	}

	public static class Writer implements MqlWriter {
		private Schema _recordSchema;

		public void setRecordSchema(Schema recordSchema) {
			_recordSchema = recordSchema;
		}

		/** The array of the output records: the items of a list result, or the record result alone. */
		@Override
		public Object write(String name, Object value) {
			// Throws at once when no record schema has been set, before any record is built.
			if (_recordSchema == null) {
				throw new MqlInterpreterException("the schema of the output is not set");
			}
			Schema arraySchema = Schema.createArray(_recordSchema);
			MavroArray<Object> array = new MavroArray<>(arraySchema);
			// A list result gives one record for each item, and any other result is taken as a
			// single record; null items are skipped. For example, [r1, null, r2] gives an array of
			// two records.
			for (Object item : value instanceof List ? (List<?>) value : java.util.Collections.singletonList(value)) {
				if (item != null) {
					array.add(toMavro(item, _recordSchema, name));
				}
			}
			return array;
		}

		/**
		 * Builds the mavro value for a schema after resolving it with getEffectiveSchema. path
		 * names the place in error messages and grows by "/" plus the DSQL name at each record
		 * field, for example "out/address/city".
		 */
		private static Object toMavro(Object value, Schema schema, String path) {
			if (value == null) {
				return null;
			}
			Schema s = AvroSchemaUtils.getEffectiveSchema(schema);
			switch (s.getType()) {
			case RECORD:
				if (!(value instanceof Map)) {
					throw new MqlInterpreterException(path + ": a record is expected, not " + value);
				}
				Map<?, ?> map = (Map<?, ?>) value;
				MavroRecord record = new MavroRecord(s);
				for (Field field : s.getFields()) {
					String dsqlName = MavroSchemaConfig.getDsqlName(field);
					// Only keys present in the map are set, so a field without a key stays unset,
					// while a key mapped to null is put as null.
					if (map.containsKey(dsqlName)) {
						record.put(field.pos(), toMavro(map.get(dsqlName), field.schema(), path + "/" + dsqlName));
					}
				}
				return record;
			case ARRAY:
				MavroArray<Object> array = new MavroArray<>(s);
				// A single value where an array is expected becomes an array of one item.
				for (Object item : value instanceof List ? (List<?>) value : java.util.Collections.singletonList(value)) {
					array.add(toMavro(item, s.getElementType(), path));
				}
				return array;
			case MAP:
				MavroMap mavroMap = new MavroMap(s);
				((Map<?, ?>) value).forEach((k, v) -> mavroMap.put(String.valueOf(k), toMavro(v, s.getValueType(), path)));
				return mavroMap;
			case UNION:
				return toChoice(value, s, path);
			default:
				return toPrimitive(value, s, path);
			}
		}

		/** The first alternative that takes the value. */
		private static MavroChoice toChoice(Object value, Schema union, String path) {
			// Alternatives are tried in schema order. A map fits only a record or map alternative,
			// a list fits only an array alternative, and any other value fits only an alternative
			// that is neither null nor a container. null never gets here, because toMavro returns
			// it first. When the conversion to a fitting alternative throws, the next alternative
			// is tried; when none succeeds, the error names the path, the union and the value.
			for (int i = 0; i < union.getTypes().size(); i++) {
				Schema alternative = union.getTypes().get(i);
				Schema.Type type = alternative.getType();
				boolean fits = type == Schema.Type.RECORD || type == Schema.Type.MAP ? value instanceof Map
						: type == Schema.Type.ARRAY ? value instanceof List
								: type != Schema.Type.NULL && !(value instanceof Map) && !(value instanceof List);
				if (fits) {
					try {
						MavroChoice choice = new MavroChoice(union);
						choice.setAlternative(i, toMavro(value, alternative, path));
						return choice;
					} catch (RuntimeException e) {
						// the next alternative
					}
				}
			}
			throw new MqlInterpreterException(path + ": no alternative of " + union + " takes " + value);
		}

		private static Object toPrimitive(Object value, Schema s, String path) {
			try {
				String logicalType = s.getProp(AvroSchemaUtils.LOGICAL_TYPE_PROP);
				// A number goes straight to a plain int, long, float or double schema by narrowing
				// or widening; for example, 3.7 written to an int field gives 3. A BigDecimal for
				// a decimal schema is kept and handled below. An int or long with a logical type
				// falls through to the text conversion.
				if (value instanceof Number && !(value instanceof BigDecimal && isDecimal(s))) {
					Number n = (Number) value;
					switch (s.getType()) {
					case INT:
						if (logicalType == null) {
							return n.intValue();
						}
						break;
					case LONG:
						if (logicalType == null) {
							return n.longValue();
						}
						break;
					case FLOAT:
						return n.floatValue();
					case DOUBLE:
						return n.doubleValue();
					default:
						break;
					}
				}
				// Values already in the interpreter's typed forms are returned unchanged: a
				// decimal, a boolean for a boolean schema, dates and times, and bytes.
				if (value instanceof BigDecimal && isDecimal(s) || value instanceof Boolean && s.getType() == Schema.Type.BOOLEAN
						|| value instanceof LocalDate || value instanceof LocalTime || value instanceof ZonedDateTime
						|| value instanceof byte[] || value instanceof ByteBuffer) {
					return value;
				}
				// A container cannot become a primitive; this error is rethrown as it is, not
				// wrapped.
				if (value instanceof Map || value instanceof List || value instanceof MavroContainer) {
					throw new MqlInterpreterException(path + ": a " + s.getType().getName() + " value is expected, not " + value);
				}
				// Any other value is given to MavroUtils.toMavroValue in its text form, which
				// converts it for the schema.
				return MavroUtils.toMavroValue(s, MavroUtils.toText(value));
			} catch (MqlInterpreterException e) {
				throw e;
			} catch (RuntimeException e) {
				// Any other runtime failure is wrapped with the path, the value and the expected
				// type, which lets toChoice move on to its next alternative.
				throw new MqlInterpreterException(path + ": '" + value + "' is not a " + s.getType().getName(), e);
			}
		}

		/**
		 * The same test as MavroSchemaConfig.getPrimitiveType, so reading and writing agree on
		 * which schemas are decimals.
		 */
		private static boolean isDecimal(Schema s) {
			return AvroSchemaUtils.LOGICAL_TYPE_DECIMAL.equals(s.getProp(AvroSchemaUtils.LOGICAL_TYPE_PROP))
					|| "decimal".equals(s.getProp("talend.data.type"));
		}
	}
}
