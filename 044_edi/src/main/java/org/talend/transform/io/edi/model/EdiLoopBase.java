package org.talend.transform.io.edi.model;

import java.util.List;

import org.talend.transform.io.edi.parser.EdiParsedSegment;

public abstract class EdiLoopBase extends EdiModelBase implements EdiLoop {

    private final List<EdiSegmentOrLoop> _content;

    /**
     * Constructor.
     * 
     * @param name
     * @param identifyingPath
     * @param maxOccurs
     * @param content
     */
    public EdiLoopBase(String name,
                       int pos,
                       String identifyingPath,
                       int minOccurs,
                       int maxOccurs,
                       List<EdiSegmentOrLoop> content) {
        super(name, pos, identifyingPath, minOccurs, maxOccurs);
        _content = content;
    }

    @Override
    public SearchResult search(EdiParsedSegment parsedSegment) {

        // Entries are scanned in declared order. The returned index is the position in this loop's
        // own content, even when the hit was inside a nested loop.
        for (int i = 0; i < getContent().size(); ++i) {
            EdiSegmentOrLoop segOrLoop = getContent().get(i);
            MatchType mt = null;

            if (segOrLoop instanceof EdiSegment) {
                EdiSegment segment = (EdiSegment) segOrLoop;
                // A segment returns on any match, weak or strong.
                mt = match(parsedSegment, segment, i);
                if (mt.isMatch()) {
                    return new SearchResult(mt, i);
                }
            } else {
                // Recurse
                EdiLoop nestedLoop = (EdiLoop) segOrLoop;
                mt = nestedLoop.search(parsedSegment).getType();
                if (mt.isStrong()) {
                    return new SearchResult(mt, i);
                } else if (mt.isWeak()) {
                    // Let's make sure it is a useful match by checking the 
                    // right side of the loop name.
                    if (nestedLoop.getName().endsWith(parsedSegment.getName())) {
                        return new SearchResult(mt, i);
                    }
                }
            }

            // Checked after the match attempt, so a mandatory entry can still be matched, but
            // nothing beyond it is tried.
            if (segOrLoop.isMandatory()) {
                // A mandatory segment or loop must always be found in the data,
                // so we can stop looking once this segment or loop is reached.
                break;
            }
        }

        // Also the result for empty content; the index is -1.
        return new SearchResult(MatchType.NOT);
    }

    @Override
    public MatchType match(EdiParsedSegment parsedSegment,
                           EdiSegment segment,
                           int index) {
        return segment.match(parsedSegment, mustMatchQualifier(segment, index));
    }

    private boolean mustMatchQualifier(EdiSegment segment,
                                       int index) {

        // Check the parent loop
        if ((index == 0) && (getQualifierIndex() > -1)) {
            return true;
        }

        // Check the segment itself
        if (segment.getQualifierIndex() > -1) {
            return true;
        }

        return false;
    }

    @Override
    public String contentAsXml() {
        StringBuilder sb = new StringBuilder();
        // Children are written in content order with no separator.
        for (EdiSegmentOrLoop segOrLoop : _content) {
            sb.append(segOrLoop.asXml());
        }
        return sb.toString();
    }

    @Override
    public List<EdiSegmentOrLoop> getContent() {
        return _content;
    }
}
