package org.talend.transform.json.schema.model;

/**
 * Schema that deny any data input
 * id 'false'
 *
 */
public class JsonSchemaFalse extends JsonSchemaModelBase<JsonSchemaFalse> {

    /**
     * Has no fields of its own. Two instances differ only by base fields.
     */
    @Override
    public JsonSchemaFalse self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

}
