/*
 * Stores the four delimiter characters shared by EDI dialects and answers both read queries and
 * membership tests against them. Each setter writes its field and returns self(), so a subclass
 * that binds T to itself and returns this from self() gets setter chains that keep its own type
 * and reach its extra setters. Every field holds the zero character until a setter, usually called
 * from a subclass constructor, assigns it.
 */
package org.talend.transform.io.edi;

/**
 * Abstract implementation of {@link MutableEdiDelimiters}
 * 
 * @param <T> the concrete class implementing this abstract class
 */
public abstract class MutableEdiDelimitersBase<T extends EdiDelimiters> implements MutableEdiDelimiters<T> {

    private char _segmentTerminator;
    private char _elementSeparator;
    private char _componentSeparator;
    private char _repetitionSeparator;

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

    @Override
    public boolean isSegmentTerminator(int ch) {
        // The int argument is compared with the char widened to int, so -1 from a stream read
        // never matches, while code 0 matches any delimiter still left unset.
        if (ch == _segmentTerminator) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isElementSeparator(int ch) {
        if (ch == _elementSeparator) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isComponentSeparator(int ch) {
        if (ch == _componentSeparator) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRepetitionSeparator(int ch) {
        if (ch == _repetitionSeparator) {
            return true;
        }
        return false;
    }

    public T setSegmentTerminator(char segmentTerminator) {
        _segmentTerminator = segmentTerminator;
        return self();
    }

    public T setElementSeparator(char elementSeparator) {
        _elementSeparator = elementSeparator;
        return self();
    }

    public T setComponentSeparator(char componentSeparator) {
        _componentSeparator = componentSeparator;
        return self();
    }

    public T setRepetitionSeparator(char repetitionSeparator) {
        _repetitionSeparator = repetitionSeparator;
        return self();
    }

    public abstract T self();
}
