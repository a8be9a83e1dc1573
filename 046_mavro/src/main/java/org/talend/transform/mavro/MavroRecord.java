package org.talend.transform.mavro;

import java.util.Arrays;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;

/**
 * A record of a record schema: one value by field position; a field may have no value (which is
 * not the same as a null value).
 */
public class MavroRecord implements MavroContainer {

	private final Schema _schema;
	private final Object[] _values;
	private final boolean[] _set;
	private int _tags;

	public MavroRecord(Schema schema) {
		_schema = schema;
		_values = new Object[schema.getFields().size()];
		_set = new boolean[_values.length];
	}

	@Override
	public Schema getSchema() {
		return _schema;
	}

	/** The number of fields of the record schema. */
	public int size() {
		return _values.length;
	}

	public void put(int pos, Object value) {
		_values[pos] = value;
		_set[pos] = true;
	}

	/** Sets the value of the field of that name; an unknown name is an error. */
	public void put(String fieldName, Object value) {
		Field field = _schema.getField(fieldName);
		if (field == null) {
			throw new IllegalArgumentException("No field " + fieldName + " in " + _schema.getFullName());
		}
		put(field.pos(), value);
	}

	public Object get(int pos) {
		return _values[pos];
	}

	/** The value of the field of that name, null when it has none or there is no such field. */
	public Object get(String fieldName) {
		Field field = _schema.getField(fieldName);
		return field == null ? null : _values[field.pos()];
	}

	public boolean hasValue(int pos) {
		return _set[pos];
	}

	/** Takes the value of the field off: it has no value any more. */
	public Object remove(int pos) {
		Object value = _values[pos];
		_values[pos] = null;
		_set[pos] = false;
		return value;
	}

	public Schema getFieldSchema(int pos) {
		return _schema.getFields().get(pos).schema();
	}

	@Override
	public boolean isEmpty() {
		for (boolean set : _set) {
			if (set) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getTags() {
		return _tags;
	}

	@Override
	public void setTags(int tags) {
		_tags = tags;
	}

	@Override
	public String toString() {
		return _schema.getName() + Arrays.toString(_values);
	}
}
