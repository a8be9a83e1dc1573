/*
 * Parses character input into CSV records by feeding it one character at a time through the
 * LineParser state machine. The parser builds values, and each finished line goes to emitLine,
 * which emits a record element. Each value becomes a field element matched by position to the
 * columns of the row record. The constructor finds that row record and fails if the schema has
 * none. Its configuration supplies the parser's delimiter, quote, escape and comment characters,
 * and its trim, empty-line and header rules.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxCharacterReader;
import org.xml.sax.SAXException;

/**
 * Reads CSV lines as records: each line gives a record element, and its values, by their place, the
 * elements of the fields of the row record of the schema (empty values give no element). The
 * settings give the delimiter, the quote (a doubled quote is a quote), the escape and comment
 * characters, whether the header line is skipped, empty lines ignored and values trimmed.
 */
public class CsvSaxReader extends AbstractSaxCharacterReader {

    private final CsvConfiguration _config;
    private final List<Field> _columns;

    public CsvSaxReader(CsvConfiguration config, Schema schema) {
        _config = config;
        // The columns come from the same row record search that the CSV writer and the header use,
        // so reading and writing agree on column order.
        Schema row = CsvHeaderFields.findRowRecord(schema);
        if (row == null) {
            throw new IllegalArgumentException(Messages.getMessage("CsvSaxReader.NoRowRecord", schema.getFullName()));
        }
        _columns = row.getFields();
        setEncoding(config.getEncoding());
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        CsvBufferedReader in = new CsvBufferedReader(getReader(source, getEncoding()));
        startDocument();
        startParentElements();
        try {
            LineParser parser = new LineParser();
            char[] chunk = new char[CsvBufferedReader.DEFAULT_BUFFER_SIZE];
            int read;
            // The loop runs until read returns a negative count. After each read, the characters
            // the reader holds go to the parser one at a time.
            do {
                read = in.read(chunk, 0, chunk.length);
                while (in.hasNextChar()) {
                    parser.next(in.readNextChar());
                }
            } while (read >= 0);
            // end flushes a last line that has no line break after it.
            parser.end();
        } finally {
            in.close();
        }
        endParentElements();
        endDocument();
    }

    private void emitLine(List<String> values) throws SAXException {
        String recordName = getRecordElementName();
        startElement(recordName);
        // Values beyond the last column are dropped, and missing trailing values give no element.
        for (int i = 0; i < values.size() && i < _columns.size(); i++) {
            String value = values.get(i);
            if (!value.isEmpty()) {
                String name = AvroSchemaUtils.getOriginalName(_columns.get(i));
                startElement(name);
                characters(name, value);
                endElement(name);
            }
        }
        endElement(recordName);
    }

    /**
     * Splits the characters into lines and values.
     */
    private class LineParser {
        private final String _delimiter = _config.getDelimiter();
        /**
         * An empty quote setting becomes the char 0.
         */
        private final char _quote = _config.getQuoteCharacter().isEmpty() ? 0 : _config.getQuoteCharacter().charAt(0);
        private final String _escape = _config.getEscapeCharacter();
        private final String _comment = _config.getCommentStartCharacter();
        private final List<String> _values = new ArrayList<>();
        private final StringBuilder _value = new StringBuilder();
        private boolean _quoted;
        private boolean _inQuotes;
        private boolean _quoteSeen;
        private boolean _escaped;
        private boolean _skipLf;
        private boolean _inComment;
        private int _lineNumber;

        void next(char c) throws SAXException {
            // After a \r, a following \n is swallowed, so \r\n ends only one line.
            if (_skipLf) {
                _skipLf = false;
                if (c == '\n') {
                    return;
                }
            }
            if (_escaped) {
                _escaped = false;
                _value.append(c);
                return;
            }
            // While quoted, a quote is held back until the next character arrives. A second quote
            // adds one literal quote; anything else closes the quotes and is then handled as an
            // unquoted character. For example, "a""b" gives a"b.
            if (_quoteSeen) {
                _quoteSeen = false;
                if (c == _quote) {
                    _value.append(c);
                    return;
                }
                _inQuotes = false;
            }
            if (_inComment) {
                if (c == '\n' || c == '\r') {
                    _inComment = false;
                    _skipLf = c == '\r';
                }
                return;
            }
            // The escape is tested before the quote state, so it also works inside quotes.
            if (_escape != null && c == _escape.charAt(0)) {
                _escaped = true;
                return;
            }
            if (_inQuotes) {
                if (c == _quote) {
                    _quoteSeen = true;
                } else {
                    _value.append(c);
                }
                return;
            }
            if (c == '\n' || c == '\r') {
                _skipLf = c == '\r';
                endLine();
                return;
            }
            // A quote opens a quoted value only when the value so far is blank, and any leading
            // spaces are dropped. A quote later in a value is kept as text.
            if (c == _quote && _value.toString().trim().isEmpty()) {
                _value.setLength(0);
                _inQuotes = true;
                _quoted = true;
                return;
            }
            // A comment starts only at the very start of a line. It lasts to the line break and
            // never reaches endLine, so it does not count as a line.
            if (_comment != null && _values.isEmpty() && _value.length() == 0 && c == _comment.charAt(0)) {
                _inComment = true;
                return;
            }
            _value.append(c);
            // The delimiter, which may be several characters, is found as a suffix of the value
            // being built. For example, with delimiter ";;" the input a;; gives a value ending in
            // ";;", which is cut off to give the value a.
            if (_value.length() >= _delimiter.length() && _value.lastIndexOf(_delimiter) == _value.length() - _delimiter.length()) {
                _value.setLength(_value.length() - _delimiter.length());
                endValue();
            }
        }

        private void endValue() {
            String value = _value.toString();
            // Trim applies to every value, while ignoring surrounding spaces spares quoted values.
            if (_config.isTrim() || (!_quoted && _config.isIgnoreSurroundingSpaces())) {
                value = value.trim();
            }
            _values.add(value);
            _value.setLength(0);
            _quoted = false;
        }

        private void endLine() throws SAXException {
            // A line holding only "" counts as not empty, because _quoted is set.
            boolean empty = _values.isEmpty() && _value.length() == 0 && !_quoted;
            endValue();
            _lineNumber++;
            // Empty lines still count in _lineNumber, so a blank first line is the header that
            // gets skipped.
            if (!(empty && _config.isIgnoreEmptyLines()) && !(_lineNumber == 1 && _config.isSkipHeaderReading())) {
                emitLine(_values);
            }
            _values.clear();
        }

        void end() throws SAXException {
            // End of input while in a comment, or after a line break, gives no extra line.
            if (!_values.isEmpty() || _value.length() > 0 || _quoted) {
                endLine();
            }
        }
    }
}
