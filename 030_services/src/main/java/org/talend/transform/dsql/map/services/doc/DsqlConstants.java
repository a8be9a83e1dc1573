/*
 * Shared string constants for the DSQL document lexer: punctuation, whitespace, literal words and
 * keyword tables, with case-insensitive membership tests over them. DSQL_KEYWORDS repeats all
 * twelve DSEL statement keywords and adds every query clause keyword declared here, so
 * isDsqlKeyword accepts anything isDselKeyword does. Compound keywords are space-joined strings
 * built from single words and belong to no table, so the membership tests reject them.
 * BaseDsqlLexer instead recognises such pairs one token at a time.
 */
package org.talend.transform.dsql.map.services.doc;

import org.talend.maplang.el.parser.DSELConstants;

public class DsqlConstants {

    /**
     * Serves as the idle state of the java-call tracking in BaseDsqlLexer.
     */
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$

    public static final String LINE_COMMENT = "//"; //$NON-NLS-1$

    public static final String DOT = "."; //$NON-NLS-1$

    public static final String DOLLAR = "$"; //$NON-NLS-1$

    public static final String CR = "\r"; //$NON-NLS-1$

    public static final String LF = "\n"; //$NON-NLS-1$

    public static final String TAB = "\t"; //$NON-NLS-1$

    public static final String SPACE = " "; //$NON-NLS-1$

    public static final String SINGLE_QUOTE = "\'"; //$NON-NLS-1$

    public static final String LOW_DASH = "_"; //$NON-NLS-1$

    public static final String COMMA = ","; //$NON-NLS-1$

    public static final String LEFT_PAREN = "("; //$NON-NLS-1$

    public static final String LEFT_SQ_BRACKET = "["; //$NON-NLS-1$

    /**
     * Taken from the expression-language parser constant rather than written as a literal, so it
     * follows the image the parser uses for assignment.
     */
    public static final String ASSIGN = DSELConstants.EQ_1;

    public static final String NULL = "null";

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    /****************************************
     * Statement/expression keywords of DSEL *
     ****************************************/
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
     * Statement keywords only; isDselKeyword checks this table, which holds no query clause words.
     */
    public static final String[] DSEL_KEYWORDS = { NOT_KEYWORD, IF, ELSEIF, ELSE, THEN, SWITCH, CASE, DEFAULT, LET, JAVA,
            CALL, NEW, };

    /**
     * Lowercases both sides on every call, so JAVA, Java and java all match. A null name throws
     * NullPointerException, because toLowerCase is called on it.
     */
    public static boolean isDselKeyword(String name) {
        for (String keyword : DSEL_KEYWORDS) {
            if (keyword.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /****************************************
     * DSQL Literals *
     ****************************************/
    public static final String[] LITERALS = { NULL, TRUE, FALSE, };

    /**
     * Same case-insensitive linear scan, over null, true and false. BaseDsqlLexer assigns the
     * literal type only after the keyword check fails.
     */
    public static boolean isLiteral(String name) {
        for (String literal : LITERALS) {
            if (literal.toLowerCase().equals(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /****************************************
     * Query Clause keywords of DSQL *
     ****************************************/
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

    /****************************************
     * Compound keywords of DSQL *
     ****************************************/

    public static final String INNER_JOIN = INNER + SPACE + JOIN;
    /**
     * Yields the single string left outer join, with one space between the words.
     */
    public static final String LEFT_OUTER_JOIN = LEFT + SPACE + OUTER + SPACE + JOIN;
    public static final String GROUP_BY = GROUP + SPACE + BY;
    public static final String GROUP_AS = GROUP + SPACE + AS;
    public static final String ORDER_BY = ORDER + SPACE + BY;
    public static final String UNION_ALL = UNION + SPACE + ALL;
    public static final String RECURSIVE_ON = RECURSIVE + SPACE + ON;

    public static final String[] DSQL_KEYWORDS = { NOT_KEYWORD, IF, ELSEIF, ELSE, THEN, SWITCH, CASE, DEFAULT, LET, JAVA,
            CALL, NEW, FROM, SELECT, ENTRY, WHERE, UNNEST, AS, JOIN, INNER, LEFT, OUTER, ON, GROUP, ORDER, BY, ASC, DESC,
            UNION, ALL, LIMIT, OFFSET, INDEX, WITH, HAVING, SET, TO, RECURSIVE, DEPTH, PARENT };

    /**
     * Linear scan over the 40 entries on each call; BaseDsqlLexer runs it through isKeyword for
     * every plain identifier.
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
