package org.talend.transform.json.schema.model;

/**
 * Null-type schema with no keywords of its own; it only routes visitors to visit(JsonSchemaNull).
 */
public class JsonSchemaNull extends JsonSchemaModelBase<JsonSchemaNull> {

    @Override
    public JsonSchemaNull self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

}
