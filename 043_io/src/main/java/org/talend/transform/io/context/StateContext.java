/*
 * Base for the context classes: holds the schema and the SaxWriterState given as the return state,
 * both fixed at construction and read through getters.
 */
package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

public abstract class StateContext {
	
	private final Schema _schema;
	private final SaxWriterState _returnState;
	
	public StateContext(Schema schema, SaxWriterState state) {
		_schema = schema;
		_returnState = state;
	}

	public Schema getSchema() {
		return _schema;
	}

	public SaxWriterState getReturnState() {
		return _returnState;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("_schema=");
		builder.append(_schema);
		builder.append(", ");
		builder.append("_returnState=");
		builder.append(_returnState);
		// Only the closing bracket is written here, so a subclass supplies its own name and
		// opening bracket before calling this.
		builder.append("]");
		return builder.toString();
	}
	
}
