package org.talend.transform.dsql.function.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;

/**
 * Reads the one-column SELECT and UPDATE statements of the database functions and writes the
 * matching UPDATE or SELECT, the values staying '?' parameters.
 */
public class DatabaseLookupSQLParserGenerator {

	private static final Pattern SELECT = Pattern.compile(
			"\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\S+)(?:\\s+WHERE\\s+(.+?))?\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern UPDATE = Pattern.compile(
			"\\s*UPDATE\\s+(\\S+)\\s+SET\\s+((\\S+?)\\s*=\\s*.+?)(?:\\s+WHERE\\s+(.+?))?\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * SELECT column FROM table [WHERE condition]: the table, the column and the condition, if any.
	 */
	public List<String> parseSelectStatement(String sqlSelect) {
		Matcher m = SELECT.matcher(sqlSelect);
		if (!m.matches() || m.group(1).contains(",")) {
			throw new ExprLangFunctionException("Not a SELECT of one column: " + sqlSelect);
		}
		List<String> fragments = new ArrayList<>();
		fragments.add(m.group(2));
		fragments.add(m.group(1).trim());
		if (m.group(3) != null) {
			fragments.add(m.group(3));
		}
		return fragments;
	}

	/**
	 * UPDATE table SET column = expression [WHERE condition]: the table, the column, the SET
	 * assignment and the condition, if any.
	 */
	public List<String> parseUpdateStatement(String sqlUpdate) {
		Matcher m = UPDATE.matcher(sqlUpdate);
		if (!m.matches()) {
			throw new ExprLangFunctionException("Not an UPDATE of one column: " + sqlUpdate);
		}
		List<String> fragments = new ArrayList<>();
		fragments.add(m.group(1));
		fragments.add(m.group(3));
		fragments.add(m.group(2));
		if (m.group(4) != null) {
			fragments.add(m.group(4));
		}
		return fragments;
	}

	/** The assignment of a new value to the column: "column = ?". */
	public String generateSetClause(String columnName) {
		return columnName + " = ?";
	}

	public String generateSelectStatement(String tableName, String columnName, String whereExpression) {
		return "SELECT " + columnName + " FROM " + tableName + where(whereExpression);
	}

	public String generateUpdateStatement(String tableName, String columnName, String whereExpression) {
		return "UPDATE " + tableName + " SET " + generateSetClause(columnName) + where(whereExpression);
	}

	private static String where(String whereExpression) {
		return whereExpression == null ? "" : " WHERE " + whereExpression;
	}

	/**
	 * The arguments of the condition: those after the ones of the SET assignment (one per '?' in
	 * it, outside quotes).
	 */
	public List<String> getUpdateWhereArgs(List<String> updateArgs, String setExpression) {
		int setArgs = countParameters(setExpression);
		return new ArrayList<>(updateArgs.subList(Math.min(setArgs, updateArgs.size()), updateArgs.size()));
	}

	private static int countParameters(String sql) {
		int count = 0;
		boolean quoted = false;
		for (char c : sql.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == '?' && !quoted) {
				count++;
			}
		}
		return count;
	}
}
