/*
 * Specializes the EDI state writers for EDIFACT. initialize writes the optional UNA advice from
 * the mutable delimiters, and composite values go through an EDIFACT composite writer. The typed
 * getters cast what the base class returns, so they rely on the constructor having passed EDIFACT
 * types.
 */
package org.talend.transform.io.edi.edifact;

import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiCompositeDelegate;
import org.talend.transform.io.edi.states.EdiStateWriters;

/**
 * Writes EDIFACT: values escaped with the release character, dates in the form of their qualifier,
 * and the UNA service string advice first when the configuration asks for it.
 */
public class EdifactStateWriters extends EdiStateWriters {

    public EdifactStateWriters(EdifactConfiguration configuration, EdifactMutableDelimiters delimiters) {
        super(configuration, delimiters);
    }

    @Override
    public void initialize(EdiResultHandler resultHandler) {
        super.initialize(resultHandler);
        if (getConfiguration().isEmitUnaSegment()) {
            EdifactMutableDelimiters d = getMutableDelimiters();
            // The five characters follow the order the lexer reads: component, element, decimal
            // mark, release, repetition. endSegment then writes the terminator as the sixth
            // character, plus a line break when asked.
            resultHandler.write(new StringBuilder("UNA").append(d.getComponentSeparator())
                    .append(d.getElementSeparator()).append(d.getDecimalPoint()).append(d.getReleaseChar())
                    .append(d.getRepetitionSeparator()).toString());
            resultHandler.endSegment(d.getSegmentTerminator());
        }
    }

    @Override
    protected EdiCompositeDelegate createCompositeDelegate() {
        // Each call builds a new writer from the current delimiters and result handler.
        return new EdifactCompositeStateWriter(getConfiguration(), getMutableDelimiters(), getResultHandler());
    }

    @Override
    protected EdifactConfiguration getConfiguration() {
        return (EdifactConfiguration) super.getConfiguration();
    }

    @Override
    protected EdifactMutableDelimiters getMutableDelimiters() {
        return (EdifactMutableDelimiters) super.getMutableDelimiters();
    }
}
