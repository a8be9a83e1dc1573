package org.talend.transform.io.edi.x12.parser;

import org.talend.transform.io.edi.parser.EdiLexerBase;
import org.talend.transform.io.edi.x12.X12Configuration;
import org.talend.transform.io.edi.x12.X12MutableDelimiters;

/**
 * Lexer of X12 interchanges. An interchange that opens with an ISA segment gives its own delimiters:
 * the character after "ISA" separates the elements, ISA16 is the component separator, the character
 * after it ends the segments, and a one-character ISA11 that is no letter or digit separates the
 * repetitions (version 00402 and later). Otherwise the configured delimiters apply. An IEA segment
 * ends the interchange.
 */
public class X12Lexer extends EdiLexerBase {

    /**
     * ISA has 16 elements, the last one after the 16th element separator
     */
    private static final int ISA_ELEMENT_COUNT = 16;

    private final X12MutableDelimiters _delimiters;

    private final boolean _trimInput;

    /**
     * Whether the next segment may be an ISA that gives the delimiters
     */
    private boolean _expectIsa;

    /**
     * Element separators read in the ISA segment, -1 outside of it
     */
    private int _isaSeparators = -1;

    private boolean _isaComponentRead;

    private char _isaRepetitionSeparator;

    public X12Lexer(X12Configuration config) {
        this(new X12MutableDelimiters(config), config.isTrimInput());
    }

    private X12Lexer(X12MutableDelimiters delimiters, boolean trimInput) {
        super(delimiters);
        _delimiters = delimiters;
        _trimInput = trimInput;
    }

    @Override
    public void prepareEnvelope() {
        super.prepareEnvelope();
        _expectIsa = true;
    }

    @Override
    public boolean endOfEnvelope() {
        return "IEA".equals(getSegmentCode());
    }

    @Override
    public boolean isDelimiter(int c, StringBuilder sb) {
        if (c == -1) {
            return true;
        }
        if (_isaSeparators >= 0) {
            return isIsaDelimiter(c, sb);
        }
        if (_expectIsa && "ISA".equals(sb.toString().trim()) && !Character.isLetterOrDigit(c)) {
            _delimiters.setElementSeparator((char) c);
            _isaSeparators = 1;
            _isaComponentRead = false;
            _isaRepetitionSeparator = 0;
            return true;
        }
        boolean delimiter = _delimiters.isSegmentTerminator(c) || _delimiters.isElementSeparator(c)
                || _delimiters.isComponentSeparator(c);
        if (delimiter) {
            _expectIsa = false;
        }
        return delimiter;
    }

    /**
     * Inside the ISA segment only the element separator delimits, until ISA16 and the segment
     * terminator after it.
     */
    private boolean isIsaDelimiter(int c, StringBuilder sb) {
        if (_isaSeparators == ISA_ELEMENT_COUNT) {
            if (!_isaComponentRead) {
                _delimiters.setComponentSeparator((char) c);
                _isaComponentRead = true;
                return false;
            }
            _delimiters.setSegmentTerminator((char) c);
            if (_isaRepetitionSeparator != 0) {
                _delimiters.setRepetitionSeparator(_isaRepetitionSeparator);
            }
            _isaSeparators = -1;
            _expectIsa = false;
            return true;
        }
        if (!_delimiters.isElementSeparator(c)) {
            return false;
        }
        // the 12th separator ends ISA11
        if (++_isaSeparators == 12 && sb.length() == 1 && !Character.isLetterOrDigit(sb.charAt(0))) {
            _isaRepetitionSeparator = sb.charAt(0);
        }
        return true;
    }

    @Override
    public void simpleElement(String token) {
        super.simpleElement(_trimInput ? token.trim() : token);
    }

    @Override
    public void component(String token) {
        super.component(_trimInput ? token.trim() : token);
    }
}
