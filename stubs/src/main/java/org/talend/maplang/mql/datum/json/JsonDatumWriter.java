// Stand-in for the DSQL language library (not served): writes the result of the interpreter as JSON text (maps as objects,
// lists as arrays, bytes in base64, dates and times in ISO form).
package org.talend.maplang.mql.datum.json;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.talend.maplang.mql.datum.MqlWriter;

public class JsonDatumWriter implements MqlWriter {

	@Override
	public Object write(String name, Object value) {
		return toJson(value);
	}

	public static String toJson(Object value) {
		StringBuilder buf = new StringBuilder();
		write(value, buf);
		return buf.toString();
	}

	private static void write(Object value, StringBuilder buf) {
		if (value == null) {
			buf.append("null");
		} else if (value instanceof Map) {
			buf.append('{');
			Iterator<? extends Map.Entry<?, ?>> entries = ((Map<?, ?>) value).entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<?, ?> entry = entries.next();
				string(String.valueOf(entry.getKey()), buf);
				buf.append(':');
				write(entry.getValue(), buf);
				buf.append(entries.hasNext() ? "," : "");
			}
			buf.append('}');
		} else if (value instanceof Collection) {
			buf.append('[');
			Iterator<?> items = ((Collection<?>) value).iterator();
			while (items.hasNext()) {
				write(items.next(), buf);
				buf.append(items.hasNext() ? "," : "");
			}
			buf.append(']');
		} else if (value instanceof BigDecimal) {
			buf.append(((BigDecimal) value).toPlainString());
		} else if (value instanceof Number || value instanceof Boolean) {
			buf.append(value);
		} else if (value instanceof byte[]) {
			string(Base64.getEncoder().encodeToString((byte[]) value), buf);
		} else {
			string(value.toString(), buf);
		}
	}

	private static void string(String s, StringBuilder buf) {
		buf.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				buf.append("\\\"");
				break;
			case '\\':
				buf.append("\\\\");
				break;
			case '\n':
				buf.append("\\n");
				break;
			case '\r':
				buf.append("\\r");
				break;
			case '\t':
				buf.append("\\t");
				break;
			default:
				if (c < 0x20) {
					buf.append(String.format("\\u%04x", (int) c));
				} else {
					buf.append(c);
				}
			}
		}
		buf.append('"');
	}
}
