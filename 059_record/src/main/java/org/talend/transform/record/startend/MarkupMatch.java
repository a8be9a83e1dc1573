/*
 * Pairs the buffer offset where a matcher hit begins with the text that matched.
 */
package org.talend.transform.record.startend;

/**
 * An immutable result for a text match within a buffer.
 */
public class MarkupMatch {
    /**
     * This is an offset into the finder's buffer, not into the whole stream, and it already
     * includes the offset given to the matcher.
     */
    private final int _start;
    private final CharSequence _text;

    public MarkupMatch(int start, CharSequence text) {
        _start = start;
        _text = text;
    }

    public int getStart() {
        return _start;
    }

    public CharSequence getText() {
        return _text;
    }
    
    

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("start=");
        builder.append(_start);
        builder.append(", text=[");
        builder.append(_text);
        builder.append("]");
        return builder.toString();
    }

}
