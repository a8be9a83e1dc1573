/*
 * Tracks the position within a record schema's fields so callers can get the current field and the
 * fields that may still start. Whether the schema has original field names is read once, at
 * construction, and decides how the startable fields are chosen.
 */
package org.talend.transform.io.context;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterState;

public class RecordContext extends StateContext {
	
	private final boolean _hasOriginalFieldNames;
	
	private final boolean _started;
	
	private int _fieldPos;

	public RecordContext(Schema schema, SaxWriterState state, boolean started) {
		super(schema, state);
		_started = started;
		_hasOriginalFieldNames = AvroSchemaUtils.hasOriginalFieldNames(schema);
		// -1 means no field is current yet, so getCurrentField returns null and every field counts
		// as startable.
		_fieldPos = -1;
	}
	
	public void setFieldPos(int pos){
		_fieldPos = pos;
	}
	
	public Field getCurrentField() {
		if(_fieldPos < 0){
			return null;
		}
		return getSchema().getFields().get(_fieldPos);
	}
	
	public List<Field> getStartableFields(){
		if(!_hasOriginalFieldNames){
			return getSchema().getFields();
		}

		// With original field names, only fields after the current position qualify, plus the
		// current field if it is an array or optional array. For example, at position 1 of fields
		// a, b, c this gives c, or b and c if b is an array.
		List<Field> fields = new ArrayList<>();
		int i = 0;
		for (Field field : getSchema().getFields()) {
			if(i == _fieldPos){
				if(AvroSchemaUtils.isArrayOrOptionalArray(field.schema())){
					fields.add(field);
				}
			}
			if(i > _fieldPos){
				fields.add(field);
			}
			i++;
		}
		return fields;
	}

	public boolean isStarted() {
		return _started;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RecordContext [");
		builder.append(super.toString());
		builder.append(", ");
		builder.append("_started=");
		builder.append(_started);
		builder.append(", ");
		builder.append("_hasOriginalFieldNames=");
		builder.append(_hasOriginalFieldNames);
		builder.append(", ");
		builder.append("_fieldPos=");
		builder.append(_fieldPos);
		builder.append("]");
		return builder.toString();
	}

}
