/*
 * Holds string constraints: minimum and maximum length, a pattern and a format. Each is nullable
 * and stored exactly as given, with no range or syntax check. Setters return self() for chaining,
 * and accept passes this instance to the visitor. equals and hashCode add these four fields to the
 * base class comparison. The class also carries the JsonSchemaScalar marker.
 */
package org.talend.transform.json.schema.model;

import java.util.Objects;

public class JsonSchemaString extends JsonSchemaModelBase<JsonSchemaString> implements JsonSchemaScalar {

    private Integer _minLength;

    private Integer _maxLength;

    private String _pattern;

    private String _format;

    public Integer getMinLength() {
        return _minLength;
    }

    /**
     * Nothing here keeps minLength at or below maxLength, so callers must keep that rule
     * themselves.
     */
    public JsonSchemaString setMinLength(Integer minLength) {
        this._minLength = minLength;
        return self();
    }

    public Integer getMaxLength() {
        return _maxLength;
    }

    public JsonSchemaString setMaxLength(Integer maxLength) {
        this._maxLength = maxLength;
        return self();
    }

    public String getPattern() {
        return _pattern;
    }

    public JsonSchemaString setPattern(String pattern) {
        this._pattern = pattern;
        return self();
    }

    public String getFormat() {
        return _format;
    }

    public JsonSchemaString setFormat(String format) {
        this._format = format;
        return self();
    }

    @Override
    public JsonSchemaString self() {
        return this;
    }

    @Override
    public void accept(final JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Null fields hash as 0, so an unset constraint and a missing one look the same.
        result = prime * result + Objects.hash(_format, _maxLength, _minLength, _pattern);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Only an exact class match passes, which also makes the cast below succeed.
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonSchemaString other = (JsonSchemaString) obj;
        return Objects.equals(_format, other._format) && Objects.equals(_maxLength, other._maxLength)
                && Objects.equals(_minLength, other._minLength) && Objects.equals(_pattern, other._pattern);
    }

}
