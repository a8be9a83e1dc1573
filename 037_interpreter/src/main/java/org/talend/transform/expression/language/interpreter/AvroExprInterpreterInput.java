/*
 * Holds the text source for the expression parser and turns it into an ANTLR CharStream. Callers
 * set a string, input stream, path or reader, optionally with a charset and a source name, then
 * call getCharStream.
 */
package org.talend.transform.expression.language.interpreter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;

public class AvroExprInterpreterInput {

    private String _string;
    private InputStream _inputstream;
    private Path _path;
    private Reader _reader;
    /**
     * Applied only to the input stream and path sources; string and reader sources ignore it.
     */
    private Charset _charset           = StandardCharsets.UTF_8;
    /**
     * Given to ANTLR as the stream name for string and reader sources only.
     */
    private String  _sourceName        = "<unknown>";

    public String get_string() {
        return _string;
    }

    public void setString(String string) {
        this._string = string;
    }

    public InputStream getInputstream() {
        return _inputstream;
    }

    public void setInputstream(InputStream inputstream) {
        this._inputstream = inputstream;
    }

    public Path getPath() {
        return _path;
    }

    public void setPath(Path path) {
        this._path = path;
    }

    public Reader getReader() {
        return _reader;
    }

    public void setReader(Reader reader) {
        this._reader = reader;
    }

    public Charset getCharset() {
        return _charset;
    }

    public void setCharset(Charset charset) {
        this._charset = charset;
    }

    public String getSourceName() {
        return _sourceName;
    }

    public void setSourceName(String sourceName) {
        this._sourceName = sourceName;
    }

    public CharStream getCharStream() {
        // Sources are tried in a fixed order: string, input stream, path, then reader. When
        // several are set, only the first non-null one is read. I/O failures are rethrown wrapped
        // in AvroExprException.
        try {
            if (_string != null) { //dupe of fromString but keep the possibility to set the sourceName
                return CharStreams.fromString(_string, _sourceName);
            }
            if (_inputstream != null) {
                return CharStreams.fromStream(_inputstream, _charset);
            }
            if (_path != null) {
                return CharStreams.fromPath(_path, _charset);
            }
            if ( _reader != null) {
                return CharStreams.fromReader(_reader, _sourceName);
            }
        } catch (IOException e) {
            throw new AvroExprException(e);
        }
        // Reached only when none of the four sources was set.
        throw new AvroExprException(Messages.getMessage("AvroExprInterpreterInput.noInput_err"));
    }
}
