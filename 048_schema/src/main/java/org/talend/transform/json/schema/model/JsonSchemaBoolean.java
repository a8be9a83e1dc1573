package org.talend.transform.json.schema.model;

/**
 * Boolean scalar schema with no keywords of its own; it only routes visitors to
 * visit(JsonSchemaBoolean).
 */
public class JsonSchemaBoolean extends JsonSchemaModelBase<JsonSchemaBoolean> implements JsonSchemaScalar {

    @Override
    public JsonSchemaBoolean self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

}
