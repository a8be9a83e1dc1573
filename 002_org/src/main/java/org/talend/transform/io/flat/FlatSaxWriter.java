/*
 * Writes flat text from the callbacks AbstractSaxWriter fires: startWriter, nested startRecord and
 * endRecord, startPrimitive, writePrimitive and endPrimitive for each value, then endWriter. A
 * stack of frames tracks each open record's path and next field, so fields skipped between two
 * written ones are filled in before the next one. In direct mode text is written at once. In
 * delimited mode values are buffered per leaf path and written as one line when the outermost
 * record ends. writePrimitive needs a preceding startPrimitive, which creates the buffer.
 */
package org.talend.transform.io.flat;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaFlatUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.runtime.common.CommonTypes;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Writes records as flat text, as the properties of the types of the schema describe it: each
 * element with its initiator and terminator, a value padded to its maximum length when positional
 * (or when its minimum and maximum lengths are equal and it has no terminator: text on the left,
 * numbers on the right), a terminator in a value preceded by the release character. The fields left
 * out between two written ones keep their place (their padding or terminator), and so do the last
 * ones of a positional record. A record without terminator ends its line. Written as delimited,
 * each record is one line of its values in the order of the schema (repeats side by side), after a
 * line of their names or paths when asked.
 */
public class FlatSaxWriter extends AbstractSaxWriter {

    /**
     * A record being written: its schema, its path from the root (empty for the root), and the
     * index of its first field not yet written.
     */
    private static class Frame {
        private final Schema _record;
        private final String _path;
        private int _nextField;

        private Frame(Schema record, String path) {
            _record = record;
            _path = path;
        }
    }

    private final FlatConfiguration _config;
    private final Writer _writer;
    private final Deque<Frame> _frames = new ArrayDeque<>();
    /**
     * One list of values per leaf path for the current record. Insertion order follows the schema
     * and sets the column order.
     */
    private final Map<String, List<String>> _delimitedValues = new LinkedHashMap<>();
    /**
     * Leaf schemas, used to find the maximum length when padding delimited values.
     */
    private final Map<String, Schema> _leaves = new LinkedHashMap<>();
    /**
     * Text of the current primitive, null between primitives.
     */
    private StringBuilder _value;

    public FlatSaxWriter(Schema schema, FlatConfiguration config, Writer writer) {
        super(schema);
        _config = config;
        _writer = writer;
    }

    @Override
    public RepConfiguration getRepConfiguration() {
        return _config;
    }

    @Override
    public void startWriter() {
        if (_config.isOutputAsDelimited()) {
            // Leaves are collected once, so the header and every line share the same columns.
            collectLeaves(AvroSchemaUtils.getInnerSchema(getRootSchema()), "");
            if (_config.isOutputDelimitedHeader()) {
                List<String> names = new ArrayList<>();
                for (String path : _delimitedValues.keySet()) {
                    // Either the full path or its last segment, e.g. /customer/name or name.
                    names.add(_config.isOutputDelimitedHeaderUsePathNames() ? path : path.substring(path.lastIndexOf('/') + 1));
                }
                write(String.join(_config.getOutputDelimiter(), names) + _config.getNewLine());
            }
        }
    }

    private void collectLeaves(Schema record, String path) {
        for (Field field : record.getFields()) {
            Schema inner = AvroSchemaUtils.getInnerSchema(field.schema());
            String fieldPath = path + "/" + AvroSchemaUtils.getOriginalName(field);
            if (inner.getType() == Schema.Type.RECORD) {
                collectLeaves(inner, fieldPath);
            } else {
                _delimitedValues.put(fieldPath, new ArrayList<>());
                _leaves.put(fieldPath, inner);
            }
        }
    }

    @Override
    public void startRecord(Schema record, ParentInfo parentInfo) {
        String path = "";
        // A nested record's path is its parent's path plus its field name. Fields of the parent
        // that were skipped before it are filled in first.
        if (parentInfo != null && parentInfo.getField() != null && !_frames.isEmpty()) {
            path = _frames.peek()._path + "/" + AvroSchemaUtils.getOriginalName(parentInfo.getField());
            if (!_config.isOutputAsDelimited()) {
                writeLeftOut(_frames.peek(), parentInfo.getField().pos());
            }
        }
        if (!_config.isOutputAsDelimited()) {
            // write ignores a null initiator.
            write(AvroSchemaFlatUtils.getInitiator(record));
        }
        _frames.push(new Frame(record, path));
    }

    @Override
    public void endRecord(Schema record, ParentInfo parentInfo) {
        Frame frame = _frames.pop();
        // Positional records fill every field left out at the end, up to the record's field count.
        if (_config.isPositional() && !_config.isOutputAsDelimited()) {
            writeLeftOut(frame, record.getFields().size());
        }
        String terminator = _config.isOutputAsDelimited() ? null : AvroSchemaFlatUtils.getTerminator(record);
        write(terminator);
        if (!_frames.isEmpty() && parentInfo != null && parentInfo.getField() != null) {
            // The parent moves past the field this record filled.
            _frames.peek()._nextField = parentInfo.getField().pos() + 1;
        }
        // When the outermost record ends, delimited output writes its line. Direct output ends the
        // line only if the record has no terminator.
        if (_frames.isEmpty()) {
            if (_config.isOutputAsDelimited()) {
                writeDelimitedLine();
            } else if (terminator == null) {
                write(_config.getNewLine());
            }
        }
    }

    @Override
    public void startPrimitive(Schema primitive, ParentInfo parentInfo) {
        _value = new StringBuilder();
    }

