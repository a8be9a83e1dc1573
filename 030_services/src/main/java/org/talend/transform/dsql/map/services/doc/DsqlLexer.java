/*
 * Joins the document-viewer lexer contract with the DSQL viewer lexer contract, and adds tests
 * that class a DocToken as parenthesis, comma or colon.
 */
package org.talend.transform.dsql.map.services.doc;

import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocToken;

public interface DsqlLexer extends DocLexer, org.talend.transform.dsql.viewer.lexer.DsqlLexer {

    boolean isLeftParenthesis(DocToken token);

    boolean isRightParenthesis(DocToken token);

    boolean isComma(DocToken token);

    boolean isColon(DocToken token);

}
