/*
 * A JFace document whose text lives in an inner string store and whose tokens are kept by a
 * DocTokens. Each set or replace on the store saves the new text, hands the whole content to
 * DocTokens and then calls the DocContentModifyListeners, using the whole-text or the replace
 * callback to match. While notifications are blocked, both the token update and the listener calls
 * are skipped. The line tracker is shared with DocTokens, and every token query here delegates to
 * it.
 */
package org.talend.transform.doc.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;

public class DocContent extends AbstractDocument {

    public static final String EMPTY_CONTENT = ""; //$NON-NLS-1$

    /**
     * Receives the whole text after each unblocked change and answers every token query of this
     * class.
     */
    private DocTokens docTokens;

    private List<DocContentModifyListener> listeners = new ArrayList<>();

    /**
     * When true, store changes update the text only: tokens are not refreshed and listeners are
     * not called.
     */
    private boolean notificationBlocked;

    private DocLexer lexer;

    public DocContent() {
        this(new DefaultDocTokens());
    }

    /**
     * The store and tracker are installed with empty text before completeInitialization, which
     * AbstractDocument requires once both are set; the tracker is handed to docTokens first so
     * that token line lookups use the document's own line data.
     */
    public DocContent(DocTokens docTokens) {
        this.docTokens = docTokens;

        // StyledText will fail when content is null
        setTextStore(createDocStore());
        ILineTracker lineTracker = createLineTracker();

        if (docTokens != null) {
            docTokens.setLineTracker(lineTracker);
        }

        setLineTracker(lineTracker);
        completeInitialization();
    }

    public boolean isNotificationBlocked() {
        return notificationBlocked;
    }

    public void setNotificationBlocked(boolean notificationsBlocked) {
        this.notificationBlocked = notificationsBlocked;
    }

    public void setLexer(DocLexer lexer) {
        this.lexer = lexer;
        docTokens.setLexer(lexer);
    }

    public DocLexer getLexer() {
        return lexer;
    }

    private IDocStore createDocStore() {
        return new InternalDocStore(EMPTY_CONTENT);
    }

    public IDocStore getDocStore() {
        return (IDocStore) this.getStore();
    }

    private ILineTracker createLineTracker() {
        ILineTracker lineTracker = new DefaultLineTracker();
        // StyledText will fail when content is null
        lineTracker.set(EMPTY_CONTENT);

        return lineTracker;
    }

    public ILineTracker getLineTracker() {
        return getTracker();
    }

    /**
     * Adds the column to the tracker's start offset for the line without checking the line's
     * length; for a line starting at offset 10, column 3 gives 13. An invalid line returns -1.
     */
    public int getOffset(int line, int column) {
        try {
            int lineOffset = getTracker().getLineOffset(line);
            return lineOffset + column;
        } catch (BadLocationException e) {
            return -1;
        }
    }

    public List<DocToken> getTokens() {
        return docTokens.getTokens();
    }

    public List<DocToken> getTokens(int lineIndex) {
        return docTokens.getTokens(lineIndex);
    }

    public List<DocToken> getTokens(IRegion region) {
        return docTokens.getTokens(region);
    }

    public DocToken getTokenAtOffset(int offset) {
        return docTokens.getTokenAtOffset(offset);
    }

    public DocToken getTokenByIndex(int index) {
        return docTokens.getTokenByIndex(index);
    }

    public DocToken getNextToken(DocToken token) {
        return getTokenByIndex(token.getIndex() + 1);
    }

    public DocToken getPreviousToken(DocToken token) {
        return getTokenByIndex(token.getIndex() - 1);
    }

    /**
     * Steps back one character at a time until some token covers the position; with a token over
     * offsets 0 to 4 (end excluded) and offset 5, it checks 5, then 4, and finds the token at 3.
     * Returns null if no token is found down to offset 0.
     */
    public DocToken getPreviousToken(int offset) {
        int pos = offset;
        DocToken token = getTokenAtOffset(pos);
        while (token == null && pos > 0) {
            pos--;
            token = getTokenAtOffset(pos);
        }
        return token;
    }

    /**
     * Called by the store after set, with the whole new text.
     */
    protected void modified(String newContent) {
        if (isNotificationBlocked()) {
            return;
        }

        docTokens.setContent(newContent);

        notifyListeners();
    }

    /**
     * Called by the store after replace; listeners get the replaced range and the inserted text,
     * while DocTokens still receives the whole content.
     */
    protected void modified(String newContent, int start, int replaceLength, String newText) {
        if (isNotificationBlocked()) {
            return;
        }

        docTokens.setContent(newContent);

        notifyListeners(start, replaceLength, newText);
    }

    public boolean isEmpty() {
        String content = get();
        if (content == null || content.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void addDocContentModifyListener(DocContentModifyListener listener) {
        listeners.add(listener);
    }

    public void removeDocContentModifyListener(DocContentModifyListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners() {
        for (DocContentModifyListener listener : listeners) {
            listener.modified(this);
        }
    }

    protected void notifyListeners(int start, int replaceLength, String newText) {
        for (DocContentModifyListener listener : listeners) {
            listener.modified(this, start, replaceLength, newText);
        }
    }

    /**
     * Inner class so that set and replace can report to the enclosing document through modified.
     */
    private class InternalDocStore implements IDocStore {

        private String content;

        public InternalDocStore(String initialContent) {
            this.content = initialContent;
        }

        @Override
        public String getContent() {
            return content;
        }

        public char get(int offset) {
            return content.charAt(offset);
        }

        public String get(int offset, int length) {
            return content.substring(offset, offset + length);
        }

        public int getLength() {
            return content.length();
        }

        public void set(String text) {
            this.content = text;
            DocContent.this.modified(this.content);
        }

        /**
         * A null content is treated as empty before DocTextUtils splices in the text at offset,
         * removing length characters.
         */
        public void replace(int offset, int length, String text) {
            if (this.content == null) {
                this.content = ""; //$NON-NLS-1$
            }

            this.content = DocTextUtils.replace(this.content, offset, length, text);
            DocContent.this.modified(this.content, offset, length, text);
        }
    }

}