    @Override
    public void writePrimitive(Schema primitive, char[] chars, int offset, int len, ParentInfo parentInfo) {
        // Characters may arrive in several pieces, which are joined here.
        _value.append(chars, offset, len);
    }

    @Override
    public void endPrimitive(Schema primitive, ParentInfo parentInfo) {
        Frame frame = _frames.peek();
        // A value that is not a field of an open record is not written.
        if (frame == null || parentInfo == null || parentInfo.getField() == null) {
            return;
        }
        Field field = parentInfo.getField();
        if (_config.isOutputAsDelimited()) {
            // Repeats add to the same list. computeIfAbsent also accepts a path that collectLeaves
            // did not list, which then becomes a new column.
            _delimitedValues.computeIfAbsent(frame._path + "/" + AvroSchemaUtils.getOriginalName(field), p -> new ArrayList<>())
                    .add(_value.toString());
        } else {
            // Skipped fields are filled in before this value, which is written with its initiator.
            writeLeftOut(frame, field.pos());
            writeValue(primitive, _value.toString(), true);
        }
        frame._nextField = field.pos() + 1;
        _value = null;
    }

    @Override
    public void endWriter() {
        try {
            // The writer is only flushed; it is not closed here.
            _writer.flush();
        } catch (IOException e) {
            throw new SaxWriterException("endDocument", this, e);
        }
    }

    private void writeDelimitedLine() {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : _delimitedValues.entrySet()) {
            // A leaf without values still takes one empty column, so the others keep their place.
            // Leaves /a holding x and y and /b holding nothing give "x,y," with a comma delimiter.
            if (entry.getValue().isEmpty()) {
                entry.getValue().add("");
            }
            for (String value : entry.getValue()) {
                values.add(_config.isPadOutputAsDelimited() ? pad(value, AvroSchemaUtils.getMaxLength(_leaves.get(entry.getKey())), false)
                        : value);
            }
            // The lists are emptied for the next record.
            entry.getValue().clear();
        }
        write(String.join(_config.getOutputDelimiter(), values) + _config.getNewLine());
    }

    /**
     * The fields of the record before the given one that were left out: their padding or
     * terminator (not those starting with an initiator, nor the groups).
     */
    private void writeLeftOut(Frame frame, int upTo) {
        // Fills fields from the next unwritten one up to upTo, bounded by the field count. Only
        // primitives without an initiator are written, as an empty value with padding and
        // terminator. With next field 1 and upTo 3, fields 1 and 2 are written empty.
        for (int i = frame._nextField; i < upTo && i < frame._record.getFields().size(); i++) {
            Schema fieldSchema = frame._record.getFields().get(i).schema();
            Schema inner = AvroSchemaUtils.getInnerSchema(fieldSchema);
            if (AvroSchemaUtils.isPrimitiveType(inner) && AvroSchemaFlatUtils.getInitiator(inner) == null) {
                writeValue(inner, "", false);
            }
        }
        // max keeps the next field from moving back when upTo is lower.
        frame._nextField = Math.max(frame._nextField, upTo);
    }

    private void writeValue(Schema schema, String value, boolean withInitiator) {
        Schema s = AvroSchemaUtils.getInnerSchema(schema);
        String terminator = AvroSchemaFlatUtils.getTerminator(s);
        String release = AvroSchemaFlatUtils.getRelease(s);
        String text = value;
        // Releases are doubled first, so those added in front of stops stay single. With release \
        // and terminator ",", the value a,b\c becomes a\,b\\c.
        if (release != null) {
            text = text.replace(release, release + release);
            for (String stop : stops(terminator)) {
                text = text.replace(stop, release + stop);
            }
        }
        int max = AvroSchemaUtils.getMaxLength(s);
        String min = s.getProp(SchemaExternalConstants.MIN_LENGTH);
        // Padding follows the same rule the reader uses to read fixed lengths. Numbers are aligned
        // right, other values left.
        if (max > 0 && (_config.isPositional() || (terminator == null && String.valueOf(max).equals(min)))) {
            text = pad(text, max, CommonTypes.isCategory(CommonTypes.CAT_NUMBER, CommonTypes.toDataType(s)));
        }
        if (withInitiator) {
            write(AvroSchemaFlatUtils.getInitiator(s));
        }
        write(text);
        write(terminator);
    }

    /**
     * The value's terminator, then each open record's terminator, without duplicates.
     */
    private List<String> stops(String terminator) {
        List<String> stops = new ArrayList<>();
        if (terminator != null) {
            stops.add(terminator);
        }
        for (Frame frame : _frames) {
            String t = AvroSchemaFlatUtils.getTerminator(frame._record);
            if (t != null && !stops.contains(t)) {
                stops.add(t);
            }
        }
        return stops;
    }

    private static String pad(String text, int length, boolean right) {
        // Longer text is cut to the length; a length of zero or less leaves it unchanged. Length 5
        // turns abc into "abc  " on the left or "  abc" on the right.
        if (length <= 0 || text.length() >= length) {
            return length > 0 ? text.substring(0, length) : text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append(' ');
        }
        return right ? sb + text : text + sb;
    }

    private void write(String s) {
        // Null or empty text writes nothing, which lets callers pass an absent initiator or
        // terminator directly.
        if (s == null || s.isEmpty()) {
            return;
        }
        try {
            _writer.write(s);
        } catch (IOException e) {
            throw new SaxWriterException("endElement", this, e);
        }
    }
}
