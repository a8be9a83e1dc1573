// Stand-in for the host studio's TacokitDatabaseConnection (org.talend.core.model.metadata.builder.connection): a
// database connection made through a component kit, with its type mapping file.
package org.talend.core.model.metadata.builder.connection;

public class TacokitDatabaseConnection extends DatabaseConnection {

    private String databaseMappingFile;

    public String getDatabaseMappingFile() {
        return databaseMappingFile;
    }

    public void setDatabaseMappingFile(String databaseMappingFile) {
        this.databaseMappingFile = databaseMappingFile;
    }
}
