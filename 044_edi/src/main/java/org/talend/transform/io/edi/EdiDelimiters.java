package org.talend.transform.io.edi;

/**
 * The delimiters shared by the EDI standards. The tests take an int, so that a character read from a
 * Reader, or -1 at its end, can be passed unconverted.
 */
public interface EdiDelimiters {

    char getSegmentTerminator();

    char getElementSeparator();

    char getComponentSeparator();

    char getRepetitionSeparator();

    boolean isSegmentTerminator(int c);

    boolean isElementSeparator(int c);

    boolean isComponentSeparator(int c);

    boolean isRepetitionSeparator(int c);
}
