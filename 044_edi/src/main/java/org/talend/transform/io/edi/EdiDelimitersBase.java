/*
 * Holds the four characters that split EDI text into segments, elements, components and
 * repetitions, and offers getters, int-based match tests and chaining setters for them. The type
 * parameter T lets each setter return the concrete subclass through self(), so calls chain without
 * casts. The fields keep the char default until a subclass constructor or caller sets them.
 */
package org.talend.transform.io.edi;

public abstract class EdiDelimitersBase<T extends EdiDelimiters> implements EdiDelimiters {

    @Override
    public char getSegmentTerminator() {
        return _segmentTerminator;
    }

    @Override
    public char getElementSeparator() {
        return _elementSeparator;
    }

    @Override
    public char getComponentSeparator() {
        return _componentSeparator;
    }

    @Override
    public char getRepetitionSeparator() {
        return _repetitionSeparator;
    }

    /**
     * The int argument is compared to the char widened to 0 through 65535, so a negative value
     * such as -1 never matches.
     */
    @Override
    public boolean isSegmentTerminator(int c) {
        if (c == _segmentTerminator) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isElementSeparator(int c) {
        if (c == _elementSeparator) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isComponentSeparator(int c) {
        if (c == _componentSeparator) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isRepetitionSeparator(int c) {
        if (c == _repetitionSeparator) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Each setter stores the value and returns self(), so
     * setSegmentTerminator('~').setElementSeparator('*') stays typed as T.
     */
    public T setSegmentTerminator(final char c) {
        _segmentTerminator = c;
        return self();
    }
    
    public T setElementSeparator(final char c) {
        _elementSeparator = c;
        return self();
    }
    
    public T setComponentSeparator(final char c) {
        _componentSeparator = c;
        return self();
    }
    
    public T setRepetitionSeparator(final char c) {
        _repetitionSeparator = c;
        return self();
    }

    /**
     * Subclasses return this; that typed return is what lets the setters chain.
     */
    public abstract T self();

    private char _segmentTerminator;
    private char _elementSeparator;
    private char _componentSeparator;
    private char _repetitionSeparator;
}
