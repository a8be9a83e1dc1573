package org.talend.transform.io.json;

import java.util.Stack;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;

/**
 * The JSON records that the JSON writer has open, innermost on top. When the writer is given, the
 * root record, once popped, is written out as a document.
 */
public class JsonRecordStack extends Stack<JsonRecord> {

    private static final long serialVersionUID = 1L;

    private final transient AbstractJsonSaxWriter _writer;

    /** The record popped last. */
    transient JsonRecord _lastJsonRecord;

    public JsonRecordStack(AbstractJsonSaxWriter writer) {
        _writer = writer;
    }

    @Override
    public synchronized JsonRecord pop() {
        JsonRecord record = super.pop();
        _lastJsonRecord = record;
        if (isEmpty() && _writer != null) {
            _writer.writeRootNode(record.json());
        }
        return record;
    }

    /**
     * @return the innermost record, or null when none is open
     */
    @Override
    public synchronized JsonRecord peek() {
        return isEmpty() ? null : super.peek();
    }

    /**
     * @return the innermost open record that holds the element: the record that has its field (or
     *         the array already open for that field), the map that has its key, the array of its
     *         dimension; the innermost record when none of
     *         them does, and null for the root element
     */
    public JsonRecord findParent(Schema schema, ParentInfo parentInfo) {
        if (parentInfo == null) {
            return null;
        }
        for (int i = size() - 1; i >= 0; i--) {
            JsonRecord record = get(i);
            if (parentInfo._field != null) {
                if (record.isParentRecord(parentInfo._field) || record.isArrayFromField(parentInfo._field)
                        || record.isArrayOfRecordWithField(parentInfo._field)) {
                    return record;
                }
            } else if (parentInfo._key != null) {
                if (record.isMap() || record.isArrayOfMap()) {
                    return record;
                }
            } else if (parentInfo instanceof ParentDimensionInfo) {
                if (record.isParentArrayDimension(schema)) {
                    return record;
                }
            }
        }
        return peek();
    }
}
