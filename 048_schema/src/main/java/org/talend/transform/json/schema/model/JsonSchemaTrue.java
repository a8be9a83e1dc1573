/*
 * Adds no fields of its own, so equals and hashCode come entirely from the base class; only self()
 * and visitor dispatch are defined here.
 */
package org.talend.transform.json.schema.model;

public class JsonSchemaTrue extends JsonSchemaModelBase<JsonSchemaTrue> {

    @Override
    public JsonSchemaTrue self() {
        return this;
    }

    @Override
    public void accept(final JsonSchemaModelVisitor v) {
        v.visit(this);
    }


}
