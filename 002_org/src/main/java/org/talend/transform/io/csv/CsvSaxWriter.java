/*
 * Turns writer callbacks into CSV lines. startRecord opens a value array for each row record, and
 * the primitive and attribute callbacks fill it by field position. endRecord then quotes the
 * values, joins them and writes the line. The header is written by startWriter, at most once per
 * writer. endWriter flushes the output but does not close it.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.Writer;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.config.QuoteMode;
import org.talend.transform.runtime.common.CommonTypes;

/**
 * Writes the records of the row record of the schema as CSV lines: the header line first (the
 * names of the columns, or the default header of the settings) unless skipped, then one line per
 * row, its values in the order of the fields (a missing value is empty), quoted as the quote mode
 * says (NON_NUMERIC quotes all but the numbers).
 */
public class CsvSaxWriter extends AbstractSaxWriter {

    private final CsvConfiguration _config;
    private final Writer _writer;
    private final Schema _row;
    /**
     * Not null only between the start and end of a row record; a primitive that arrives outside a
     * row is not stored.
     */
    private String[] _values;
    private StringBuilder _value;
    private boolean _headerWritten;

    public CsvSaxWriter(Schema schema, CsvConfiguration config, Writer writer) {
        super(schema);
        _config = config;
        _writer = writer;
        _row = CsvHeaderFields.findRowRecord(schema);
        if (_row == null) {
            throw new IllegalArgumentException(Messages.getMessage("CsvSaxReader.NoRowRecord", schema.getFullName()));
        }
    }

    @Override
    public RepConfiguration getRepConfiguration() {
        return _config;
    }

    @Override
    public void startWriter() {
        // A reader may hand on several documents (a JSON array): the header line goes before the first only.
        if (_config.isSkipHeaderWriting() || _headerWritten) {
            return;
        }
        _headerWritten = true;
        String header = _config.getDefaultHeader() != null ? _config.getDefaultHeader()
                : CsvHeaderFields.getPrintedHeader(_config, getRootSchema());
        write(header + _config.getNewLine());
    }

    @Override
    public void startRecord(Schema record, ParentInfo parentInfo) {
        // Records other than the row record, such as the document wrapper, open no line.
        if (record.equals(_row)) {
            _values = new String[_row.getFields().size()];
        }
    }

    @Override
    public void endRecord(Schema record, ParentInfo parentInfo) {
        if (!record.equals(_row) || _values == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (Field field : _row.getFields()) {
            // Field positions run from 0, so the delimiter goes before every field except the
            // first.
            if (field.pos() > 0) {
                line.append(_config.getDelimiter());
            }
            String value = _values[field.pos()] == null ? "" : _values[field.pos()];
            line.append(quote(value, CommonTypes.isCategory(CommonTypes.CAT_NUMBER, CommonTypes.toDataType(field.schema()))));
        }
        // Clearing the array ends the row, so a repeated endRecord writes no second line.
        _values = null;
        write(line.append(_config.getNewLine()).toString());
    }

    @Override
    public void startPrimitive(Schema primitive, ParentInfo parentInfo) {
        _value = new StringBuilder();
    }

    @Override
    public void writePrimitive(Schema primitive, char[] chars, int offset, int len, ParentInfo parentInfo) {
        if (_value != null) {
            // The text of one primitive may arrive in several chunks, so they are appended
            // together.
            _value.append(chars, offset, len);
        }
    }

    @Override
    public void endPrimitive(Schema primitive, ParentInfo parentInfo) {
        if (_values != null && parentInfo != null && parentInfo.getField() != null) {
            // The value is stored at the position of its field in the row, whatever order the
            // values arrive in.
            _values[parentInfo.getField().pos()] = _value.toString();
        }
        _value = null;
    }

    @Override
    public void writeAttribute(Schema attrSchema, String value, Field attrField) {
        if (_values != null) {
            _values[attrField.pos()] = value;
        }
    }

    @Override
    public void endWriter() {
        try {
            // Only flushed: the writer stays open for the documents that follow.
            _writer.flush();
        } catch (IOException e) {
            throw new SaxWriterException("endDocument", this, e);
        }
    }

    private String quote(String value, boolean numeric) {
        QuoteMode mode = _config.getQuoteMode();
        String quote = _config.getQuoteCharacter();
        // NON_NUMERIC quotes every value that is not a number and doubles any quotes inside it;
        // for example, a"b becomes "a""b".
        if (mode == QuoteMode.NON_NUMERIC && !numeric) {
            return quote + value.replace(quote, quote + quote) + quote;
        }
        String escape = _config.getEscapeCharacter();
        if (mode == QuoteMode.NEVER && escape != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // indexOf(c) == 0 checks c against the first character of each setting. For
                // example, with delimiter "," and escape "\", the value a,b becomes a\,b.
                if (escape.indexOf(c) == 0 || quote.indexOf(c) == 0 || _config.getDelimiter().indexOf(c) == 0 || c == '\n' || c == '\r') {
                    sb.append(escape);
                }
                sb.append(c);
            }
            return sb.toString();
        }
        // All other cases follow the header rules: ALL always quotes, MINIMAL and NON_NUMERIC
        // numbers quote only when needed, and NEVER without an escape writes the value as it is.
        return CsvHeaderFields.quote(_config, value);
    }

    private void write(String s) {
        try {
            _writer.write(s);
        } catch (IOException e) {
            // A failed write is raised as an unchecked SaxWriterException.
            throw new SaxWriterException("endElement", this, e);
        }
    }
}
