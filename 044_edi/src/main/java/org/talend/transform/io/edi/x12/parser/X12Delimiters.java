/*
 * Defines the four default X12 delimiters and, unlike EDIFACT, adds no release character or
 * decimal point.
 */
package org.talend.transform.io.edi.x12.parser;

import org.talend.transform.io.edi.EdiDelimiters;

public interface X12Delimiters extends EdiDelimiters {
    static final char DEFAULT_SEGMENT_TERMINATOR = '~';
    static final char DEFAULT_ELEMENT_SEPARATOR = '*';
    static final char DEFAULT_COMPONENT_SEPARATOR = ':';
    static final char DEFAULT_REPETITION_SEPARATOR = '+';
}
