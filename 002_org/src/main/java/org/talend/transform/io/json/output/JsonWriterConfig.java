/*
 * Holds mutable JSON writer options. Each setter returns this so calls can be chained, as
 * JsonSaxWriterFactory does. When nothing is set, no wrapping flag is on, pretty printing is off,
 * the indent is 4, the buffer capacity is 65536 and the encoding is UTF-8. JsonWriterFactory reads
 * these values to choose which JsonWriter to build.
 */
package org.talend.transform.io.json.output;

import org.talend.transform.io.RepConfiguration;

/**
 * Configuration used by {@link JsonSaxWriter}.
 */
public class JsonWriterConfig implements RepConfiguration {

    /**
     * JsonWriterFactory uses dynamic array wrapping only when the capacity is at least 0x1000
     * (4096), so this default qualifies.
     */
    public final static int DEFAULT_BUFFER_CAPACITY = 65536;

    /**
     * If the indent is negative, JsonWriterFactory writes raw output even when pretty printing is
     * on.
     */
    public final static int DEFAULT_INDENT_COUNT = 4;

    private boolean _disableArrayWrapping;

    private boolean _forceArrayWrapping;

    /**
     * When set, this takes precedence over every other layout option in JsonWriterFactory.
     */
    private boolean _newlineDelimitedJson;

    private boolean _pretty;

    private int _indentCount = DEFAULT_INDENT_COUNT;

    private int _bufferCapacity = DEFAULT_BUFFER_CAPACITY;

    private boolean _isWriterBackwardCompatible;

    /**
     * This name is passed to OutputStreamWriter, and an unsupported name becomes an
     * IOConfigException. It is ignored when the Result already supplies a Writer.
     */
    private String _encoding = "UTF-8";

    public boolean isDisableArrayWrapping() {
        return _disableArrayWrapping;
    }

    public JsonWriterConfig setDisableArrayWrapping(boolean disableArrayWrapping) {
        _disableArrayWrapping = disableArrayWrapping;
        return this;
    }

    public boolean isPretty() {
        return _pretty;
    }

    public JsonWriterConfig setPretty(boolean pretty) {
        _pretty = pretty;
        return this;
    }

    public int getIndentCount() {
        return _indentCount;
    }

    public JsonWriterConfig setIndentCount(int indentCount) {
        _indentCount = indentCount;
        return this;
    }

    public int getBufferCapacity() {
        return _bufferCapacity;
    }

    public JsonWriterConfig setBufferCapacity(int bufferCapacity) {
        _bufferCapacity = bufferCapacity;
        return this;
    }

    public boolean isForceArrayWrapping() {
        return _forceArrayWrapping;
    }

    public JsonWriterConfig setForceArrayWrapping(boolean forceArrayWrapping) {
        this._forceArrayWrapping = forceArrayWrapping;
        return this;
    }

    public boolean isWriterBackwardCompatible() {
        return _isWriterBackwardCompatible;
    }

    /**
     * Makes JsonSaxWriterFactory build JsonSaxWriterCompat.
     */
    public JsonWriterConfig setWriterBackwardCompatible(boolean backwardCompatible) {
        this._isWriterBackwardCompatible = backwardCompatible;
        return this;
    }

    public String getEncoding() {
        return _encoding;
    }

    public JsonWriterConfig setEncoding(String encoding) {
        _encoding = encoding;
        return this;
    }

    public boolean isNewlineDelimitedJson() {
        return _newlineDelimitedJson;
    }

    public JsonWriterConfig setNewlineDelimitedJson(boolean newlineDelimitedJson) {
        this._newlineDelimitedJson = newlineDelimitedJson;
        return this;
    }
}
