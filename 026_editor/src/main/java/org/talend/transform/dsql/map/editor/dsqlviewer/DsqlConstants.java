/*
 * Holds the string tokens of the DSQL expression and query language, together with the keyword
 * tables built from them. Each isX method does a case-insensitive linear search of its table. The
 * single-word table is used for recognition, while a separate table offers keywords and multi-word
 * phrases as proposals. All matching lowercases both sides, so "SWITCH" and "Switch" count as
 * keywords too.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

public class DsqlConstants {

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	public static final String LINE_COMMENT = "//"; //$NON-NLS-1$
	
	public static final String DOT = "."; //$NON-NLS-1$

	public static final String DOLLAR = "$"; //$NON-NLS-1$

	public static final String CR = "\r"; //$NON-NLS-1$

	public static final String LF = "\n"; //$NON-NLS-1$

	public static final String TAB = "\t"; //$NON-NLS-1$

	public static final String SPACE = " "; //$NON-NLS-1$

	public static final String SINGLE_QUOTE = "'"; //$NON-NLS-1$

	public static final String LOW_DASH = "_"; //$NON-NLS-1$

	public static final String COMMA = ","; //$NON-NLS-1$
	public static final String LEFT_PAREN = "(";

	public static final String NULL = "null";

	public static final String TRUE = "true";

	public static final String FALSE = "false";

	public static final String NOT_KEYWORD = "not";

	public static final String IF = "if";

	public static final String ELSEIF = "elseif";

	public static final String ELSE = "else";

	public static final String SWITCH = "switch";

	public static final String CASE = "case";

	public static final String DEFAULT = "default";

	public static final String LET = "let"; 
	
	public static final String JAVA = "java";
	
	public static final String CALL = "call";
	
	public static final String NEW = "new";

	/**
	 * These are the expression-level keywords only. The full DSQL_KEYWORDS table repeats all
	 * eleven of them and adds the query words.
	 */
	public static final String[] DSEL_KEYWORDS = new String[] { 
		NOT_KEYWORD, 
		IF, 
		ELSEIF, 
		ELSE, 
		SWITCH, 
		CASE,
		DEFAULT, 
		LET, 
		JAVA, 
		CALL, 
		NEW};

	/**
	 * Lowercases both the entry and the argument before comparing, so a null name throws
	 * NullPointerException. For example, "ElseIf" matches ELSEIF.
	 */
	public static boolean isDselKeyword(String name) {
		for (String keyword : DSEL_KEYWORDS) {
			if (keyword.toLowerCase().equals(name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Word-like literal values, kept apart from the keywords.
	 */
	public static final String[] LITERALS = new String[] { 
			NULL, 
			TRUE, 
			FALSE,
	};

	/**
	 * Uses the same case-insensitive search as isDselKeyword, so "NULL" and "True" both return
	 * true.
	 */
	public static boolean isLiteral(String name) {
		for (String keyword : LITERALS) {
			if (keyword.toLowerCase().equals(name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Single query words; some of them are also used to build the phrases below.
	 */
	public static final String FROM = "from"; 
	public static final String SELECT = "select";
	public static final String ENTRY = "entry";
	public static final String WHERE = "where";
	public static final String UNNEST = "unnest"; 
	public static final String AS = "as"; 
	public static final String JOIN = "join"; 
	public static final String INNER = "inner";
	public static final String LEFT = "left";
	public static final String OUTER = "outer";
	public static final String ON = "on";
	public static final String GROUP = "group"; 
	public static final String ORDER = "order"; 
	public static final String BY = "by"; 
	public static final String ASC = "asc";
	public static final String DESC = "desc";
	public static final String UNION = "union";
	public static final String ALL = "all";
	public static final String LIMIT = "limit"; 
	public static final String OFFSET = "offset";
	public static final String INDEX = "index";
	public static final String WITH = "with";
	public static final String HAVING = "having";
	public static final String SET = "set";
	public static final String TO = "to";

	/**
	 * These phrases appear only in the proposals table. There they stand in place of INNER, LEFT,
	 * OUTER, GROUP, ORDER, BY, UNION and ALL, while JAVA, CALL, NEW, SET and TO are not proposed
	 * at all.
	 */
	public static final String INNER_JOIN = "inner join";
	public static final String LEFT_OUTER_JOIN = "left outer join"; 
	public static final String GROUP_BY = "group by"; 
	public static final String GROUP_AS = "group as"; 
	public static final String ORDER_BY = "order by"; 
	public static final String UNION_ALL = "union all";
	public static final String HAVING_OFFSET_INDEX = "having offset index";

	// single keywords recognized when tokenizing
	public static final String[] DSQL_KEYWORDS = new String[] { NOT_KEYWORD, IF, ELSEIF, ELSE, 
			SWITCH, CASE, DEFAULT, LET, JAVA, CALL, NEW,
			FROM, SELECT, ENTRY, WHERE, UNNEST, AS, JOIN, INNER, LEFT, OUTER, ON, GROUP, ORDER, BY, ASC, DESC,
			UNION, ALL, LIMIT, OFFSET, INDEX, WITH, HAVING, SET, TO };
	

	// keywords and keyword phrases offered as proposals
	public static final String[] DSQL_KEYWORDS_FOR_PROPOSALS = new String[] { 
			NOT_KEYWORD, IF, ELSEIF, ELSE, SWITCH, CASE, DEFAULT, LET,
			FROM, SELECT, ENTRY, WHERE, UNNEST, AS, JOIN, INNER_JOIN,
			LEFT_OUTER_JOIN, ON, GROUP_BY, GROUP_AS, ORDER_BY, ASC, DESC, UNION_ALL, LIMIT, OFFSET, INDEX, WITH, HAVING, HAVING_OFFSET_INDEX
	};
	

	/**
	 * Checks single words only, so a phrase such as "group by" returns false even though "group"
	 * and "by" each return true.
	 */
	public static boolean isDsqlKeyword(String name) {
		for (String keyword : DSQL_KEYWORDS) {
			if (keyword.toLowerCase().equals(name.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
	

}
