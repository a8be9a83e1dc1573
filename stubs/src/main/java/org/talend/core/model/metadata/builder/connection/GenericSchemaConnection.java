// Stand-in for the host studio's GenericSchemaConnection (org.talend.core.model.metadata.builder.connection): a
// connection that only holds schemas.
package org.talend.core.model.metadata.builder.connection;

public class GenericSchemaConnection extends Connection {
}
