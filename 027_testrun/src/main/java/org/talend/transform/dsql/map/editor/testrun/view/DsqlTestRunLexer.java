/*
 * Lexer that tokenizes with a swappable inner lexer first. If that lexer throws DocLexerException,
 * it tokenizes the same content with a default lexer, so content the inner lexer rejects still
 * gets tokens. The inner lexer must be set before tokenize is called.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocLexerException;
import org.talend.transform.doc.viewer.DocToken;

public class DsqlTestRunLexer implements DocLexer {

	private DocLexer defaultLexer = new DefaultDocLexer();
	
	private DocLexer internalLexer;
	
	public void setInternalLexer(DocLexer internalLexer) {
		this.internalLexer = internalLexer;
	}
	
	public DocLexer getInternalLexer() {
		return internalLexer;
	}
	
	@Override
	public List<? extends DocToken> tokenize(String content, ILineTracker lineTracker) throws DocLexerException {
		try {
			return internalLexer.tokenize(content, lineTracker);
		}
		catch (DocLexerException e) {
			return defaultLexer.tokenize(content, lineTracker);
		}
	}
	
}
