package org.talend.transform.record.startend;

import java.nio.CharBuffer;

/**
 * Interface for matching the start and end of a record.
 */
public interface MarkupMatcher {
    /**
     * @param cb the characters to search.
     * @param offset the buffer offset added to the match start.
     * @return the first match, or null if not found.
     */
    MarkupMatch match(CharBuffer cb, int offset);

    /**
     * Sizes the tail kept across refills, so a match cut by a refill is found whole.
     */
    int getMaxMatchSize();
}
