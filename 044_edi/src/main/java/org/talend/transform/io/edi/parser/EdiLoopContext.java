package org.talend.transform.io.edi.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSegmentOrLoop;
import org.talend.transform.io.edi.model.EdiSegmentOrLoop.MatchType;

/**
 * Tracks matching inside one loop: the position reached so far and how many times each segment or
 * nested loop has occurred.
 */
public class EdiLoopContext {

    /**
     * Loop whose segments and nested loops are matched in this context.
     */
    private final EdiLoop _loop;

    /**
     * Index in _loop of current matching segment or loop.
     */
    private int _currentIndex;

    /**
     * Occurrences count for each segment or loop
     */
    private final Map<Integer, Integer> _counts;

    private final EdiErrorHandler _errorHandler;

    public EdiLoopContext(EdiLoop loop, EdiParsedSegment parsedSegment,
            EdiErrorHandler errorHandler) {
        _loop = loop;
        // -1 means nothing has matched yet; indexOf then starts its search at index 0.
        _currentIndex = -1;
        _counts = new HashMap<Integer, Integer>();
        // Every content index starts at 0 so setCurrentIndex and atMaxOccurs can unbox the count
        // without a null check.
        for (int i = 0; i < loop.getContent().size(); i++) {
            _counts.put(i, 0);
        }
        _errorHandler = errorHandler;
    }

    /**
     * Finds index of segment or loop that matches 'parsedSegment'. 
     * 
     * First looks if a segment within remaining indices matches strongly, or
     * else weakly.  Then it looks if a skipped segment matches strongly.
     * Finally, looks if one of the remaining nested loops matches.
     * 
     * @param parsedSegment to find matching segment or loop index for.
     * @return index of matching segment in current loop.
     */

    public int indexOf(EdiParsedSegment parsedSegment) {
        // The search starts at the current index, not after it, so a repeatable segment can match
        // again.
        int start = _currentIndex == -1 ? 0 : _currentIndex;
        int index = indexOfNextMatching(parsedSegment, start, o -> (o instanceof EdiSegment));
        if (index > -1) {
            return index;
        } else {
            // The backward search for skipped segments runs only after the forward segment search
            // fails.
            if (start > 0) {
                index = indexOfOutOfOrderMatchingSegment(parsedSegment, start - 1);
                if (index > -1) {
                    return index;
                }
            }
        }

        // Nested loops are tried only when no segment matched, either forward or out of order.
        index = indexOfNextMatching(parsedSegment, start, o -> (o instanceof EdiLoop));
        return index;
    }

    /**
     * Find most recently skipped segment that matches strongly.
     * 
     * @param parsedSegment to find matching segment index for.
     * @param start is the highest index to check; checking goes backwards.
     * @return index of matching segment in current loop.
     */

