/*
 * Defines a loop of segments and nested loops that can search its content for the entry matching a
 * parsed segment, reporting the match type and that entry's index.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

import org.talend.transform.io.edi.parser.EdiParsedSegment;

public interface EdiLoop extends EdiSegmentOrLoop {

    public List<EdiSegmentOrLoop> getContent();

    public SearchResult search(EdiParsedSegment parsedSegment);

    public MatchType match(EdiParsedSegment parsedSegment,
                           EdiSegment segment,
                           int index);

    /**
     * Pairs a match type with the content index it applies to.
     */
    public static class SearchResult {

        private final MatchType _type;
        private final int _index;

        public SearchResult(MatchType type) {
            // The one-argument form sets the index to -1, which EdiLoopBase uses for a NOT result
            // that has no position.
            this(type, -1);
        }

        public SearchResult(MatchType type, int index) {
            _type = type;
            _index = index;
        }

        public MatchType getType() {
            return _type;
        }

        public int getIndex() {
            return _index;
        }
    }
}
