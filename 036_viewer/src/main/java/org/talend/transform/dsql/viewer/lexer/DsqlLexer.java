/*
 * Lexer contract for DSQL that adds tests for parenthesis, comma and colon tokens to DocLexer.
 */
package org.talend.transform.dsql.viewer.lexer;

import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocToken;

public interface DsqlLexer extends DocLexer {

	boolean isLeftParenthesis(DocToken token);
	boolean isRightParenthesis(DocToken token);
	boolean isComma(DocToken token);
	boolean isColon(DocToken token);

}
