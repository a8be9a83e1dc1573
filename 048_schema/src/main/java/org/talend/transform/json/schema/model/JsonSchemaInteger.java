package org.talend.transform.json.schema.model;

/**
 * Overrides self() and accept() so visitors reach visit(JsonSchemaInteger) rather than the Number
 * overload.
 */
public class JsonSchemaInteger extends JsonSchemaNumber {

    @Override
    public JsonSchemaInteger self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

}
