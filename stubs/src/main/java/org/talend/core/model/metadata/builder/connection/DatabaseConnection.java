// Stand-in for the host studio's DatabaseConnection (org.talend.core.model.metadata.builder.connection): the
// settings of a database connection of the metadata repository.
package org.talend.core.model.metadata.builder.connection;

public class DatabaseConnection extends Connection {

    private String databaseType;

    private String dbVersionString;

    private String driverClass;

    private String driverJarPath;

    private String port;

    private String rawPassword;

    private String sid;

    private String url;

    private String uiSchema;

    private String username;

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getDbVersionString() {
        return dbVersionString;
    }

    public void setDbVersionString(String dbVersionString) {
        this.dbVersionString = dbVersionString;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getDriverJarPath() {
        return driverJarPath;
    }

    public void setDriverJarPath(String driverJarPath) {
        this.driverJarPath = driverJarPath;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getRawPassword() {
        return rawPassword;
    }

    public void setRawPassword(String rawPassword) {
        this.rawPassword = rawPassword;
    }

    public String getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUiSchema() {
        return uiSchema;
    }

    public void setUiSchema(String uiSchema) {
        this.uiSchema = uiSchema;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
