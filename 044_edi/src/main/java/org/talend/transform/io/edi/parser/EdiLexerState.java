/*
 * State machine for the lexer. Each constant handles the three delimiter kinds and end of input by
 * calling back the lexer with the text before the delimiter, then returning the next state.
 * SEGMENT_BEGIN treats that text as the segment code. ELEMENT emits simple elements until a
 * component separator opens a composite, and COMPONENT emits components until an element separator
 * or terminator closes it. Transitions a constant does not override fall to the defaults at the
 * bottom, which throw 603 for delimiters and 602 for end of input.
 */
package org.talend.transform.io.edi.parser;

public enum EdiLexerState
{
    /**
     * Example with '*', ':' and '~' as the element separator, component separator and terminator.
     * For "ISA*01*A:B~", ISA starts the segment; 01 is a simple element; A opens a composite; B on
     * the terminator closes the composite and the segment.
     */
    SEGMENT_BEGIN
    {
        @Override
        EdiLexerState segmentTerminator(String token, EdiLexer lexer)
        {
            // A code followed directly by the terminator yields a segment with no elements; a
            // component separator right after the code throws 603.
            lexer.startSegment(token);
            lexer.endSegment(); // empty segment
            return SEGMENT_BEGIN;
        }

        @Override
        EdiLexerState elementSeparator(String token, EdiLexer lexer)
        {
            lexer.startSegment(token);
            return ELEMENT;
        }

        @Override
        EdiLexerState eof(String token, EdiLexer lexer)
        {
            return SEGMENT_BEGIN;
        }

    },
    ELEMENT
    {
        @Override
        EdiLexerState segmentTerminator(String token, EdiLexer lexer)
        {
            lexer.simpleElement(token);
            lexer.endSegment();
            return SEGMENT_BEGIN;
        }

        @Override
        EdiLexerState elementSeparator(String token, EdiLexer lexer)
        {
            lexer.simpleElement(token);
            return ELEMENT;
        }

        @Override
        EdiLexerState componentSeparator(String token, EdiLexer lexer)
        {
            lexer.startComposite();
            lexer.component(token);
            return COMPONENT;
        }
    },
    COMPONENT
    {
        @Override
        EdiLexerState segmentTerminator(String token, EdiLexer lexer)
        {
            lexer.component(token);
            lexer.endComposite();
            lexer.endSegment();
            return SEGMENT_BEGIN;
        }

        @Override
        EdiLexerState elementSeparator(String token, EdiLexer lexer)
        {
            lexer.component(token);
            lexer.endComposite();
            return ELEMENT;
        }

        @Override
        EdiLexerState componentSeparator(String token, EdiLexer lexer)
        {
            lexer.component(token);
            return COMPONENT;
        }

        // End of input inside a composite closes it as if a terminator had followed. Because
        // tokenize calls eof whenever the state is not SEGMENT_BEGIN, an empty trailer still emits
        // one empty component.
        @Override
        EdiLexerState eof(String token, EdiLexer lexer)
        {
            lexer.component(token);
            lexer.endComposite();
            lexer.endSegment();
            return SEGMENT_BEGIN;
        }
    };

    EdiLexerState segmentTerminator(String token, EdiLexer lexer)
    {
        throw new EdiLexerException(
                Messages.getMessage("EdiLexer.EndOfSegmentStateError", this),
                603,
                lexer);
    }

    EdiLexerState elementSeparator(String token, EdiLexer lexer)
    {
        throw new EdiLexerException(
                Messages.getMessage("EdiLexer.EndOfElementStateError", this),
                603,
                lexer);
    }

    EdiLexerState componentSeparator(String token, EdiLexer lexer)
    {
        throw new EdiLexerException(
                Messages.getMessage("EdiLexer.EndOfComponentStateError", this),
                603,
                lexer);
    }

    EdiLexerState eof(String token, EdiLexer lexer)
    {
        throw new EdiLexerException(
                Messages.getMessage("EdiLexer.EndOfFileStateError", this),
                602,
                lexer);
    }

}
