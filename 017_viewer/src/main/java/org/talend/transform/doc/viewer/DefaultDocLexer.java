/*
 * Lexer that returns an empty list for any content and line tracker, so token collections built
 * with it hold no tokens.
 */
package org.talend.transform.doc.viewer;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.ILineTracker;

public class DefaultDocLexer implements DocLexer {
    
    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.DocLexer#tokenize(java.lang.String, org.eclipse.jface.text.ILineTracker)
     */
    @Override
    public List<? extends DocToken> tokenize(String content, ILineTracker lineTracker) throws DocLexerException {
        return Collections.emptyList();
    }

}
