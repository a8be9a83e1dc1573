package org.talend.transform.json.schema.model;

import java.util.List;
import java.util.Objects;

/**
 * An "enum" node: the allowed values, and the schema of the other keywords of the same object
 * (their type, given or taken from the values).
 */
public class JsonSchemaEnum extends JsonSchemaModelBase<JsonSchemaEnum> {

    private JsonSchemaModel _schema;

    private List<Object> _symbols;

    public JsonSchemaModel getSchema() {
        return _schema;
    }

    public JsonSchemaEnum setSchema(JsonSchemaModel schema) {
        _schema = schema;
        return self();
    }

    public List<Object> getSymbols() {
        return _symbols;
    }

    public JsonSchemaEnum setSymbols(List<Object> symbols) {
        _symbols = symbols;
        return self();
    }

    @Override
    public JsonSchemaEnum self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(_schema, _symbols);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(_schema, ((JsonSchemaEnum) obj)._schema)
                && Objects.equals(_symbols, ((JsonSchemaEnum) obj)._symbols);
    }
}
