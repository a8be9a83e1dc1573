/*
 * Pairs a value schema and return state with a key that is set after construction and may be null;
 * toString adds the key only once it is set.
 */
package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

public class EntryContext extends StateContext {
	
	private String _key;

	public EntryContext(Schema valueSchema, SaxWriterState state) {
		super(valueSchema, state);
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		this._key = key;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EntryContext [");
		builder.append(super.toString());
		// A null key is left out of the text entirely, not printed as null.
		if(_key != null){
			builder.append(", ");
			builder.append("_key=");
			builder.append(_key);
		}
		builder.append("]");
		return builder.toString();
	}
	
}
