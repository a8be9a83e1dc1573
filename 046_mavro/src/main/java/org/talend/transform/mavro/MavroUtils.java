package org.talend.transform.mavro;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Base64;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * The values of mavro data and their text. A primitive of a schema is held as: String (strings,
 * enum symbols), Boolean, Integer, Long, Float, Double, BigDecimal (decimal logical type, or a
 * "talend.data.type" decimal), byte[] (bytes, in base64 as text), LocalDate (date), LocalTime
 * (time-millis), ZonedDateTime (timestamp-millis); dates and times in ISO form as text.
 */
public final class MavroUtils {

	private MavroUtils() {
	}

	public static Object toMavroValue(Schema schema, char[] chars, int start, int len) {
		return toMavroValue(schema, new String(chars, start, len));
	}

	public static Object toMavroValue(Schema schema, String text) {
		Schema s = AvroSchemaUtils.getEffectiveSchema(schema);
		String logicalType = s.getProp(AvroSchemaUtils.LOGICAL_TYPE_PROP);
		if (AvroSchemaUtils.LOGICAL_TYPE_DECIMAL.equals(logicalType) || "decimal".equals(s.getProp("talend.data.type"))) {
			return new BigDecimal(text.trim());
		}
		switch (s.getType()) {
		case STRING:
		case ENUM:
			return text;
		case BOOLEAN:
			return Boolean.valueOf(text.trim());
		case INT:
			if (AvroSchemaUtils.LOGICAL_TYPE_DATE.equals(logicalType)) {
				return LocalDate.parse(text.trim());
			}
			if (AvroSchemaUtils.LOGICAL_TYPE_TIME_MILLIS.equals(logicalType)) {
				return LocalTime.parse(text.trim());
			}
			return Integer.valueOf(text.trim());
		case LONG:
			if (AvroSchemaUtils.LOGICAL_TYPE_TIMESTAMP_MILLIS.equals(logicalType)) {
				return toDateTime(text.trim());
			}
			return Long.valueOf(text.trim());
		case FLOAT:
			return Float.valueOf(text.trim());
		case DOUBLE:
			return Double.valueOf(text.trim());
		case BYTES:
		case FIXED:
			return Base64.getDecoder().decode(text.trim());
		case NULL:
			return null;
		default:
			throw new IllegalArgumentException("No primitive value of " + s);
		}
	}

	private static ZonedDateTime toDateTime(String text) {
		TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime::from,
				OffsetDateTime::from, LocalDateTime::from);
		if (parsed instanceof ZonedDateTime) {
			return (ZonedDateTime) parsed;
		}
		return parsed instanceof OffsetDateTime ? ((OffsetDateTime) parsed).toZonedDateTime()
				: ((LocalDateTime) parsed).atZone(ZoneId.systemDefault());
	}

	/**
	 * The text of a primitive value, as toMavroValue reads it back.
	 */
	public static String toText(Object value) {
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		if (value instanceof ByteBuffer) {
			ByteBuffer buffer = ((ByteBuffer) value).duplicate();
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return Base64.getEncoder().encodeToString(bytes);
		}
		if (value instanceof ZonedDateTime) {
			return ((ZonedDateTime) value).toOffsetDateTime().toString();
		}
		return String.valueOf(value);
	}
}
