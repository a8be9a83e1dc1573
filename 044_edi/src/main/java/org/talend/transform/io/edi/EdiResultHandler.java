package org.talend.transform.io.edi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The output of the EDI writer: a Writer, or an OutputStream written in the encoding of the
 * configuration.
 */
public class EdiResultHandler {

    private final EdiConfiguration _configuration;

    private Writer _writer;

    private boolean _newLineForSegment;

    public EdiResultHandler(EdiConfiguration configuration) {
        _configuration = configuration;
    }

    public void setWriter(Writer writer) {
        _writer = writer;
    }

    public void setOutputStream(OutputStream outputStream) {
        _writer = new OutputStreamWriter(outputStream, Charset.forName(_configuration.getEncodingOrDefault()));
    }

    /**
     * @param newLineForSegment whether a line break follows each segment terminator
     */
    public void addNewLineForSegment(boolean newLineForSegment) {
        _newLineForSegment = newLineForSegment;
    }

    public void write(String text) {
        try {
            _writer.write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void write(char c) {
        write(String.valueOf(c));
    }

    /**
     * Writes the segment terminator, and a line break when asked.
     */
    public void endSegment(char segmentTerminator) {
        write(segmentTerminator);
        if (_newLineForSegment) {
            write('\n');
        }
    }

    /**
     * Flushes and closes the output.
     */
    public void close() throws IOException {
        _writer.close();
    }
}
