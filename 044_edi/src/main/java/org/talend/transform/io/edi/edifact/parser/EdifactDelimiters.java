/*
 * Adds the release character and decimal point to the shared delimiter set, and fixes the six
 * default characters that EdifactDelimitersImpl loads in its constructor.
 */
package org.talend.transform.io.edi.edifact.parser;

import org.talend.transform.io.edi.EdiDelimiters;

public interface EdifactDelimiters extends EdiDelimiters {
    static final char DEFAULT_SEGMENT_TERMINATOR = '\'';
    static final char DEFAULT_ELEMENT_SEPARATOR = '+';
    static final char DEFAULT_COMPONENT_SEPARATOR = ':';
    static final char DEFAULT_REPETITION_SEPARATOR = '^';
    static final char DEFAULT_RELEASE_CHAR = '?';
    static final char DEFAULT_DECIMAL_POINT = '.';
    
    char getReleaseChar();
    boolean isReleaseChar(int c);
    
    char getDecimalPoint();
    boolean isDecimalPoint(int c);
}
