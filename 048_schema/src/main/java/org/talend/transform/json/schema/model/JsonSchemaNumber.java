package org.talend.transform.json.schema.model;

import java.util.Objects;

/**
 * Bounds are Integer, limited to the int range. Null means the keyword is absent.
 */
public class JsonSchemaNumber extends JsonSchemaModelBase<JsonSchemaNumber> implements JsonSchemaScalar {

    /**
     * 'multipleOf' property.
     * If not {@code null} the number of jsonNode must be a multiple of this value
     */
    private Integer _multipleOf;

    /**
     * 'maximum' property.
     * If not {@code null} the number of jsonNode must be less than or equal to this value
     */
    private Integer _maximum;

    /**
     * 'exclusiveMaximum' property.
     * If not {@code null} the number of jsonNode must be strictly less than this value
     */
    private Integer _exclusiveMaximum;

    /**
     * 'minimum' property.
     * If not {@code null} the number of jsonNode must be greater than or equal to this value
     */
    private Integer _minimum;

    /**
     * 'exclusiveMinimum' property.
     * If not {@code null} the number of jsonNode must be strictly greater than this value
     */
    private Integer _exclusiveMinimum;

    public Integer getMultipleOf() {
        return _multipleOf;
    }

    /**
     * The declared return type is JsonSchemaNumber, so chaining from a JsonSchemaInteger continues
     * with the number type.
     */
    public JsonSchemaNumber setMultipleOf(Integer multipleOf) {
        this._multipleOf = multipleOf;
        return self();
    }

    public Integer getMaximum() {
        return _maximum;
    }

    public JsonSchemaNumber setMaximum(Integer maximum) {
        this._maximum = maximum;
        return self();
    }

    public Integer getExclusiveMaximum() {
        return _exclusiveMaximum;
    }

    public JsonSchemaNumber setExclusiveMaximum(Integer exclusiveMaximum) {
        this._exclusiveMaximum = exclusiveMaximum;
        return self();
    }

    public Integer getMinimum() {
        return _minimum;
    }

    public JsonSchemaNumber setMinimum(Integer minimum) {
        this._minimum = minimum;
        return self();
    }

    public Integer getExclusiveMinimum() {
        return _exclusiveMinimum;
    }

    public JsonSchemaNumber setExclusiveMinimum(Integer exclusiveMinimum) {
        this._exclusiveMinimum = exclusiveMinimum;
        return self();
    }

    @Override
    public JsonSchemaNumber self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Adds the bound fields to the base hash, matching equals.
        result = prime * result
                + Objects.hash(_exclusiveMaximum, _exclusiveMinimum, _maximum, _minimum, _multipleOf);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // super.equals has already required the same runtime class, so the cast below cannot fail.
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonSchemaNumber other = (JsonSchemaNumber) obj;
        // A null bound only equals another null bound.
        if (Objects.equals(_exclusiveMaximum, other._exclusiveMaximum)
                && Objects.equals(_exclusiveMinimum, other._exclusiveMinimum)
                && Objects.equals(_maximum, other._maximum)
                && Objects.equals(_minimum, other._minimum)
                && Objects.equals(_multipleOf, other._multipleOf)) {
            return true;
        }
        return false;
    }
}
