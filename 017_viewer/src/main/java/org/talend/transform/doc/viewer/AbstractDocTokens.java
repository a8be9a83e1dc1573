/*
 * Keeps the content string, lexer and line tracker that token collections share, and supplies the
 * offset tests and lexing step that subclasses build on. Subclasses need all three set through the
 * setters before they query. populateTokens passes text and a line tracker to the lexer and
 * appends what it returns, and getTokenAtOffset scans a list in order for the first token covering
 * an offset.
 */
package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;

public abstract class AbstractDocTokens implements DocTokens {

    private String content;

    private DocLexer lexer;

    private ILineTracker lineTracker;

    /**
     * @return the content
     */
    protected String getContent() {
        return this.content;
    }

    /**
     * @param content the content to set
     */
    @Override
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the lexer
     */
    protected DocLexer getLexer() {
        return this.lexer;
    }

    /**
     * @param lexer the lexer to set
     */
    @Override
    public void setLexer(DocLexer lexer) {
        this.lexer = lexer;
    }

    /**
     * @return the lineTracker
     */
    protected ILineTracker getLineTracker() {
        return this.lineTracker;
    }

    /**
     * @param lineTracker the lineTracker to set
     */
    @Override
    public void setLineTracker(ILineTracker lineTracker) {
        this.lineTracker = lineTracker;
    }

    /**
     * Half-open test: token [10,20) contains offsets 10 through 19 but not 20.
     */
    protected boolean isOffsetInside(int offset, DocToken token) {
        if (offset >= token.getBeginOffset() && offset < token.getEndOffset()) {
            return true;
        }
        return false;
    }

    /**
     * Both bounds are inclusive, so a token that only touches counts: token [10,20) matches a
     * region starting at 20.
     */
    protected boolean isTokenPartiallyInsideRegion(DocToken token, IRegion region) {
        return token.getEndOffset() >= region.getOffset()
                && token.getBeginOffset() <= region.getOffset() + region.getLength();
    }

    /**
     * Strict on both sides: token [10,20) does not match range [20,30), unlike
     * isTokenPartiallyInsideRegion.
     */
    protected boolean isTokenInsideOffsetRange(DocToken token, int startOffset, int endOffset) {
        return token.getEndOffset() > startOffset && token.getBeginOffset() < endOffset;
    }

    protected void populateTokens(String value, List<DocToken> tokens, ILineTracker lineTracker) {
        // A missing lexer fails here with DocContentException instead of a NullPointerException.
        if (getLexer() == null) {
            throw new DocContentException(Messages.getMessage("DocContent.lexerMissing"));
        }
        tokens.addAll(getLexer().tokenize(value, lineTracker));
    }

    /**
     * Gives null when no token covers the offset, for example whitespace between tokens.
     */
    protected DocToken getTokenAtOffset(List<DocToken> tokens, int offset) {
        for (DocToken token : tokens) {
            if (isOffsetInside(offset, token)) {
                return token;
            }
        }
        return null;
    }

}
