/*
 * A lexed token with a position in the token sequence, a type, its text, a line index, a highlight
 * flag and half-open offsets; begin 3 and end 7 give length 4, and offset 7 is not inside.
 */
package org.talend.transform.doc.viewer;

public interface DocToken {

    int getIndex();

    String getImage();

    int getType();

    boolean isOfType(int type);

    int getBeginOffset();

    int getEndOffset();

    default int getLength() {
        return getEndOffset() - getBeginOffset();
    }

    default boolean isOffsetInside(int offset) {
        if (offset >= getBeginOffset() && offset < getEndOffset()) {
            return true;
        }
        return false;
    }

    int getLineIndex();

    void setHighlighted(boolean highlight);

    boolean isHighlighted();
}
