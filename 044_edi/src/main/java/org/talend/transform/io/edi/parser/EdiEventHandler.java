/*
 * Receives parse results as nested start/end callbacks for loops, segments, simple elements and
 * composite elements, each carrying its model definition. A simple element's value arrives between
 * that element's start and end calls.
 */
package org.talend.transform.io.edi.parser;

import org.talend.transform.io.edi.model.EdiCompositeElement;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSimpleElement;

public interface EdiEventHandler
{
    void startLoop(EdiLoop loop);

    void startSegment(EdiSegment segment);

    void startSimpleElement(EdiSimpleElement element);

    void setSimpleElementValue(EdiSimpleElement element, String value);

    void endSimpleElement(EdiSimpleElement element);

    void startCompositeElement(EdiCompositeElement element);

    void endCompositeElement(EdiCompositeElement element);

    void endSegment(EdiSegment segment);

    void endLoop(EdiLoop loop);

}
