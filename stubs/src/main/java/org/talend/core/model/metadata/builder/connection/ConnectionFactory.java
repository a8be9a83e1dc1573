// Stand-in for the host studio's ConnectionFactory (org.talend.core.model.metadata.builder.connection): makes the
// objects of the metadata repository.
package org.talend.core.model.metadata.builder.connection;

public class ConnectionFactory {

    public static final ConnectionFactory eINSTANCE = new ConnectionFactory();

    public MetadataColumn createMetadataColumn() {
        return new MetadataColumn();
    }

    public MetadataTable createMetadataTable() {
        return new MetadataTable();
    }

    public GenericSchemaConnection createGenericSchemaConnection() {
        return new GenericSchemaConnection();
    }

    public GenericPackage createGenericPackage() {
        return new GenericPackage();
    }
}
