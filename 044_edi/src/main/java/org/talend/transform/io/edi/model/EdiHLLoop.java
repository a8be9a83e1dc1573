package org.talend.transform.io.edi.model;

import java.util.List;

/**
 * Adds no behavior of its own; everything comes from EdiUnboundedLoop.
 */
public class EdiHLLoop extends EdiUnboundedLoop {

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
    public EdiHLLoop(String name,
                     int pos,
                     String identifyingPath,
                     int minOccurs,
                     int maxOccurs,
                     List<EdiSegmentOrLoop> content) {
        super(name, pos, identifyingPath, minOccurs, maxOccurs, content);
    }
}
