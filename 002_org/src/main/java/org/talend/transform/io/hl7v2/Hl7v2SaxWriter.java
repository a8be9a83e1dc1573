/*
 * Receives schema-driven write events from the AbstractSaxWriter base and passes record and
 * primitive events, with their values, to an Hl7v2StateWriters instance. That instance writes
 * through a shared Hl7v2ResultHandler, which is bound to either an OutputStream or a Writer when
 * the object is built. startWriter must run before any record or primitive event, because it
 * initializes the state writers with the configuration and the result handler. Map, attribute and
 * dimension events produce no output, and endWriter only logs the elapsed time when debug logging
 * is on.
 */
package org.talend.transform.io.hl7v2;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.hl7v2.states.Hl7v2ResultHandler;
import org.talend.transform.io.hl7v2.states.Hl7v2StateWriters;

public class Hl7v2SaxWriter extends AbstractSaxWriter {

    private static final Logger         _log            = LoggerFactory.getLogger(Hl7v2SaxWriter.class);
    /**
     * Wall-clock time set in startWriter; endWriter subtracts it from the current time to report
     * the duration in the debug log.
     */
    private long                        _startTime;
    private Hl7v2RepConfiguration       _configuration;
    private Hl7v2StateWriters           _stateWriters;
    private Hl7v2ResultHandler          _resultHandler;

    /**
     * Shared by both public constructors: it creates the state writers and the result handler but
     * sets no output target, so each public constructor attaches one right after.
     */
    private Hl7v2SaxWriter(Schema avroSchema, Hl7v2RepConfiguration configuration) {
        super(avroSchema);
        _configuration = configuration;
        _stateWriters = new Hl7v2StateWriters();
        _resultHandler = new Hl7v2ResultHandler(configuration);
    }

    public Hl7v2SaxWriter(Schema avroSchema, Hl7v2RepConfiguration configuration, OutputStream outputStream) {
        this(avroSchema, configuration);
        // The stream target makes the result handler encode each string with the configuration's
        // encoding.
        _resultHandler.setOutputStream(outputStream);
    }

    public Hl7v2SaxWriter(Schema avroSchema, Hl7v2RepConfiguration configuration, Writer writer) {
        this(avroSchema, configuration);
        // A Writer target takes precedence in the result handler, which appends strings to it
        // directly.
        _resultHandler.setWriter(writer);
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started").toString());
        }
        _startTime = System.currentTimeMillis();
        // Hands the configuration and result handler to the state writers; the later startState,
        // endState and writeValue calls depend on this setup.
        _stateWriters.initialize(_configuration, _resultHandler);
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // A null parent info, as for the root record, is passed on as a null field rather than
        // rejected.
        _stateWriters.startState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _stateWriters.endState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    /**
     * Map events are ignored; only records and primitives drive the state writers.
     */
    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _stateWriters.startState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _stateWriters.endState(schema, parentInfo == null ? null : parentInfo.getField());
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len,
            SaxWriterEventInfo.ParentInfo parentInfo) {
        // Builds the value from the slice starting at start with len characters, e.g. chars
        // "ABCDEF", start 2, len 3 gives "CDE".
        _stateWriters.writeValue(new String(chars, start, len));
    }

    /**
     * Attributes are discarded and never reach the output.
     */
    @Override
    public void writeAttribute(Schema attrSchema, String value, Schema.Field attrField) {
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endWriter() {
        // Only computes the duration for logging; the output target is neither flushed nor closed
        // here.
        long endTime = System.currentTimeMillis();

        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration ")
                    .append(endTime - _startTime).append("ms").toString());
        }
    }
}
