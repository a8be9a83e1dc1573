/*
 * Streams JSON tokens straight to a Writer and does not check nesting or validity. A single flag,
 * _separatorNeeded, links the calls: each finished value (scalar, string, closing bracket or
 * brace) sets it, and the next value, field name or opening bracket writes a comma first and
 * clears it. A field name writes its colon but leaves the flag clear, so the value after it gets
 * no comma. Example: writeStartArray, writeNumber(1), writeNumber(2), writeEndArray gives [1,2].
 * Likewise, writeStartObject, writeFieldName("a"), writeNumber(1), writeEndObject gives {"a":1}.
 */
package org.talend.transform.io.json.output;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * Minimalist Json writer.<br>
 * <br>
 * Subclasses in this package can override the separator methods to customize the Json output.
 */
public class JsonWriterRaw
        implements JsonWriter {

    private final Writer _writer;
    /**
     * True once a complete value has been written and the next sibling must be preceded by a
     * comma.
     */
    private boolean _separatorNeeded;

    public JsonWriterRaw(final Writer writer) {
        _writer = writer;
    }

    @Override
    public void writeStartArray() throws IOException {
        writeArraySeparatorIfNeeded();
        _writer.write('[');
    }

    @Override
    public void writeEndArray() throws IOException {
        // A closing bracket ignores the flag, so no comma is written before it even after an
        // element; it then sets the flag so a following sibling is comma-separated.
        _writer.write(']');
        _separatorNeeded = true;
    }

    @Override
    public void writeStartObject() throws IOException {
        writeObjectSeparatorIfNeeded();
        _writer.write('{');
    }

    @Override
    public void writeEndObject() throws IOException {
        _writer.write('}');
        _separatorNeeded = true;
    }

    @Override
    public void writeNull() throws IOException {
        writeLiteral("null"); //$NON-NLS-1$
    }

    @Override
    public void writeBoolean(final boolean b) throws IOException {
        writeLiteral(Boolean.toString(b));
    }

    @Override
    public void writeNumber(final int n) throws IOException {
        writeLiteral(Integer.toString(n));
    }

    @Override
    public void writeNumber(final long n) throws IOException {
        writeLiteral(Long.toString(n));
    }

    @Override
    public void writeNumber(final float n) throws IOException {
        writeLiteral(Float.toString(n));
    }

    @Override
    public void writeNumber(final double n) throws IOException {
        writeLiteral(Double.toString(n));
    }

    @Override
    public void writeNumber(final BigDecimal n) throws IOException {
        // toPlainString avoids exponent notation, e.g. a BigDecimal of 1E+3 is written as 1000.
        writeLiteral(n.toPlainString());
    }

    @Override
    public void writeFieldName(final String name) throws IOException {
        // A field name is preceded by a comma only if a previous member finished; it does not set
        // the flag, so its value follows the colon directly.
        writeLiteralSeparatorIfNeeded();
        writeJsonString(name);
        writeFieldNameSeparator();
    }

    @Override
    public void flush() throws IOException {
        _writer.flush();
    }

    @Override
    public void close() throws IOException {
        _writer.close();
    }

    /**
     * Shared path for null, booleans and numbers: the text is written as-is, unquoted, then the
     * flag is set.
     */
    private void writeLiteral(final String value) throws IOException {
        writeLiteralSeparatorIfNeeded();
        _writer.write(value);
        _separatorNeeded = true;
    }

    @Override
    public void writeString(final String string) throws IOException {
        writeLiteralSeparatorIfNeeded();
        writeJsonString(string);
        _separatorNeeded = true;
    }

    void writeFieldNameSeparator() throws IOException {
        _writer.write(':');
    }

    void writeArraySeparator() throws IOException {
        _writer.write(',');
    }

    void writeObjectSeparator() throws IOException {
        _writer.write(',');
    }

    void writeLiteralSeparator() throws IOException {
        _writer.write(',');
    }

    /**
     * The three IfNeeded helpers share one flag but call different hooks, so a subclass can
     * punctuate arrays, objects and scalars differently.
     */
    private void writeArraySeparatorIfNeeded() throws IOException {
        if (_separatorNeeded) {
            writeArraySeparator();
            _separatorNeeded = false;
        }
    }

    private void writeObjectSeparatorIfNeeded() throws IOException {
        if (_separatorNeeded) {
            writeObjectSeparator();
            _separatorNeeded = false;
        }
    }

    private void writeLiteralSeparatorIfNeeded() throws IOException {
        if (_separatorNeeded) {
            writeLiteralSeparator();
            _separatorNeeded = false;
        }
    }

    private void writeJsonString(final String string) throws IOException {
        // A null string is written as an empty JSON string, not as null.
        if (string == null || string.length() == 0) {
            _writer.write("\"\""); //$NON-NLS-1$
            return;
        }

        // c starts at 0 so the first character has no predecessor; b keeps the previous character
        // for the "</" check.
        char c = 0;
        char b;
        int i;
        final int len = string.length();
        _writer.write('\"');
        for (i = 0; i < len; i++) {
            b = c;
            c = string.charAt(i);

            switch (c) {
                case '\\':
                case '"':
                    _writer.write('\\');
                    _writer.write(c);
                    break;
                case '/':
                    // escape "</" sequences
                    if (b == '<') {
                        _writer.write('\\');
                    }
                    _writer.write(c);
                    break;
                case '\b':
                    _writer.write("\\b"); //$NON-NLS-1$
                    break;
                case '\t':
                    _writer.write("\\t"); //$NON-NLS-1$
                    break;
                case '\n':
                    _writer.write("\\n"); //$NON-NLS-1$
                    break;
                case '\f':
                    _writer.write("\\f"); //$NON-NLS-1$
                    break;
                case '\r':
                    _writer.write("\\r"); //$NON-NLS-1$
                    break;
                default:
                    // control characters are written as \\uXXXX escapes
                    if (c < ' ' || (c >= '\u0080' && c < '\u00a0')) {
                        _writer.write("\\u"); //$NON-NLS-1$
                        final String hhhh = Integer.toHexString(c);
                        // Writes 4 - n zeros from "0000" to pad the hex digits to four.
                        _writer.write("0000", 0, 4 - hhhh.length()); //$NON-NLS-1$
                        _writer.write(hhhh);
                    } else {
                        _writer.write(c);
                    }
            }
        }
        _writer.write('\"');
    }

    /**
     * @return the writer used by the Json writer
     */
    public Writer getWriter() {
        return _writer;
    }

    /**
     * @return whether a separator is needed before writing the next value
     */
    public boolean isSeparatorNeeded() {
        return _separatorNeeded;
    }

    /**
     * Sets whether a separator is needed before writing the next value.
     */
    public void setSeparatorNeeded(final boolean separatorNeeded) {
        // Lets a caller force or suppress the comma before the next value, for instance when
        // continuing output already written to the same Writer.
        _separatorNeeded = separatorNeeded;
    }
}
