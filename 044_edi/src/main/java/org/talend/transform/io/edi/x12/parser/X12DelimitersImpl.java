/*
 * Mutable X12 delimiter set whose constructor loads the defaults ~ * : +, while self() returns
 * this so the inherited setters chain and return X12DelimitersImpl.
 */
package org.talend.transform.io.edi.x12.parser;

import org.talend.transform.io.edi.EdiDelimitersBase;

public class X12DelimitersImpl
        extends EdiDelimitersBase<X12DelimitersImpl>
        implements X12Delimiters {
    
    public X12DelimitersImpl() {
        this.setSegmentTerminator(DEFAULT_SEGMENT_TERMINATOR);
        this.setElementSeparator(DEFAULT_ELEMENT_SEPARATOR);
        this.setComponentSeparator(DEFAULT_COMPONENT_SEPARATOR);
        this.setRepetitionSeparator(DEFAULT_REPETITION_SEPARATOR);
    }

    @Override
    public X12DelimitersImpl self() {
        return this;
    }
}
