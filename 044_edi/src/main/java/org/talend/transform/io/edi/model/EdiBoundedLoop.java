/*
 * Models a loop whose content list is bounded by a segment at each end, exposing those two
 * segments; search, matching and XML output come from EdiLoopBase.
 */
package org.talend.transform.io.edi.model;

import java.util.List;

public class EdiBoundedLoop extends EdiLoopBase {

    /**
     * Constructor.
     * 
     * @param name
     * @param pos
     * @param identifyingPath
     * @param minOccurs
     * @param maxOccurs
     * @param content
     */
    public EdiBoundedLoop(String name,
                          int pos,
                          String identifyingPath,
                          int minOccurs,
                          int maxOccurs,
                          List<EdiSegmentOrLoop> content) {
        super(name, pos, identifyingPath, minOccurs, maxOccurs, content);
    }

    public EdiSegment getLsSegment() {
        // Assumes the content is non-empty and starts with an EdiSegment: an empty list throws
        // IndexOutOfBoundsException, and a nested loop in that slot throws ClassCastException.
        return (EdiSegment) getContent().get(0);
    }

    public EdiSegment getLeSegment() {
        // For a one-entry content list, this returns the same segment as getLsSegment.
        return (EdiSegment) getContent().get(getContent().size() - 1);
    }
}
