/*
 * Extends the document lexer with tests that say whether a token is a left or right parenthesis, a
 * comma or a colon.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocToken;

public interface DsqlLexer extends DocLexer {
	
	boolean isLeftParenthesis(DocToken token);
	
	boolean isRightParenthesis(DocToken token);
	
	boolean isComma(DocToken token);
	
	boolean isColon(DocToken token);
}
