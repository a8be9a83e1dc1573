/*
 * Collects one of four text sources for the expression interpreter (string, input stream, file
 * path or reader), plus a charset and source name, and turns the chosen source into an ANTLR
 * CharStream. Callers set a source through the setters before calling getCharStream; if several
 * are set, the first non-null in the order string, stream, path, reader wins.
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

/**
 * A container class to hold the inputs for the expression interpreter.
 */
public class AvroExprInterpreterInput {
    private String _string;
    private InputStream _inputstream;
    private Path _path;
    private Reader _reader;
    /**
     * The charset is applied only to stream and path sources; strings and readers already hold
     * decoded characters.
     */
    private Charset _charset = StandardCharsets.UTF_8;
    /**
     * The source name is passed only for string and reader sources; stream and path reads ignore
     * it.
     */
    private String _sourceName = "<unknown>";

    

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

    public void setCharset(Charset _charset) {
        this._charset = _charset;
    }

    public String getSourceName() {
        return _sourceName;
    }

    public void setSourceName(String _sourceName) {
        this._sourceName = _sourceName;
    }

    public CharStream getCharStream() {
        try {
            if (_string != null) {
                return CharStreams.fromString(_string, _sourceName);
            } else if (_inputstream != null) {
                return CharStreams.fromStream(_inputstream, _charset);
            } else if (_path != null) {
                return CharStreams.fromPath(_path, _charset);
            } else if (_reader != null) {
                return CharStreams.fromReader(_reader, _sourceName);
            }
        } catch (IOException e) {
            // Read failures are rethrown as an unchecked AvroExprException.
            throw new AvroExprException(e);
        }
        
        // Reached only when all four sources are null.
        throw new AvroExprException(Messages.getMessage("AvroExprInterpreterInput.noInput_err"));
    }
}
