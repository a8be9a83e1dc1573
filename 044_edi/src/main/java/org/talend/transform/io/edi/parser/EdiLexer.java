/*
 * Lexer contract. tokenize runs a character stream through the lexer, and the lexer's own segment,
 * element and composite methods are called as delimiters appear. Those methods forward
 * finer-grained events to a Processor. The lexer also serves as the locator for the current token.
 */
package org.talend.transform.io.edi.parser;

import java.util.List;

import org.talend.transform.io.edi.EdiDelimiters;

public interface EdiLexer
    extends EdiLocator
{
    void tokenize(EdiCharStream charStream, Processor processor)
        throws EdiLexerException;

    void startSegment(String token);

    void endSegment();

    void simpleElement(String token);

    void startComposite();

    void component(String token);

    void endComposite();

    EdiDelimiters getDelimiters();

    /**
     * Per segment, the Processor gets startSegment, then the segment code, then for each simple
     * element a start, a value or list of values, and an end, with composites wrapping their
     * components. In EdiLexerBase a list arrives when the token contains the repetition separator.
     */
    public interface Processor
    {
        void startSegment();

        void segmentCode(String value);

        void startSimpleElement();

        void elementValue(String value);

        void elementValues(List<String> values);

        void endSimpleElement();

        void startComposite();

        void startComponent();

        void componentValue(String value);

        void componentValues(List<String> values);

        void endComponent();

        void endComposite();

        void endSegment();
    }
}
