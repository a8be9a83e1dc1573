/*
 * Callback with one method per node kind, each returning T.
 */
package org.talend.transform.avro.flattener.model;

public interface REMVisitor<T> {
	T visitRecord(REMNode node);

	T visitArray(REMNode node);

	T visitMap(REMNode node);

	T visitUnion(REMNode node);
}
