// Stand-in for the host's database structure nodes: a database connection (type, host, database, user, password, driver and its jars)
package com.valtano.transform.db;

import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;

import com.valtano.base.BaseMainNode;

public class DatabaseNode extends BaseMainNode {

    private String _databaseType;

    private String _databaseName;

    private String _hostPort;

    private String _schema;

    private String _userName;

    private String _password;

    private boolean _encryptedPassword;

    private String _driverClassName;

    private String _urlPattern;

    private IFolder _structDir;

    private List<String> _studioJarList;

    public DatabaseNode() {
    }

    public DatabaseNode(String fullIdentifyingPath) {
        super(fullIdentifyingPath);
    }

    public String getDatabaseType() {
        return _databaseType;
    }

    public void setDatabaseType(String databaseType) {
        _databaseType = databaseType;
    }

    public String getDatabaseName() {
        return _databaseName;
    }

    public void setDatabaseName(String databaseName) {
        _databaseName = databaseName;
    }

    public String getHostPort() {
        return _hostPort;
    }

    public void setHostPort(String hostPort) {
        _hostPort = hostPort;
    }

    public String getSchema() {
        return _schema;
    }

    public void setSchema(String schema) {
        _schema = schema;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public boolean isEncryptedPassword() {
        return _encryptedPassword;
    }

    public void setEncryptedPassword(boolean encryptedPassword) {
        _encryptedPassword = encryptedPassword;
    }

    public String getDriverClassName() {
        return _driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        _driverClassName = driverClassName;
    }

    public String getUrlPattern() {
        return _urlPattern;
    }

    public void setUrlPattern(String urlPattern) {
        _urlPattern = urlPattern;
    }

    public IFolder getStructDir() {
        return _structDir;
    }

    public void setStructDir(IFolder structDir) {
        _structDir = structDir;
    }

    public List<String> getStudioJarList() {
        return _studioJarList;
    }

    public void setStudioJarList(List<String> studioJarList) {
        _studioJarList = studioJarList;
    }

    /**
     * The connection as properties (type, url, driver, user, password, database, host, schema),
     * unset values left out.
     */
    public Properties toProperties() {
        Properties props = new Properties();
        put(props, "type", _databaseType);
        put(props, "url", _urlPattern);
        put(props, "driver", _driverClassName);
        put(props, "user", _userName);
        put(props, "password", _password);
        put(props, "database", _databaseName);
        put(props, "host", _hostPort);
        put(props, "schema", _schema);
        return props;
    }

    private static void put(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
