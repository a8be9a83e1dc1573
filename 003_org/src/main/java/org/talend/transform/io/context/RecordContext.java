/*
 * Tracks which field of one Avro record schema is current and which fields may start next. When
 * the schema has original field names, or the context was created not started, field usage is
 * tracked: lookup by name always returns null, and only fields after the current position are
 * offered, plus the current one if it is an array. Otherwise any field may be looked up by name or
 * started.
 */
package org.talend.transform.io.context;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterState;

public class RecordContext extends StateContext {

  private final boolean _requiresFieldUsageTracking;

  private int _fieldPos;

  private int _altIndex;

  public RecordContext(Schema schema, SaxWriterState state, boolean started) {
    super(schema, state, started);
    _requiresFieldUsageTracking = AvroSchemaUtils.hasOriginalFieldNames(schema) || !started;
    // A position of -1 means no field is chosen yet, so getCurrentField returns null and
    // getUnusedFields offers every field.
    _fieldPos = -1;
  }

  public void setFieldPos(int fieldPos) {
    _fieldPos = fieldPos;
  }

  public void setAlternativeIndex(int altIndex) {
    _altIndex = altIndex;
  }

  public int getAlternativeIndex() {
    return _altIndex;
  }

  public Field getCurrentField() {
    if (_fieldPos < 0) {
      return null;
    }
    return getSchema().getFields().get(_fieldPos);
  }

  public Field getField(String saxName) {
    if (_requiresFieldUsageTracking) {
      return null;
    }
    return getSchema().getField(saxName);
  }

  public List<Field> getStartableFields() {
    if (_requiresFieldUsageTracking) {
      return getUnusedFields();
    }
    return getSchema().getFields();
  }

  private List<Field> getUnusedFields() {
    List<Field> fields = new ArrayList<Field>();
    int i = 0;
    for (Field field : getSchema().getFields()) {
      // Example: with fields a, b (array) and c, and position 1, the result is b and c; b stays
      // because an array field may repeat.
      if (i == _fieldPos && AvroSchemaUtils.isArrayOrOptionalArray(field.schema())) {
        fields.add(field); // the field is already used, but it is array
      }
      if (i > _fieldPos) {
        fields.add(field); // the field is not yet used
      }
      i++;
    }
    return fields;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("RecordContext [");
    builder.append(super.toString());
    builder.append(", ");
    builder.append("_hasOriginalFieldNames=");
    builder.append(_requiresFieldUsageTracking);
    builder.append(", ");
    builder.append("_fieldPos=");
    builder.append(_fieldPos);
    builder.append("]");
    return builder.toString();
  }
}
