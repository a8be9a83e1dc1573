package org.talend.transform.mavro;

import java.util.LinkedHashMap;

import org.apache.avro.Schema;

/**
 * A map of a map schema: the values by key, in the order they were put.
 */
public class MavroMap extends LinkedHashMap<CharSequence, Object> implements MavroContainer {

	private static final long serialVersionUID = 1L;

	private final transient Schema _schema;
	private int _tags;

	public MavroMap(Schema schema) {
		_schema = schema;
	}

	@Override
	public Schema getSchema() {
		return _schema;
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
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
