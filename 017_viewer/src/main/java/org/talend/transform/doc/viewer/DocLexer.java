/*
 * Turns text into tokens, using the line tracker for line positions; DocContent passes its lexer
 * on to its DocTokens.
 */
package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;

public interface DocLexer {

    List<? extends DocToken> tokenize(String texte, ILineTracker lineTracker) throws DocLexerException;
    
}
