/*
 * Holds the items of an Avro array schema in list order, carrying its schema and a set of tag bits
 * as a MavroContainer.
 */
package org.talend.transform.mavro;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.avro.Schema;

/**
 * An array of an array schema: the items in their order.
 */
public class MavroArray<T> extends ArrayList<T> implements MavroContainer {

	private static final long serialVersionUID = 1L;

	private final transient Schema _schema;
	private int _tags;

	public MavroArray(Schema schema) {
		_schema = schema;
	}

	public MavroArray(Schema schema, Collection<? extends T> items) {
		super(items);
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

	/**
	 * Uses identity, so two arrays with equal items stay distinct keys in hash maps and sets;
	 * hashCode below matches it.
	 */
	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
