/*
 * Lexes the whole content into one cached list on the first query and answers every lookup from
 * that list. Each setter drops the list, so the next query lexes again with the current content,
 * lexer and line tracker.
 */
package org.talend.transform.doc.viewer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;

public class DefaultDocTokens extends AbstractDocTokens {
    
    /**
     * Null means not yet lexed or invalidated; blank content still yields an empty, non-null list
     * after tokenize.
     */
    private List<DocToken> tokens;

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.AbstractDocTokens#setContent(java.lang.String)
     */
    @Override
    public void setContent(String content) {
        this.tokens = null;
        super.setContent(content);
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.AbstractDocTokens#setLexer(org.talend.transform.doc.viewer.DocLexer)
     */
    @Override
    public void setLexer(DocLexer lexer) {
        this.tokens = null;
        super.setLexer(lexer);
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.AbstractDocTokens#setLineTracker(org.eclipse.jface.text.ILineTracker)
     */
    @Override
    public void setLineTracker(ILineTracker lineTracker) {
        this.tokens = null;
        super.setLineTracker(lineTracker);
    }

    @Override
    public DocToken getTokenAtOffset(int offset) {
        if (this.tokens == null) {
            tokenize();
        }
        return getTokenAtOffset(this.tokens, offset);
    }
    
    @Override
    public DocToken getTokenByIndex(int index) {
        if (this.tokens == null) {
            tokenize();
        }
        // Indexes out of range, including negative ones, return null instead of throwing.
        return ((index >= 0) && (index < this.tokens.size())) ? this.tokens.get(index) : null;
    }

    @Override
    public List<DocToken> getTokens() {
        if (this.tokens == null) {
            tokenize();
        }
        // Returns the cached list itself, so changes a caller makes to it show in later queries.
        return this.tokens;
    }

    @Override
    public List<DocToken> getTokens(int lineIndex) {
        if (this.tokens == null) {
            tokenize();
        }
        List<DocToken> result = new ArrayList<>();
        for (DocToken token : this.tokens) {
            if (token.getLineIndex() == lineIndex) {
                result.add(token);
            } else if (token.getLineIndex() > lineIndex) {
                break;
            }
        }
        return result;
    }
    
    @Override
    public List<DocToken> getTokens(IRegion region) {
        if (this.tokens == null) {
            tokenize();
        }
        // Tokens that only touch the region are included, because the region's bounds are
        // inclusive.
        return this.tokens
                .stream()
                .filter(t -> isTokenPartiallyInsideRegion(t, region))
                .collect(Collectors.toList());
    }
    
    protected void tokenize() {
        // Reuses an existing list, so lists handed out earlier are emptied and refilled in place.
        if (this.tokens != null) {
            this.tokens.clear();
        } else {
            this.tokens = new ArrayList<>();
        }
        String content = getContent();
        if (content != null && !content.trim().isEmpty()) {
            populateTokens(content, this.tokens, getLineTracker());
        }
    }


}
