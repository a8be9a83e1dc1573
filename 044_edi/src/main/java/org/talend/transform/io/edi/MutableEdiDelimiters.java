package org.talend.transform.io.edi;

/**
 * The mutable delimiters is used to configure the delimiters of the reader and also to contains the delimiters set in
 * the file header if exists
 * 
 * @param <T> the class of the delimiters to be fluent with inheritance
 */
public interface MutableEdiDelimiters<T extends EdiDelimiters> extends EdiDelimiters {

    /**
     * Sets the segment terminator
     * 
     * @param segmentTerminator the new character to use by the parser
     * @return <code>this</code> object as fluent setter pattern
     */
    T setSegmentTerminator(char segmentTerminator);

    /**
     * Sets the element separator
     * 
     * @param elementSeparator the new character to use by the parser
     * @return <code>this</code> object as fluent setter pattern
     */
    T setElementSeparator(char elementSeparator);

    /**
     * Sets the component separator
     * 
     * @param componentSeparator the new character to use by the parser
     * @return <code>this</code> object as fluent setter pattern
     */
    T setComponentSeparator(char componentSeparator);

    /**
     * Sets the repetition separator
     * 
     * @param repetitionSeparator the new character to use by the parser
     * @return <code>this</code> object as fluent setter pattern
     */
    T setRepetitionSeparator(char repetitionSeparator);
}
