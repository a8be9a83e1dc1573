/*
 * Sends each string from the state writers to the output target that was set, preferring a Writer
 * over an OutputStream. Stream output is encoded with the configuration's encoding. If neither
 * target is set the value is dropped, and any failure is rethrown as an unchecked
 * RuntimeException.
 */
package org.talend.transform.io.hl7v2.states;

import java.io.OutputStream;
import java.io.Writer;

import org.talend.transform.io.hl7v2.Hl7v2RepConfiguration;

public class Hl7v2ResultHandler {
    private Hl7v2RepConfiguration _configuration;
    private Writer _writer;
    private OutputStream _outputStream;

    public Hl7v2ResultHandler(Hl7v2RepConfiguration configuration) {
        _configuration = configuration;
    }

    public void setWriter(Writer writer) {
        _writer = writer;
    }

    public void setOutputStream(OutputStream outputStream) {
        _outputStream = outputStream;
    }

    public void write(String value) {
        writeToOutput(value);
    }

    private void writeToOutput(String value) {
        try {
            if (_writer != null) {
                _writer.append(value);
            } else if (_outputStream != null) {
                _outputStream.write(value.getBytes(_configuration.getEncoding()));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
