package org.talend.transform.record.startend;

import java.nio.CharBuffer;

/**
 * A MarkupMatcher based on literal string matching (as opposed to regular expressions).
 */
public class TextMatcher implements MarkupMatcher {

    private final String _matchText;

    /**
     * @param matchText the text to match
     */
    public TextMatcher(String matchText) {
        _matchText = matchText;
    }

    @Override
    public MarkupMatch match(CharBuffer cb, int offset) {
        // toString copies only position to limit, so index is relative and offset is added.
        int index = cb.toString().indexOf(_matchText);
        return index == -1 ? null : new MarkupMatch(offset + index, _matchText);
    }

    @Override
    public int getMaxMatchSize() {
        // A literal match is always exactly this long.
        return _matchText.length();
    }

}
