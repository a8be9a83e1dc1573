package org.talend.transform.json.schema.model;

import java.util.Objects;

/**
 * Bounds are the numbers of the schema, decimals included. Null means the keyword is absent.
 */
public class JsonSchemaNumber extends JsonSchemaModelBase<JsonSchemaNumber> implements JsonSchemaScalar {

    /**
     * 'multipleOf' property.
     * If not {@code null} the number of jsonNode must be a multiple of this value
     */
    private Number _multipleOf;

    /**
     * 'maximum' property.
     * If not {@code null} the number of jsonNode must be less than or equal to this value
     */
    private Number _maximum;

    /**
     * 'exclusiveMaximum' property.
     * If not {@code null} the number of jsonNode must be strictly less than this value
     */
    private Number _exclusiveMaximum;

    /**
     * 'minimum' property.
     * If not {@code null} the number of jsonNode must be greater than or equal to this value
     */
    private Number _minimum;

    /**
     * 'exclusiveMinimum' property.
     * If not {@code null} the number of jsonNode must be strictly greater than this value
     */
    private Number _exclusiveMinimum;

    public Number getMultipleOf() {
        return _multipleOf;
    }

    /**
     * The declared return type is JsonSchemaNumber, so chaining from a JsonSchemaInteger continues
     * with the number type.
     */
    public JsonSchemaNumber setMultipleOf(Number multipleOf) {
        this._multipleOf = multipleOf;
        return self();
    }

    public Number getMaximum() {
        return _maximum;
    }

    public JsonSchemaNumber setMaximum(Number maximum) {
        this._maximum = maximum;
        return self();
    }

    public Number getExclusiveMaximum() {
        return _exclusiveMaximum;
    }

    public JsonSchemaNumber setExclusiveMaximum(Number exclusiveMaximum) {
        this._exclusiveMaximum = exclusiveMaximum;
        return self();
    }

    public Number getMinimum() {
        return _minimum;
    }

    public JsonSchemaNumber setMinimum(Number minimum) {
        this._minimum = minimum;
        return self();
    }

    public Number getExclusiveMinimum() {
        return _exclusiveMinimum;
    }

    public JsonSchemaNumber setExclusiveMinimum(Number exclusiveMinimum) {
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
