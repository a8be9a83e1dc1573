/*
 * Loop context for hierarchical loops that remembers the sequence number of the HL segment that
 * opened it and uses it to limit matching. A nested HL loop matches only when the incoming HL
 * segment names this number as its parent. An HL segment inside this loop matches only when it
 * carries this same number. Any other segment or loop uses the base loop-context matching.
 */
package org.talend.transform.io.edi.parser;

import org.talend.transform.io.edi.model.EdiHLLoop;
import org.talend.transform.io.edi.model.EdiHLSegment;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSegmentOrLoop;

public class EdiHLLoopContext extends EdiLoopContext
{
    private final int _sequenceNumber;

    public EdiHLLoopContext(EdiHLLoop loop, EdiParsedSegment parsedSegment, int defaultSequenceNumber, EdiErrorHandler errorHandler)
    {
        super(loop, parsedSegment, errorHandler);
        _sequenceNumber = getSequenceNumber(parsedSegment, defaultSequenceNumber);
    }

    /**
     * Returns -1 for a null segment, the HL sequence number for an HL segment, and otherwise the
     * caller's default.
     */
    private int getSequenceNumber(final EdiParsedSegment parsedSegment, int defaultSequenceNumber)
    {
        if (parsedSegment == null) {
            return -1;
        }
        else if (parsedSegment.isHL()) {
            return parsedSegment.getHlSequenceNumber();
        }
        else {
            return defaultSequenceNumber;
        }
    }

    @Override
    public EdiSegmentOrLoop.MatchType matchNestedLoop(final EdiParsedSegment parsedSegment, final EdiLoop loop)
    {
        if ((loop instanceof EdiHLLoop) && parsedSegment.isHL()) {
            // Example: in a context opened by HL sequence 3, an HL segment with parent 3 can start
            // a nested loop, but one with parent 2 returns NOT.
            if (parsedSegment.getHlParentSequenceNumber() == _sequenceNumber) {
                // The match runs against the loop's first content item, which is cast to an HL
                // segment and passed with index 0.
                EdiHLSegment hlSegment = (EdiHLSegment) loop.getContent().get(0);
                return loop.match(parsedSegment, hlSegment, 0);
            }
            else {
                return EdiSegmentOrLoop.MatchType.NOT;
            }
        }
        else {
            return super.matchNestedLoop(parsedSegment, loop);
        }
    }

    @Override
    public EdiSegmentOrLoop.MatchType matchSegment(final EdiParsedSegment parsedSegment, final EdiSegment segment, final int index)
    {
        if ((segment instanceof EdiHLSegment) && parsedSegment.isHL()) {
            // Within this loop, an HL segment with sequence 4 is rejected when the context was
            // opened with sequence 3, so it can be matched elsewhere.
            if (parsedSegment.getHlSequenceNumber() == _sequenceNumber) {
                return super.matchSegment(parsedSegment, segment, index);
            }
            else {
                return EdiSegmentOrLoop.MatchType.NOT;
            }
        }
        else {
            return super.matchSegment(parsedSegment, segment, index);
        }
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

}
