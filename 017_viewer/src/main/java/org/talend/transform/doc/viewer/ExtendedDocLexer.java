/*
 * Extends DocLexer with a tokenize variant that also takes a line tracker and a full-text flag.
 */
package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;

public interface ExtendedDocLexer extends DocLexer {
	List<? extends DocToken> tokenize(String content, ILineTracker lineTracker,
			boolean fullText) throws DocLexerException;
}
