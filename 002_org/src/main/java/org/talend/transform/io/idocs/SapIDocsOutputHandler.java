package org.talend.transform.io.idocs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The text output of the IDocs: to a writer, or to a stream in the encoding of the configuration.
 */
public class SapIDocsOutputHandler {

    private final Writer _writer;

    public SapIDocsOutputHandler(Writer writer, SapIDocsConfiguration config) {
        _writer = writer;
    }

    public SapIDocsOutputHandler(OutputStream outputStream, SapIDocsConfiguration config) {
        try {
            _writer = new OutputStreamWriter(outputStream, config.getEncoding());
        } catch (IOException e) {
            throw new SapIDocsSyntaxException(e.getMessage());
        }
    }

    public void write(char[] chars, int offset, int length) throws IOException {
        _writer.write(chars, offset, length);
    }

    public void write(char c) throws IOException {
        _writer.write(c);
    }

    public void write(String s) throws IOException {
        _writer.write(s);
    }

    /**
     * Writes out what is buffered and closes the output.
     */
    public void close() throws IOException {
        _writer.flush();
        _writer.close();
    }
}