    private int indexOfOutOfOrderMatchingSegment(EdiParsedSegment parsedSegment, int start) {
        // Walks down to index 1; index 0 is never revisited here.
        for (int i = start; i > 0; i--) {
            EdiSegmentOrLoop segOrLoop = _loop.getContent().get(i);
            // Content that has already reached its maximum occurrences cannot take another match.
            if (!atMaxOccurs(i, segOrLoop.getMaxOccurs())) {
                if (segOrLoop instanceof EdiSegment) {
                    EdiSegment seg = (EdiSegment) segOrLoop;
                    if (matchSegment(parsedSegment, seg, i).isStrong()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Return index of next segment or loop matching weakly or strongly
     * 
     * @param parsedSegment to find matching segment index for.
     * @param start is index of first index to check.
     * @param filter indicates whether a segment or loop should be returned.
     * 
     * @return -1 if there is no selected segment or loop at or beyond index that
     * matches segment weakly or strongly.  Else it returns the first segment or
     * loop that matches strongly, or failing that the first that matches weakly.
     */

    private int indexOfNextMatching(EdiParsedSegment parsedSegment, int start, Predicate<Object> filter) {
        int index = -1;
        for (int i = start; i < _loop.getContent().size(); i++) {
            EdiSegmentOrLoop segOrLoop = _loop.getContent().get(i);
            if (filter.test(segOrLoop)) {
                MatchType mt = match(parsedSegment, segOrLoop, i);

                // A strong match wins at once. If that content is already at its maximum, -1 is
                // returned and any weak match found earlier is dropped.
                if (mt.isStrong()) {
                    if (atMaxOccurs(i, segOrLoop.getMaxOccurs())) {
                        outOfBoundsError(segOrLoop, parsedSegment);
                        return -1;
                    }

                    return i;
                }

                // Only the first weak match below its maximum is kept; later weak matches do not
                // replace it.
                if (mt.isWeak() && !atMaxOccurs(i, segOrLoop.getMaxOccurs())) {
                    index = index == -1 ? i : index;
                }
            }
        }

        return index;
    }

    /**
     * Out of bounds is reported for a repeatable segment or loop at maximum occurs.
     * 
     * @param segOrLoop for matching.
     * @param parsedSegment to find matching segment or loop index for.
     */

    private void outOfBoundsError(EdiSegmentOrLoop segOrLoop, EdiParsedSegment parsedSegment) {

        // Non-repeatable content at its maximum is rejected without reporting an error.
        if (!segOrLoop.isRepeatable()) {
            return;
        }

        String msg = segOrLoop instanceof EdiSegment ? "EdiParser.SegmentOutOfBounds" : "EdiParser.LoopOutOfBounds";
        _errorHandler.error(Messages.getMessage(msg, segOrLoop.getIdentifyingPath(), segOrLoop.getMaxOccurs()),
                segOrLoop.getIdentifyingPath(), 503, parsedSegment.getStartLocation());
    }

    /**
     * @param parsedSegment to find match any loop or segment.
     * @param segOrLoop which is an index within current loop.
     * @param index of segOrLoop in loop.
     * 
     * @return STRONG_MATCH if parsedSegment matches segOrLoop strongly.
     * @return WEAK_MATCH if parsedSegment matches segOrLoop weakly.
     * @return NO_MATCH otherwise.
     */

    protected MatchType match(EdiParsedSegment parsedSegment, EdiSegmentOrLoop segOrLoop, int index) {

        if (segOrLoop instanceof EdiSegment) {
            return matchSegment(parsedSegment, (EdiSegment) segOrLoop, index);
        } else {
            return matchNestedLoop(parsedSegment, (EdiLoop) segOrLoop);
        }
    }

    /**
     * @param parsedSegment to match against the segment.
     * @param segment which is an index within current loop.
     * @param index of segment in loop.
     * 
     * @return STRONG_MATCH if parsedSegment matches segment strongly.
     * @return WEAK_MATCH if parsedSegment matches segment weakly.
     * @return NO_MATCH otherwise.
     */

    protected MatchType matchSegment(EdiParsedSegment parsedSegment, EdiSegment segment, int index) {
        return _loop.match(parsedSegment, segment, index);
    }

    /**
     * @param parsedSegment
     * @param loop which will be index within current loop.
     * 
     * @return STRONG_MATCH if parsedSegment strongly matches the nested loop.
     * @return WEAK_MATCH if parsedSegment weakly matches the nested loop.
     * @return NO_MATCH otherwise.
     */
    protected MatchType matchNestedLoop(EdiParsedSegment parsedSegment, EdiLoop loop) {
        return loop.search(parsedSegment).getType();
    }

    /**
     * Updates count for segment or loop and sets current index.
     * 
     * @param index current index within referenced loop.
     * @param parsedSegment matched segment (not used).
     */
    public void setCurrentIndex(int index, EdiParsedSegment parsedSegment) {
        // The index must lie within the loop content, or unboxing the missing count throws.
        _counts.put(index, _counts.get(index) + 1);
        _currentIndex = index;
    }

    private boolean atMaxOccurs(int i, int maxOccurs) {

        // A maxOccurs of -1 means unbounded.
        if (maxOccurs == -1) {
            return false;
        }

        // For example, with maxOccurs 2 and a count of 2, no further occurrence is allowed.
        if (_counts.get(i) >= maxOccurs) {
            return true;
        }

        return false;
    }

    public EdiSegmentOrLoop getSegmentOrLoop(int index) {
        return _loop.getContent().get(index);
    }

    public int getCurrentIndex() {
        return _currentIndex;
    }

    public EdiLoop getLoop() {
        return _loop;
    }

    public EdiErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_loop.toString());
        sb.append("[index=");
        sb.append(_currentIndex);
        sb.append("]");
        return sb.toString();
    }
}
