/*
 * Holds the fixed token texts of the DSQL viewer and three keyword tests that compare a name
 * against their tables without regard to case. The literal, DSEL and DSQL tables are separate
 * arrays, and the DSQL table repeats every DSEL entry, so any DSEL keyword is also a DSQL keyword.
 * The two-word phrases such as INNER_JOIN are not in any table, so the tests never match them.
 */
package org.talend.transform.dsql.viewer;

import org.talend.maplang.el.parser.DSELConstants;

public class DsqlConstants {

    public static final String EMPTY_STRING = "";
    public static final String LINE_COMMENT = "//";

    public static final String DOT = ".";
    public static final String DOLLAR = "$";
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String TAB = "\t";
    public static final String SPACE = " ";
    public static final String SINGLE_QUOTE = "'";
    public static final String LOW_DASH = "_";
    public static final String COMMA = ",";
    public static final String LEFT_PAREN = "(";
    public static final String LEFT_SQ_BRACKET = "[";
    /**
     * Reuses the assignment token text defined by the expression language parser, so both always
     * use the same text.
     */
    public static final String ASSIGN = DSELConstants.EQ_1;

    // literals
    public static final String NULL = "null";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * Lower-cases both sides before comparing, so "NULL" and "True" count as literals; a null name
     * throws NullPointerException from name.toLowerCase().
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
     * Declared after isLiteral, but static fields are set when the class initializes, before any
     * call can run.
     */
    public static final String[] LITERALS = new String[] {
            NULL, TRUE, FALSE
    };

    // DSEL keywords
    public static final String NOT_KEYWORD = "not";
    public static final String IF = "if";
    public static final String ELSEIF = "elseif";
    public static final String ELSE = "else";
    public static final String THEN = "then";
    public static final String SWITCH = "switch";
    public static final String CASE = "case";
    public static final String DEFAULT = "default";
    public static final String LET = "let";
    public static final String JAVA = "java";
    public static final String CALL = "call";
    public static final String NEW = "new";

    /**
     * Only the expression-language keywords; "select" is not here, so isDselKeyword("select") is
     * false while isDsqlKeyword("select") is true.
     */
    public static final String[] DSEL_KEYWORDS = new String[] {
            NOT_KEYWORD, IF, ELSEIF, ELSE, THEN,
            SWITCH, CASE, DEFAULT,
            LET, JAVA, CALL, NEW
    };

    /**
     * Scans DSEL_KEYWORDS in order and returns true on the first case-insensitive match, for
     * example "ELSEIF" lower-cases to "elseif" and matches.
     */
    public static boolean isDselKeyword(String name) {
        for (String keyword : DSEL_KEYWORDS) {
            if (keyword.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    // DSQL keywords (DSEL keywords included)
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
    public static final String RECURSIVE = "recursive";

    public static final String DEPTH = "depth";
    public static final String PARENT = "parent";

    public static final String INNER_JOIN = "inner join";
    public static final String LEFT_OUTER_JOIN = "left outer join";
    public static final String GROUP_BY = "group by";
    public static final String GROUP_AS = "group as";
    public static final String ORDER_BY = "order by";
    public static final String UNION_ALL = "union all";
    public static final String RECURSIVE_ON = "recursive on";

    /**
     * Repeats the twelve DSEL keywords, then adds the query words, so isDsqlKeyword accepts a
     * superset of what isDselKeyword accepts.
     */
    public static final String[] DSQL_KEYWORDS = new String[] {
            NOT_KEYWORD, IF, ELSEIF, ELSE, THEN,
            SWITCH, CASE, DEFAULT,
            LET, JAVA, CALL, NEW,
            FROM, SELECT, ENTRY, WHERE, UNNEST, AS, JOIN, INNER, LEFT, OUTER,
            ON, GROUP, ORDER, BY, ASC, DESC, UNION, ALL,
            LIMIT, OFFSET, INDEX, WITH, HAVING, SET, TO, RECURSIVE,
            DEPTH, PARENT
    };

    /**
     * Same loop as isDselKeyword but over the larger table: "Join" matches "join", while "inner
     * join" matches no single entry and returns false.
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
