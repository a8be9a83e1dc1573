/*
 * Holds a "const" schema node: its single allowed value and the model built from the object's
 * other keywords, with fluent setters that return self() and visitor dispatch through accept.
 */
package org.talend.transform.json.schema.model;

import java.util.Objects;

/**
 * A "const" node: the one allowed value, and the schema of the other keywords of the same object.
 */
public class JsonSchemaConst extends JsonSchemaModelBase<JsonSchemaConst> {

    private JsonSchemaModel _schema;

    private Object _symbol;

    public JsonSchemaModel getSchema() {
        return _schema;
    }

    public JsonSchemaConst setSchema(JsonSchemaModel schema) {
        _schema = schema;
        return self();
    }

    public Object getSymbol() {
        return _symbol;
    }

    public JsonSchemaConst setSymbol(Object symbol) {
        _symbol = symbol;
        return self();
    }

    @Override
    public JsonSchemaConst self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        // Folds the base hash with the nested schema and the symbol, so nodes that equals accepts
        // hash alike.
        return 31 * super.hashCode() + Objects.hash(_schema, _symbol);
    }

    /**
     * Nodes are equal only when the base check passes and both the nested schema and the symbol
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(_schema, ((JsonSchemaConst) obj)._schema)
                && Objects.equals(_symbol, ((JsonSchemaConst) obj)._symbol);
    }
}
