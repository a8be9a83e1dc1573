// Stands in for the re-packaged org.json JSONTokener: hands on to org.json:json.
package org.talend.transform.org.json;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * Parses JSON text into this package's types: nested objects and arrays come from
 * {@link #newJSONObject()} and {@link #newJSONArray()}, which subclasses may replace. Keeps the
 * line and the character in the line of the position read (both from 1), and syntax errors are
 * {@link JSONTokenerException}s.
 */
public class JSONTokener extends org.json.JSONTokener {

    private long line = 1;
    private long character = 1;
    private long lineBefore = 1;
    private long characterBefore = 1;
    private boolean usePrevious;

    public JSONTokener(Reader reader) {
        super(reader);
    }

    public JSONTokener(InputStream inputStream) {
        super(inputStream);
    }

    public JSONTokener(String source) {
        this(new StringReader(source));
    }

    public JSONObject newJSONObject() {
        return new JSONObject(this);
    }

    public JSONArray newJSONArray() {
        return new JSONArray(this);
    }

    @Override
    public Object nextValue() throws JSONException {
        char c = nextClean();
        if (c == 0) {
            return super.nextValue();
        }
        back();
        if (c == '{') {
            return newJSONObject();
        }
        if (c == '[') {
            return newJSONArray();
        }
        return super.nextValue();
    }

    @Override
    public char next() throws JSONException {
        char before = getPrevious();
        char c = super.next();
        usePrevious = false;
        if (c > 0) {
            lineBefore = line;
            characterBefore = character;
            if (c == '\r' || (c == '\n' && before != '\r')) {
                line++;
                character = 0;
            } else if (c == '\n') {
                character = 0;
            } else {
                character++;
            }
        }
        return c;
    }

    /** Steps back one character: the position is again the one before the last {@link #next()}. */
    @Override
    public void back() throws JSONException {
        super.back();
        usePrevious = true;
        line = lineBefore;
        character = characterBefore;
    }

    @Override
    public JSONTokenerException syntaxError(String message) {
        return syntaxError(message, null);
    }

    @Override
    public JSONTokenerException syntaxError(String message, Throwable causedBy) {
        return new JSONTokenerException(message + toString(), causedBy);
    }

    public long getLine() {
        return line;
    }

    public long getCharacter() {
        return character;
    }

    public boolean isUsePrevious() {
        return usePrevious;
    }
}
