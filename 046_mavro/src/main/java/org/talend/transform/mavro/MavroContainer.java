package org.talend.transform.mavro;

import org.apache.avro.Schema;

/**
 * A container of values of a map's data ("mavro": records, arrays, maps and choices that know
 * their Avro schema), with tags the writers mark it with.
 */
public interface MavroContainer {

	Schema getSchema();

	/** True when the container holds no value. */
	boolean isEmpty();

	/** The tags of the container, one bit each (see MavroTags). */
	int getTags();

	void setTags(int tags);
}
