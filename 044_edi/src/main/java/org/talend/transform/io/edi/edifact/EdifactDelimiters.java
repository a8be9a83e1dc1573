/*
 * Adds the EDIFACT release character and decimal point to the common delimiters and fixes the
 * default set used when nothing else is configured.
 */
package org.talend.transform.io.edi.edifact;

import org.talend.transform.io.edi.EdiDelimiters;

/**
 * List of EDIFACT delimiters
 */
public interface EdifactDelimiters extends EdiDelimiters {
    public static final char DEFAULT_SEGMENT_TERMINATOR = '\'';
    public static final char DEFAULT_ELEMENT_SEPARATOR = '+';
    public static final char DEFAULT_COMPONENT_SEPARATOR = ':';
    public static final char DEFAULT_REPETITION_SEPARATOR = '^';
    /**
     * Written before a delimiter that appears inside data so it is read as a literal.
     */
    public static final char DEFAULT_RELEASE_CHAR = '?';
    public static final char DEFAULT_DECIMAL_POINT = '.';

    char getReleaseChar();

    boolean isReleaseChar(int ch);

    char getDecimalPoint();

    boolean isDecimalPoint(int ch);

}
