/*
 * Token store behind DocContent: it receives the lexer, the shared line tracker and the full text
 * after each change, and answers token lookups by offset, index, line or region.
 */
package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;

public interface DocTokens {

    void setContent(String content);

    void setLexer(DocLexer lexer);

    void setLineTracker(ILineTracker lineTracker);

    DocToken getTokenAtOffset(int offset);

    DocToken getTokenByIndex(int index);

    List<DocToken> getTokens();

    List<DocToken> getTokens(int lineIndex);

    List<DocToken> getTokens(IRegion region);

}
