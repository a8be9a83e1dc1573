/*
 * getDataSource loads the configured driver class, if any, and wraps the configuration in a
 * DataSource that opens a new connection through DriverManager on each getConnection call. The
 * URL, user and password are read from the DatabaseConfig at each call. The log writer and login
 * timeout are only kept in fields and returned by their getters.
 */
package org.talend.transform.io.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.talend.transform.runtime.common.MapConfigurationException;

/**
 * Data sources of database configurations: each connection is opened through the JDBC driver
 * manager (the driver class, when given, is loaded first).
 */
public final class DataSourceFactory {

	private DataSourceFactory() {
	}

	public static DataSource getDataSource(DatabaseConfig cfg) {
		// A null or empty driver skips loading, leaving DriverManager to find an already
		// registered driver for the URL.
		if (cfg.getDriver() != null && !cfg.getDriver().isEmpty()) {
			try {
				// Loading with initialization runs the driver's static block, which registers it
				// with DriverManager; the thread's context class loader lets drivers on that
				// loader's class path be found.
				Class.forName(cfg.getDriver(), true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				// A missing driver class fails here, when the data source is made, not at the
				// first connection.
				throw new MapConfigurationException(e.getMessage(), e);
			}
		}
		return new DriverManagerDataSource(cfg);
	}

	private static final class DriverManagerDataSource implements DataSource {
		private final DatabaseConfig _cfg;
		private PrintWriter _logWriter;
		private int _loginTimeout;

		DriverManagerDataSource(DatabaseConfig cfg) {
			_cfg = cfg;
		}

		@Override
		public Connection getConnection() throws SQLException {
			return getConnection(_cfg.getUser(), _cfg.getPassword());
		}

		@Override
		public Connection getConnection(String username, String password) throws SQLException {
			// A null username selects the URL-only form, so credentials can be carried in the URL;
			// the password is then ignored even if set.
			return username == null ? DriverManager.getConnection(_cfg.getUrl())
					: DriverManager.getConnection(_cfg.getUrl(), username, password);
		}

		@Override
		public PrintWriter getLogWriter() {
			return _logWriter;
		}

		@Override
		public void setLogWriter(PrintWriter out) {
			_logWriter = out;
		}

		@Override
		public void setLoginTimeout(int seconds) {
			_loginTimeout = seconds;
		}

		@Override
		public int getLoginTimeout() {
			return _loginTimeout;
		}

		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException();
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			// There is no wrapped delegate, so unwrap succeeds only for types this object itself
			// implements.
			if (iface.isInstance(this)) {
				return iface.cast(this);
			}
			throw new SQLException("not a wrapper of " + iface.getName());
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}
	}
}
