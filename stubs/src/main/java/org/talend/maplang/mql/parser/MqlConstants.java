// Stand-in for the DSQL language library (not served): the keywords of the query language as they are written.
package org.talend.maplang.mql.parser;

public final class MqlConstants {

	public static final String SELECT = "SELECT";
	public static final String FROM = "FROM";
	public static final String UNNEST = "UNNEST";
	public static final String WHERE = "WHERE";
	public static final String AS = "AS";
	public static final String INDEX = "INDEX";
	public static final String JOIN = "JOIN";
	public static final String INNER_JOIN = "INNER JOIN";
	public static final String LEFT_OUTER_JOIN = "LEFT OUTER JOIN";
	public static final String ON = "ON";
	public static final String GROUP_BY = "GROUP BY";
	public static final String GROUP_AS = "GROUP AS";
	public static final String HAVING = "HAVING";
	public static final String ORDER_BY = "ORDER BY";
	public static final String ASC = "ASC";
	public static final String DESC = "DESC";
	public static final String LIMIT = "LIMIT";
	public static final String OFFSET = "OFFSET";
	public static final String LET = "LET";
	public static final String SET = "SET";
	public static final String WITH = "WITH";
	public static final String IF = "IF";
	public static final String ELSEIF = "ELSEIF";
	public static final String ELSE = "ELSE";
	public static final String ENTRY = "ENTRY";
	public static final String UNION_ALL = "UNION ALL";
	public static final String RECURSIVE_ON = "RECURSIVE ON";
	public static final String DEPTH = "DEPTH";
	public static final String PARENT = "PARENT";
	public static final String TO = "TO";

	private MqlConstants() {
	}
}
