package org.talend.transform.dsql.viewer.lexer;

/**
 * Tells the DSQL lexer which names are functions and which are parameterized expressions, so that a
 * name followed by "(" is coloured as one or the other.
 */
public interface DsqlLexerTokenInfoProvider {

    boolean isFunction(String image);

    boolean isParamExpr(String image);
}
