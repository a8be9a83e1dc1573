/*
 * lookup and update each take a new connection, prepare the statement, bind every parameter by its
 * type code and run it. Try-with-resources closes the result set, statement and connection in
 * reverse order. An SQLException becomes a MapExecutionException with the same message; a parse
 * failure of a parameter's text escapes unwrapped.
 */
package org.talend.transform.io.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

import javax.sql.DataSource;

import org.talend.transform.runtime.common.MapExecutionException;

/**
 * Runs the SQL statements of the database functions of maps: the values are bound as parameters,
 * each given as text with its java.sql.Types code (also as text).
 */
public final class DatabaseLookup {

	private DatabaseLookup() {
	}

	/**
	 * The first column of the first row of the SELECT, as text; null when no row matches.
	 */
	public static String lookup(DataSource dataSource, String sqlSelect, List<String> parms, List<String> parmTypes) {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = prepare(connection, sqlSelect, parms, parmTypes);
				ResultSet rs = statement.executeQuery()) {
			// Only the first column of the first row is read; a SQL NULL there also gives null,
			// the same as no row.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new MapExecutionException(e.getMessage(), e);
		}
	}

	/**
	 * Runs the UPDATE (or INSERT, DELETE); the number of rows changed.
	 */
	public static int update(DataSource dataSource, String sqlUpdate, List<String> parms, List<String> parmTypes) {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = prepare(connection, sqlUpdate, parms, parmTypes)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new MapExecutionException(e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<String> parms,
			List<String> parmTypes) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parms.size(); i++) {
			// Type codes are decimal text of java.sql.Types values. A parameter without a type
			// code binds as VARCHAR, and extra type codes are ignored; for example, parms
			// ["7","x"] with types ["4"] bind 7 as INTEGER and "x" as text. JDBC indexes start at
			// 1.
			int type = i < parmTypes.size() ? Integer.parseInt(parmTypes.get(i)) : Types.VARCHAR;
			setParameter(statement, i + 1, parms.get(i), type);
		}
		return statement;
	}

	private static void setParameter(PreparedStatement statement, int index, String value, int type)
			throws SQLException {
		// A null value binds SQL NULL with its type code, so the typed parsing below never sees
		// null.
		if (value == null) {
			statement.setNull(index, type);
			return;
		}
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// Numeric, boolean and temporal values are trimmed before parsing; text values in the
			// default branch keep their spaces.
			statement.setInt(index, Integer.parseInt(value.trim()));
			break;
		case Types.BIGINT:
			statement.setLong(index, Long.parseLong(value.trim()));
			break;
		case Types.DECIMAL:
			statement.setBigDecimal(index, new BigDecimal(value.trim()));
			break;
		case Types.BOOLEAN:
			// Boolean.parseBoolean gives true only for "true" in any case; any other text binds
			// false.
			statement.setBoolean(index, Boolean.parseBoolean(value.trim()));
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			statement.setDouble(index, Double.parseDouble(value.trim()));
			break;
		case Types.TIMESTAMP:
			// The text must be ISO-8601 local date-time, with a 'T' between date and time and no
			// offset.
			statement.setObject(index, LocalDateTime.parse(value.trim()));
			break;
		case Types.DATE:
			statement.setObject(index, LocalDate.parse(value.trim()));
			break;
		case Types.TIME:
			statement.setObject(index, LocalTime.parse(value.trim()));
			break;
		default:
			// Other codes, such as CHAR, NUMERIC or REAL, bind the untrimmed text and leave any
			// conversion to the driver.
			statement.setString(index, value);
		}
	}
}
