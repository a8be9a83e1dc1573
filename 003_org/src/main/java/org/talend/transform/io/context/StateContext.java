/*
 * Holds the schema a writer state works on, the state to return to when it ends, and whether it
 * began as started. All three are fixed at construction.
 */
package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

public abstract class StateContext {

  private final Schema _schema;

  private final SaxWriterState _returnState;

  private final boolean _started;

  public static final boolean STARTED = true;

  public static final boolean NOT_STARTED = false;

  /**
   * Contexts built with this constructor count as started.
   */
  public StateContext(Schema schema, SaxWriterState state) {
    this(schema, state, true);
  }

  public StateContext(Schema schema, SaxWriterState state, boolean started) {
    _schema = schema;
    _returnState = state;
    _started = started;
  }

  public Schema getSchema() {
    return _schema;
  }

  public SaxWriterState getReturnState() {
    return _returnState;
  }

  public boolean isStarted() {
    return _started;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("_schema=");
    builder.append(_schema);
    builder.append(", ");
    builder.append("_started=");
    builder.append(_started);
    builder.append(", ");
    builder.append("_returnState=");
    builder.append(_returnState);
    // The closing bracket matches the one that RecordContext.toString opens before it appends this
    // text.
    builder.append("]");
    return builder.toString();
  }
}
