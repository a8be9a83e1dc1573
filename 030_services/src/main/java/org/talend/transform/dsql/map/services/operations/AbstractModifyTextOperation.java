/*
 * Describes one text replacement inside a map element, given as a start offset, a replaced length
 * and inserted text, and classifies it so the caret can be placed. Subclasses supply the current
 * text through getInitialContent. setup then records the replaced substring, picks DELETE, APPEND
 * or OTHER, and works out the caret offsets before and after the edit. The constructor does not
 * call setup, so kind, replacedText and both caret offsets stay unset until a subclass runs it.
 * The enclosing composite is stored through setParentCompoOp.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Base for all operations which modify a DSQLMapElem text.
 * 
 */
public abstract class AbstractModifyTextOperation extends AbstractDsqlOperation implements ModifyTextOperation {

    protected CompositeDsqlOperation parentCompoOp;

    protected int start;

    protected int replaceLength;

    protected String replacedText;

    protected String newText;

    protected Kind kind;

    protected int startCaretOffset;

    protected int endCaretOffset;

    protected AbstractModifyTextOperation(final DsqlMapServices dsqlMapServices, final IUndoContext undoContext,
            final String label, final DSQLMapElem mapElem, final int start, final int replaceLength, final String newText) {
        super(dsqlMapServices, undoContext, label, mapElem);
        this.start = start;
        this.replaceLength = replaceLength;
        this.newText = newText;
    }

    protected abstract String getInitialContent();

    /**
     * Requires start >= 0 and start + replaceLength no longer than the initial content, or
     * substring throws. When getInitialContent returns null, replacedText stays null.
     */
    protected final void setup(final int start, final int replaceLength, final String newText) {
        String initialContent = getInitialContent();

        if (initialContent != null) {
            // set replacedText from start and length
            this.replacedText = initialContent.substring(start, start + replaceLength);
        }

        this.startCaretOffset = start;

        if ((newText == null || newText.isEmpty()) && replaceLength > 0) {
            // text removed and nothing inserted
            this.kind = Kind.DELETE;
            // For start 5 and replaceLength 2, the end caret offset becomes 3.
            this.endCaretOffset = startCaretOffset - replaceLength;
        } else {
            // APPEND covers a pure insertion, or a replacement whose new text begins with the text
            // it replaces, such as replacing "ab" with "abc".
            if (newText.length() >= 1 && (replaceLength == 0 || replacedText != null && newText.startsWith(replacedText))) {

                this.kind = Kind.APPEND;
                this.endCaretOffset = startCaretOffset + newText.length();

                if (replaceLength > 0 && this.replacedText != null && newText.startsWith(replacedText)) {
                    // The start caret moves past the kept prefix: at start 4, replacing "ab" with
                    // "abc" gives a start caret of 6 and an end caret of 7.
                    this.startCaretOffset = start + replaceLength;
                }

            } else {

                // Any other replacement, for example "ab" with "x" at start 4, puts the end caret
                // at 5.
                this.kind = Kind.OTHER;
                this.endCaretOffset = startCaretOffset + newText.length();
            }
        }
    }

    @Override
    public CompositeDsqlOperation getParentCompoOp() {
        return parentCompoOp;
    }

    @Override
    public void setParentCompoOp(final CompositeDsqlOperation parentCompoOp) {
        this.parentCompoOp = parentCompoOp;
    }

    @Override
    public Kind getKind() {
        return kind;
    }

    @Override
    public int getStartCaretOffset() {
        return startCaretOffset;
    }

    @Override
    public int getEndCaretOffset() {
        return endCaretOffset;
    }

}
