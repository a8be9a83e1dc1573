/*
 * Finds the first regular-expression hit in a character window and reports it with a
 * buffer-relative start.
 */
package org.talend.transform.record.startend;

import java.nio.CharBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A MarkupMatcher based on regular expressions.
 */
public class RegexMatcher implements MarkupMatcher {

    private final Pattern _pattern;

    /**
     * This value is taken as given, not derived from the pattern; CharRecordIterator keeps this
     * value minus one characters across buffer refills.
     */
    private final int _maxMatchSize;

    /**
     * @param patternText the text of the regex pattern.
     */
    public RegexMatcher(String patternText, int maxMatchSize) {
        _pattern = Pattern.compile(patternText);
        _maxMatchSize = maxMatchSize;
    }

    @Override
    public MarkupMatch match(CharBuffer cb, int offset) {
        Matcher m = _pattern.matcher(cb);
        if (m.find()) {
            // m.start() is relative to the window, so a hit at 3 in a window beginning at 10 gives
            // 13.
            return new MarkupMatch(offset + m.start(), m.group());
        } else {
            return null;
        }
    }

    @Override
    public int getMaxMatchSize() {
        return _maxMatchSize;
    }

}
