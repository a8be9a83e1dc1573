/*
 * A changeable EDIFACT delimiter set: the inherited base holds the four common characters, this
 * class adds the release character and decimal point, and self() returns this so inherited setters
 * chain with this concrete type. One constructor loads the EDIFACT defaults; the other copies all
 * six values from any EdifactDelimiters.
 */
package org.talend.transform.io.edi.edifact;

import org.talend.transform.io.edi.MutableEdiDelimitersBase;

/**
 * See {@link EdifactDelimiters}
 */
public class EdifactMutableDelimiters extends MutableEdiDelimitersBase<EdifactMutableDelimiters>
        implements EdifactDelimiters {
    private char _releaseChar;
    private char _decimalPoint;

    public EdifactMutableDelimiters() {
        setSegmentTerminator(DEFAULT_SEGMENT_TERMINATOR);
        setElementSeparator(DEFAULT_ELEMENT_SEPARATOR);
        setComponentSeparator(DEFAULT_COMPONENT_SEPARATOR);
        setRepetitionSeparator(DEFAULT_REPETITION_SEPARATOR);
        setReleaseChar(DEFAULT_RELEASE_CHAR);
        setDecimalPoint(DEFAULT_DECIMAL_POINT);
    }

    /**
     * Copies the characters at construction time, so later changes to the source are not seen
     * here; an EdifactConfiguration can serve as the source since it implements EdifactDelimiters.
     */
    public EdifactMutableDelimiters(final EdifactDelimiters source) {
        setSegmentTerminator(source.getSegmentTerminator());
        setElementSeparator(source.getElementSeparator());
        setComponentSeparator(source.getComponentSeparator());
        setRepetitionSeparator(source.getRepetitionSeparator());
        setReleaseChar(source.getReleaseChar());
        setDecimalPoint(source.getDecimalPoint());
    }

    @Override
    public char getReleaseChar() {
        return _releaseChar;
    }

    @Override
    public boolean isReleaseChar(final int ch) {
        if (ch == _releaseChar) {
            return true;
        }
        return false;
    }

    public EdifactMutableDelimiters setReleaseChar(final char releaseChar) {
        this._releaseChar = releaseChar;
        return self();
    }

    @Override
    public char getDecimalPoint() {
        return _decimalPoint;
    }

    @Override
    public boolean isDecimalPoint(final int ch) {
        if (ch == _decimalPoint) {
            return true;
        }
        return false;
    }

    public EdifactMutableDelimiters setDecimalPoint(final char decimalPoint) {
        this._decimalPoint = decimalPoint;
        return self();
    }

    @Override
    public EdifactMutableDelimiters self() {
        return this;
    }

}
