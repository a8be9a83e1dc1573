package org.talend.transform.json.schema.model;

import java.util.Objects;

/**
 * Not a core Json Schema Model. An object without "properties" whose "additionalProperties" is a
 * schema: any keys, each value of that schema.
 */
public class JsonSchemaMap extends JsonSchemaModelBase<JsonSchemaMap> {

    private JsonSchemaModel _value;

    public JsonSchemaModel getValue() {
        return _value;
    }

    public JsonSchemaMap setValue(JsonSchemaModel value) {
        _value = value;
        return self();
    }

    @Override
    public JsonSchemaMap self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(_value);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(_value, ((JsonSchemaMap) obj)._value);
    }
}
