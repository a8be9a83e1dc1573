/*
 * Reads characters from an EdiCharStream and cuts them into tokens at delimiters chosen by the
 * subclass's isDelimiter. Each token is handed to the current EdiLexerState, which calls back this
 * class's segment, element and component methods; those emit events to the Processor. Newlines are
 * dropped from tokens, and the location is updated at each token start and at each segment,
 * element and component callback. Subclasses also decide when an envelope ends, which clears the
 * segment code. The stream is closed when tokenizing stops, whether it ends normally or by an
 * exception.
 */
package org.talend.transform.io.edi.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.io.edi.EdiDelimiters;

public abstract class EdiLexerBase
    extends EdiLocatorImpl
    implements EdiLexer
{
    private final EdiDelimiters _delimiters;
    private EdiLexerState _state;
    private EdiLexer.Processor _processor;
    private EdiCharStream _charStream;
    /**
     * Cleaned code of the current segment; null before the first segment of an envelope.
     */
    private String _segmentCode;
    /**
     * 1-based position of the latest element in the current segment; 0 right after the segment
     * code.
     */
    private int _elementPos;

    public EdiLexerBase(EdiDelimiters delimiters)
    {
        super();
        _delimiters = delimiters;
    }

    @Override
    public void tokenize(EdiCharStream charStream, EdiLexer.Processor processor)
        throws EdiLexerException
    {
        _charStream = charStream;
        _processor = processor;
        // Every tokenize call starts in SEGMENT_BEGIN with no segment code.
        _state = EdiLexerState.SEGMENT_BEGIN;
        prepareEnvelope();
        try {
            for (;;) {
                // The loop ends only on an end-of-input token or an exception thrown by a state.
                Token token = nextToken(charStream);
                if (token.isEOF()) {
                    // Trailing text after the last delimiter goes to the state. An empty trailer
                    // is ignored only between segments, so input ending on a terminator finishes
                    // cleanly. In ELEMENT state a non-empty trailer throws error 602.
                    if (((token._value != null) && (!token._value.isEmpty()))
                        || (_state != EdiLexerState.SEGMENT_BEGIN)) {
                        _state = _state.eof(token._value, this);
                    }
                    break;
                }
                else if (token.isSegmentTerminator()) {
                    _state = _state.segmentTerminator(token._value, this);
                }
                else if (token.isElementSeparator()) {
                    _state = _state.elementSeparator(token._value, this);
                }
                else if (token.isComponentSeparator()) {
                    _state = _state.componentSeparator(token._value, this);
                }
            }
        } catch (IOException e) {
            // Read failures are wrapped as error 217, with the lexer as the location.
            throw new EdiLexerException(e, 217, this);
        } finally {
            try {
                // Closing in finally releases the stream on both normal and exceptional exits; a
                // close failure is also reported as error 217.
                charStream.close();
            } catch (IOException e) {
                throw new EdiLexerException(e, 217, this);
            }
        }
    }

    public void prepareEnvelope()
    {
        _segmentCode = null;
    }

    public abstract boolean endOfEnvelope();

    /**
     * The token text grows until isDelimiter accepts a character; that character, or -1 at end of
     * input, becomes the token's kind. isDelimiter also receives the text gathered so far.
     */
    private Token nextToken(EdiCharStream charStream)
        throws IOException
    {
        StringBuilder sb = new StringBuilder();
        boolean synchLocation = true;
        for (;;) {
            int c = charStream.nextChar();
            // The location is taken after the first character of the token is read, so it points
            // at that character; after a skipped newline it is taken again.
            if (synchLocation) {
                setLocation();
                synchLocation = false;
            }
            if (isDelimiter(c, sb)) {
                return new Token(c, sb.toString());
            }
            else if (isNewline(c)) {
                // skipping newline characters, but making sure the next character of a real token
                // is considered as the beginning of a new token, ie locations must be synchronized
                synchLocation = true;
            }
            else {
                // append normal character and iterate
                sb.append((char) c);
            }
        }
    }

    public boolean isNewline(int c)
    {
        if ((c == '\r') || (c == '\n')) {
            return true;
        }
        else {
            return false;
        }
    }

    public abstract boolean isDelimiter(int c, StringBuilder sb);

    @Override
    public void startSegment(String token)
    {
        _processor.startSegment();
        setLocation();
        // Keeps only ASCII letters and digits, so " IS\tA" becomes "ISA", and an empty token gives
        // "".
        _segmentCode = cleanSegmentCode(token);
        _elementPos = 0;
        _processor.segmentCode(_segmentCode);
    }

    @Override
    public void simpleElement(String token)
    {
        _elementPos++;
        _processor.startSimpleElement();
        setLocation();
        // With '^' as the repetition separator, "A^B^" becomes ["A", "B", ""], while "AB" is sent
        // as a single value.
        if (hasRepetitionSeparator(token)) {
            _processor.elementValues(split(token, _delimiters.getRepetitionSeparator()));
        }
        else {
            _processor.elementValue(token);
        }
        _processor.endSimpleElement();
    }

    @Override
    public void startComposite()
    {
        // A composite occupies one element position, the same as a simple element.
        _elementPos++;
        _processor.startComposite();
    }

    @Override
    public void component(String token)
    {
        _processor.startComponent();
        setLocation();
        componentValue(token);
        _processor.endComponent();
    }

    private void componentValue(String token)
    {
        if (hasRepetitionSeparator(token)) {
            _processor.componentValues(split(token, _delimiters.getRepetitionSeparator()));
        }
        else {
            _processor.componentValue(token);
        }
    }

    public boolean hasRepetitionSeparator(String token)
    {
        return contains(token, _delimiters.getRepetitionSeparator());
    }

    public boolean endsWithRepetitionSeparator(String token)
    {
        // True only when the last character is the repetition separator; null or empty gives
        // false.
        return endsWith(token, _delimiters.getRepetitionSeparator());
    }

    @Override
    public void endComposite()
    {
        _processor.endComposite();
    }

    @Override
    public void endSegment()
    {
        _processor.endSegment();
        // Checked after the processor has seen the segment end; when the subclass reports the end
        // of an envelope, the segment code is reset to null.
        if (endOfEnvelope()) {
            prepareEnvelope();
        }
    }

    private void setLocation()
    {
        setOffset(_charStream.getOffset());
        setLongLine(_charStream.getLine());
        setLongColumn(_charStream.getColumn());
    }

    private static String cleanSegmentCode(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isValidSegmentChar(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isValidSegmentChar(int c)
    {
        // ASCII ranges only, so accented letters, spaces and punctuation are removed from segment
        // codes.
        if ((c >= 'a') && (c <= 'z') || (c >= 'A') && (c <= 'Z') || (c >= '0') && (c <= '9')) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean contains(String s, char c)
    {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                return true;
            }
        }
        return false;
    }

    private boolean endsWith(String s, char c)
    {
        if (s == null || s.isEmpty()) {
            return false;
        }
        if (s.charAt(s.length() - 1) == c) {
            return true;
        }
        return false;
    }

    /**
     * Splits on every occurrence of the separator, keeping empty pieces: "A^^B" gives ["A", "",
     * "B"].
     */
    private List<String> split(String s, char c)
    {
        List<String> r = new ArrayList<String>();
        int j = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                r.add(s.substring(j, i));
                j = i + 1;
            }
        }
        // j never exceeds the length, so the last piece is always added and is empty when the
        // string ends with the separator.
        if (j <= s.length()) {
            r.add(s.substring(j));
        }
        return r;
    }

    @Override
    public EdiDelimiters getDelimiters()
    {
        return _delimiters;
    }

    public String getSegmentCode()
    {
        return _segmentCode;
    }

    public int getElementPos()
    {
        return _elementPos;
    }

    /**
     * A delimiter character code (-1 at end of input) together with the text that preceded it.
     */
    private class Token
    {
        private final int _delimiter;
        private final String _value;

        public Token(int delimiter, String value)
        {
            _delimiter = delimiter;
            _value = value;
        }

        public boolean isEOF()
        {
            if (_delimiter == -1) {
                return true;
            }
            else {
                return false;
            }
        }

        public boolean isSegmentTerminator()
        {
            return _delimiters.isSegmentTerminator(_delimiter);
        }

        public boolean isElementSeparator()
        {
            return _delimiters.isElementSeparator(_delimiter);
        }

        public boolean isComponentSeparator()
        {
            return _delimiters.isComponentSeparator(_delimiter);
        }

        @Override
        public String toString()
        {
            // Gives text followed by the delimiter in brackets, such as "ISA[*]".
            StringBuilder sb = new StringBuilder();
            sb.append(_value);
            sb.append("[");
            sb.append((char) _delimiter);
            sb.append("]");
            return sb.toString();
        }
    }

}
