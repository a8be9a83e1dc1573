package org.talend.transform.json.schema.model;

import java.util.Map;

/**
 * Read-only view shared by every schema node type.
 */
public interface JsonSchemaModel {

    String getDialect();

    String getId();

    String getTitle();

    String getDescription();

    String getComment();

    /**
     * Separates an absent default from a default whose value is null.
     */
    boolean hasDefault();

    /**
     * Default value (a JSON string)
     */
    Object getDefault();

    /**
     * The optional definitions field defines an object where you can create definitions that
     * can be remotely referenced.
     */
    Map<String, JsonSchemaModel> getDefinitions();

    /**
     * Double dispatch: each node calls the visit overload for its own type.
     */
    void accept(JsonSchemaModelVisitor visitor);

}
