/*
 * Marker interface with no members, implemented here by JsonSchemaString.
 */
package org.talend.transform.json.schema.model;

public interface JsonSchemaScalar {

}
