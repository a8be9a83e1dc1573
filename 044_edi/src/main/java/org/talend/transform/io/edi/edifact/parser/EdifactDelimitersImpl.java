/*
 * Mutable EDIFACT delimiter set whose constructor loads all six defaults from EdifactDelimiters,
 * so a new object uses ' + : ^ ? . until setters change them. The four shared characters live in
 * EdiDelimitersBase, and this class adds fields and accessors for the release character and
 * decimal point.
 */
package org.talend.transform.io.edi.edifact.parser;

import org.talend.transform.io.edi.EdiDelimitersBase;

public class EdifactDelimitersImpl
        extends EdiDelimitersBase<EdifactDelimitersImpl>
        implements EdifactDelimiters {
    
    public EdifactDelimitersImpl() {
        this.setSegmentTerminator(DEFAULT_SEGMENT_TERMINATOR);
        this.setElementSeparator(DEFAULT_ELEMENT_SEPARATOR);
        this.setComponentSeparator(DEFAULT_COMPONENT_SEPARATOR);
        this.setRepetitionSeparator(DEFAULT_REPETITION_SEPARATOR);
        this.setReleaseChar(DEFAULT_RELEASE_CHAR);
        this.setDecimalPoint(DEFAULT_DECIMAL_POINT);
    }

    @Override
    public char getReleaseChar() {
        return _releaseChar;
    }

    /**
     * As in the base class, the int is compared to the widened char, so negative values never
     * match.
     */
    @Override
    public boolean isReleaseChar(int c) {
        if (c == _releaseChar) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns this typed as EdifactDelimitersImpl, so it chains after the inherited setters, e.g.
     * new EdifactDelimitersImpl().setSegmentTerminator('~').setReleaseChar('!').
     */
    public EdifactDelimitersImpl setReleaseChar(final char c) {
        _releaseChar = c;
        return self();
    }

    @Override
    public char getDecimalPoint() {
        return _decimalPoint;
    }
    
    @Override
    public boolean isDecimalPoint(int c) {
        if (c == _decimalPoint) {
            return true;
        } else {
            return false;
        }
    }
    
    public EdifactDelimitersImpl setDecimalPoint(final char c) {
        _decimalPoint = c;
        return self();
    }

    @Override
    public EdifactDelimitersImpl self() {
        return this;
    }
    
    private char _releaseChar;
    private char _decimalPoint;
}
