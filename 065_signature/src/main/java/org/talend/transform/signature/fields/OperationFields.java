/*
 * Holds the fields of one signature, kept sorted by their byte position, together with the text
 * encoding they share. One constructor builds the set from a JSON description with an encoding and
 * a fields array. toString writes the set back as JSON in that same shape.
 */
package org.talend.transform.signature.fields;

import java.util.Comparator;
import java.util.TreeSet;

import org.talend.transform.signature.json.JsonArray;
import org.talend.transform.signature.json.JsonMapProcessor;
import org.talend.transform.signature.json.JsonObject;
import org.talend.transform.signature.json.JsonParser;
import org.talend.transform.signature.json.JsonWriter;

public class OperationFields extends TreeSet<OperationField> {
	private static final long serialVersionUID = 1L;
	private String _encoding;
	
	public OperationFields() {
		// The comparator looks only at position, so the set treats two fields at the same offset
		// as equal. TreeSet.add keeps the first of them and silently drops the second.
		super(new Comparator<OperationField>() {
			@Override
			public int compare(OperationField f1, OperationField f2) {
				return Integer.compare(f1.getPosition(), f2.getPosition());
			}
		});
	}
	
	public OperationFields(String jsonDSL) {
		this();
		JsonMapProcessor processor = new JsonMapProcessor();
		JsonParser.parse(jsonDSL, processor);
		Object result = processor.getResult();
		if ((result == null) || (result instanceof JsonArray) ) {
			throw new IllegalArgumentException("The string '" + jsonDSL + "' is not a valid signature DSL json string");						
		}
		JsonObject jso = (JsonObject) result;
		// The encoding is read before the loop because every field built from the array receives
		// it.
		_encoding = jso.getString("encoding");
		JsonArray fields = jso.getArray("fields");
		for(Object object: fields) {
			// Each array element is cast to JsonObject, so a non-object element throws
			// ClassCastException.
			add(OperationFieldFactory.create((JsonObject)object, _encoding));
		}
	}
	
	public String getEncoding() {
		return _encoding;
	}
	
	public void setEncoding(String encoding) {
		_encoding = encoding;
	}
	
	/**
	 * Fields come out in ascending position order, each separated by a comma that is added before
	 * every field except the first.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		JsonWriter.appendNameValue(sb, "encoding", _encoding);
		sb.append(",");
		JsonWriter.appendString(sb, "fields");
		sb.append(":");
		sb.append("[");
		boolean next = false;
		for(OperationField field: this) {
			if (next) {
				sb.append(",");
			}
			else {
				next = true;
			}
			sb.append(field.toString());
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
}
