/*
 * Writes EDI text from a stream of Avro structure events. Each record or primitive start and end
 * goes to the dialect's state writers as startState or endState with the parent field, which is
 * null at the root. Primitive text goes to writeValue, and the state writers emit output through a
 * result handler that owns the Writer or OutputStream. startWriter binds the state writers to that
 * handler, and endWriter finishes them before closing it. Failures are rethrown as
 * SaxWriterException with a localized message.
 */
package org.talend.transform.io.edi;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.edi.states.EdiStateWriters;

public class EdiSaxWriter extends AbstractSaxWriter {

    /**
     * Built once per writer by EdiStateWritersFactory for the configuration's dialect; it holds
     * the writing state between events.
     */
    private final EdiStateWriters _statesWriter;
    private final EdiConfiguration _configuration;
    /**
     * Owns the output sink, which the public constructors attach and endWriter closes.
     */
    private final EdiResultHandler _resultHandler;

    /**
     * Shared setup: the handler and the state writers are built from the same configuration before
     * the public constructor attaches the sink.
     */
    private EdiSaxWriter(Schema schema, EdiConfiguration configuration) {
        super(schema);
        _configuration = configuration;
        _resultHandler = new EdiResultHandler(_configuration);
        _statesWriter = EdiStateWritersFactory.create(_configuration);
    }

    public EdiSaxWriter(Schema schema, EdiConfiguration configuration, Writer writer) {
        this(schema, configuration);
        _resultHandler.setWriter(writer);
    }

    /**
     * Forwards the flag to the result handler, which owns the output sink.
     */
    public void addNewLineForSegment(boolean isCreateNewLineForSegment) {
        _resultHandler.addNewLineForSegment(isCreateNewLineForSegment);
    }

    public EdiSaxWriter(Schema schema, EdiConfiguration configuration, OutputStream os) {
        this(schema, configuration);
        _resultHandler.setOutputStream(os);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#startWriter()
     */
    @Override
    public void startWriter() {
        // The result handler passed here is the same one that endWriter closes.
        _statesWriter.initialize(_resultHandler);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#startRecord(org.apache.avro .Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startRecord(Schema avroSubSchema, ParentInfo parentInfo) {
        try {
            // A null parentInfo, as for the root record, gives a null field to the state writers.
            _statesWriter.startState(avroSubSchema, parentInfo == null ? null : parentInfo.getField());
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.startRec_err"), this, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#endRecord(org.apache.avro.S chema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endRecord(Schema avroSubSchema, ParentInfo parentInfo) {
        try {
            _statesWriter.endState(avroSubSchema, parentInfo == null ? null : parentInfo.getField());
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.endRec_err"), this, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#startMap(org.apache.avro.Sc hema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startMap(Schema avroSubSchema, ParentInfo parentInfo) {
        // TODO implement me ?
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#endMap(org.apache.avro.Sche ma,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endMap(Schema avroSubSchema, ParentInfo parentInfo) {
        // TODO implement me ?
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#startPrimitive(org.apache.a vro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startPrimitive(Schema avroSubSchema, ParentInfo parentInfo) {
        try {
            // Primitives open a state just as records do; their value arrives separately through
            // writePrimitive.
            _statesWriter.startState(avroSubSchema, parentInfo == null ? null : parentInfo.getField());
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.startPrimitive_err"), this, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#endPrimitive(org.apache.avr o.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endPrimitive(Schema avroSubSchema, ParentInfo parentInfo) {
        try {
            _statesWriter.endState(avroSubSchema, parentInfo==null?null:parentInfo.getField());
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.endPrimitive_err"), this, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#writePrimitive(org.apache.a vro.Schema, char[],
     * int, int, org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void writePrimitive(Schema avroSubSchema, char[] data, int off, int size, ParentInfo parentInfo) {
        try {
            // Only the slice from off, of length size, is copied into a String: for example, data
            // "ABCDE" with off 1 and size 3 passes "BCD".
            _statesWriter.writeValue(new String(data, off, size));
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.writePrimitive_err"), this, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#startDimension(org.apache.a vro.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void startDimension(Schema avroSubSchema, ParentInfo parentInfo) {
        // TODO implement me ?
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#endDimension(org.apache.avr o.Schema,
     * org.talend.transform.io.SaxWriterEventInfo.ParentInfo)
     */
    @Override
    public void endDimension(Schema avroSubSchema, ParentInfo parentInfo) {
        // TODO implement me ?
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#endWriter()
     */
    @Override
    public void endWriter() {
        try {
            // terminate runs while the handler is still open, so anything the state writers emit
            // while finishing reaches the sink before close.
            _statesWriter.terminate();
            _resultHandler.close();
        } catch (Exception e) {
            throw new SaxWriterException(Messages.getMessage("EdiSaxWriter.endWriter_err"), this, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.talend.transform.io.AbstractSaxWriter#acceptsOutOfOrderFields()
     */
    @Override
    public boolean acceptsOutOfOrderFields() {
        // Fields must arrive in schema order, because this writer passes events straight to the
        // state writers without buffering or reordering them.
        return false;
    }

}
