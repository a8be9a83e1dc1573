/*
 * Double-dispatch visitor with one overload per concrete model type, including separate overloads
 * for number and integer; each model's accept() calls the overload for its own class.
 */
package org.talend.transform.json.schema.model;

/**
 * Visitor for nodes in the {@link JsonSchemaModel}
 *
 */
public interface JsonSchemaModelVisitor {

    void visit(JsonSchemaObject model);

    void visit(JsonSchemaArray model);

    void visit(JsonSchemaRef model);

    void visit(JsonSchemaString model);

    void visit(JsonSchemaNumber model);

    void visit(JsonSchemaInteger model);

    void visit(JsonSchemaBoolean model);

    void visit(JsonSchemaEnum model);

    void visit(JsonSchemaConst model);

    void visit(JsonSchemaCombined model);

    void visit(JsonSchemaNull model);

    void visit(JsonSchemaFalse model);

    void visit(JsonSchemaTrue model);

    void visit(JsonSchemaMap model);
}
