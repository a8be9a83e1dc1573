/*
 * Holds object-level constraints: named property sub-models, a list of required names, minimum and
 * maximum property counts, per-name dependent required lists and a model for additional
 * properties. Each setter stores its argument as given, with no copy or check, and returns self()
 * so calls can be chained. addProperty builds the property map on first use and then adds to it.
 * accept hands this instance to the visitor, and equals and hashCode extend the base class
 * comparison with all six fields.
 */
package org.talend.transform.json.schema.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JsonSchemaObject extends JsonSchemaModelBase<JsonSchemaObject> {

    /**
     * Null until setProperties or addProperty is called, so readers of getProperties must handle
     * null.
     */
    private Map<String, JsonSchemaModel> _properties;

    private List<String> _required;

    private Integer _maxProperties;

    private Integer _minProperties;

    private Map<String, List<String>> _dependentRequired;

    private JsonSchemaModel _additionalProperties;

    public Map<String, JsonSchemaModel> getProperties() {
        return _properties;
    }

    public JsonSchemaObject setProperties(Map<String, JsonSchemaModel> properties) {
        this._properties = properties;
        return self();
    }

    /**
     * On first use this creates a LinkedHashMap, so properties keep insertion order. A repeated
     * name replaces the earlier model but keeps its original position. If a map was passed to
     * setProperties, the entry goes into that same map object, which the caller still holds.
     */
    public JsonSchemaObject addProperty(String name, JsonSchemaModel model) {
        if (_properties == null) {
            _properties = new LinkedHashMap<>();
        }
        this._properties.put(name, model);
        return self();
    }

    public List<String> getRequired() {
        return _required;
    }

    public JsonSchemaObject setRequired(List<String> required) {
        this._required = required;
        return self();
    }

    public Integer getMaxProperties() {
        return _maxProperties;
    }

    public JsonSchemaObject setMaxProperties(Integer maxProperties) {
        this._maxProperties = maxProperties;
        return self();
    }

    public Integer getMinProperties() {
        return _minProperties;
    }

    public JsonSchemaObject setMinProperties(Integer minProperties) {
        this._minProperties = minProperties;
        return self();
    }

    public Map<String, List<String>> getDependentRequired() {
        return _dependentRequired;
    }

    public JsonSchemaObject setDependentRequired(Map<String, List<String>> dependentRequired) {
        this._dependentRequired = dependentRequired;
        return self();
    }

    public JsonSchemaModel getAdditionalProperties() {
        return _additionalProperties;
    }

    public JsonSchemaObject setAdditionalProperties(JsonSchemaModel additionalProperties) {
        this._additionalProperties = additionalProperties;
        return self();
    }

    @Override
    public JsonSchemaObject self() {
        return this;
    }

    @Override
    public void accept(final JsonSchemaModelVisitor v) {
        // Overload resolution picks the visitor method for JsonSchemaObject at compile time, so
        // each subclass needs its own accept.
        v.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The result is 31 * baseHash + Objects.hash(six fields), and null fields count as 0. With
        // a base hash of 1 and all fields null, the result is 31 + 31^6.
        result = prime * result
                + Objects.hash(_additionalProperties, _dependentRequired, _maxProperties, _minProperties, _properties, _required);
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
        // Only an exact class match passes, so a subclass instance never equals a
        // JsonSchemaObject. This check also makes the cast below succeed.
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonSchemaObject other = (JsonSchemaObject) obj;
        // Properties compare as maps, so insertion order does not affect equality.
        return Objects.equals(_additionalProperties, other._additionalProperties)
                && Objects.equals(_dependentRequired, other._dependentRequired)
                && Objects.equals(_maxProperties, other._maxProperties) && Objects.equals(_minProperties, other._minProperties)
                && Objects.equals(_properties, other._properties) && Objects.equals(_required, other._required);
    }
}
