/*
 * Holds the position data of one lexed token: its sequence index, numeric type, begin and end
 * character offsets and zero-based line index. The constructor fixes all of these, and the
 * highlight flag is the only state that can change afterwards. The token collections in this
 * package treat the offsets as a half-open span, so a token ending at 20 does not contain offset
 * 20.
 */
package org.talend.transform.doc.viewer;

public abstract class AbstractDocToken implements DocToken {

    private int index;

    private int type;

    private int beginOffset;

    private int endOffset;

    private int lineIndex;
    
    /**
     * Starts false and changes only through setHighlighted.
     */
    private boolean highlighted;

    protected AbstractDocToken(int index, int type, int beginOffset, int endOffset, int lineIndex) {
        this.index = index;
        this.type = type;
        this.beginOffset = beginOffset;
        this.endOffset = endOffset;
        this.lineIndex = lineIndex;
    }

    /**
     * @return the index
     */
    @Override
    public int getIndex() {
        return this.index;
    }

    /**
     * @return the type
     */
    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public boolean isOfType(int type) {
        if (getType() == type) {
            return true;
        }
        return false;
    }

    /**
     * @return the beginOffset
     */
    @Override
    public int getBeginOffset() {
        return this.beginOffset;
    }

    /**
     * @return the endOffset
     */
    @Override
    public int getEndOffset() {
        return this.endOffset;
    }

    @Override
    public int getLineIndex() {
        return this.lineIndex;
    }

    @Override
    public boolean isHighlighted() {
        return this.highlighted;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

}
