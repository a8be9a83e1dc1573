package org.talend.transform.mavro;

import org.apache.avro.Schema;

/**
 * A value of a union schema: the index of its alternative and the value.
 */
public class MavroChoice implements MavroContainer {

	private final Schema _schema;
	private int _alternative = -1;
	private Object _value;
	private int _tags;

	public MavroChoice(Schema schema) {
		_schema = schema;
	}

	@Override
	public Schema getSchema() {
		return _schema;
	}

	public void setAlternative(int alternative, Object value) {
		_alternative = alternative;
		_value = value;
	}

	/** The index of the alternative, -1 when none is set. */
	public int getAlternative() {
		return _alternative;
	}

	public Schema getAlternativeSchema() {
		return _alternative < 0 ? null : _schema.getTypes().get(_alternative);
	}

	public Object getValue() {
		return _value;
	}

	@Override
	public boolean isEmpty() {
		return _alternative < 0;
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
		return "@" + _alternative + ":" + _value;
	}
}
