package org.talend.transform.io.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.talend.transform.io.utils.ClassPathUtils;

/**
 * The connection settings of one database of a map: the properties "url", "user", "password" and
 * "driver" (the JDBC driver class, optional). A value written "${name}" is the execution property
 * of that name.
 */
public class DatabaseConfig {

	public static final String URL = "url";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String DRIVER = "driver";

	private final String _url;
	private final String _user;
	private final String _password;
	private final String _driver;

	public DatabaseConfig(Properties dbProps, Map<String, Object> execParms) {
		_url = resolve(dbProps.getProperty(URL), execParms);
		_user = resolve(dbProps.getProperty(USER), execParms);
		_password = resolve(dbProps.getProperty(PASSWORD), execParms);
		_driver = resolve(dbProps.getProperty(DRIVER), execParms);
	}

	private static String resolve(String value, Map<String, Object> execParms) {
		if (value != null && value.startsWith("${") && value.endsWith("}") && execParms != null) {
			Object parm = execParms.get(value.substring(2, value.length() - 1));
			return parm == null ? null : parm.toString();
		}
		return value;
	}

	public String getUrl() {
		return _url;
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}

	public String getDriver() {
		return _driver;
	}

	/**
	 * The properties of a classpath resource (a database properties file of an exported project).
	 */
	public static Properties getProperties(ClassLoader cl, String resourceName) throws IOException {
		Properties props = new Properties();
		try (InputStream is = ClassPathUtils.getAsInputStream(cl, resourceName)) {
			props.load(is);
		}
		return props;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DatabaseConfig)) {
			return false;
		}
		DatabaseConfig other = (DatabaseConfig) o;
		return Objects.equals(_url, other._url) && Objects.equals(_user, other._user)
				&& Objects.equals(_password, other._password) && Objects.equals(_driver, other._driver);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_url, _user, _password, _driver);
	}

	@Override
	public String toString() {
		return _url + " (" + _user + ")";
	}
}
