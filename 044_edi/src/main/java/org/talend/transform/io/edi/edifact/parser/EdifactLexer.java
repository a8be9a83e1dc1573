package org.talend.transform.io.edi.edifact.parser;

import org.talend.transform.io.edi.edifact.EdifactConfiguration;
import org.talend.transform.io.edi.edifact.EdifactMutableDelimiters;
import org.talend.transform.io.edi.parser.EdiLexerBase;

/**
 * Lexer of EDIFACT interchanges. An interchange may open with the service string advice "UNA" and six
 * characters: the component separator, the element separator, the decimal mark, the release
 * character, the repetition separator (a space keeps the current one) and the segment terminator.
 * Otherwise the configured delimiters apply. The release character makes the character after it
 * data: "?+" is a '+'. A UNZ segment ends the interchange.
 */
public class EdifactLexer extends EdiLexerBase {

    private final EdifactMutableDelimiters _delimiters;

    private final boolean _trimInput;

    /**
     * Whether the next segment may be a UNA that gives the delimiters
     */
    private boolean _expectUna;

    /**
     * Characters of the UNA advice read, -1 outside of it
     */
    private int _unaPos = -1;

    /**
     * Whether the last character was the release character
     */
    private boolean _released;

    public EdifactLexer(EdifactConfiguration config) {
        this(new EdifactMutableDelimiters(config), config.isTrimInput());
    }

    private EdifactLexer(EdifactMutableDelimiters delimiters, boolean trimInput) {
        super(delimiters);
        _delimiters = delimiters;
        _trimInput = trimInput;
    }

    @Override
    public void prepareEnvelope() {
        super.prepareEnvelope();
        _expectUna = true;
    }

    @Override
    public boolean endOfEnvelope() {
        return "UNZ".equals(getSegmentCode());
    }

    @Override
    public boolean isDelimiter(int c, StringBuilder sb) {
        if (c == -1) {
            return true;
        }
        if (_unaPos >= 0) {
            return isUnaDelimiter(c);
        }
        if (_released) {
            // the release character is dropped and c is kept as data
            _released = false;
            sb.setLength(sb.length() - 1);
            return false;
        }
        if (_expectUna && "UNA".equals(sb.toString().trim())) {
            _unaPos = 0;
            return isUnaDelimiter(c);
        }
        if (_delimiters.isReleaseChar(c)) {
            _released = true;
            return false;
        }
        boolean delimiter = _delimiters.isSegmentTerminator(c) || _delimiters.isElementSeparator(c)
                || _delimiters.isComponentSeparator(c);
        if (delimiter) {
            _expectUna = false;
        }
        return delimiter;
    }

    /**
     * The six characters of the UNA advice are data of the UNA segment, but the last, which ends it.
     */
    private boolean isUnaDelimiter(int c) {
        char d = (char) c;
        switch (_unaPos++) {
        case 0:
            _delimiters.setComponentSeparator(d);
            break;
        case 1:
            _delimiters.setElementSeparator(d);
            break;
        case 2:
            _delimiters.setDecimalPoint(d);
            break;
        case 3:
            _delimiters.setReleaseChar(d);
            break;
        case 4:
            if (d != ' ') {
                _delimiters.setRepetitionSeparator(d);
            }
            break;
        default:
            _delimiters.setSegmentTerminator(d);
            _unaPos = -1;
            _expectUna = false;
            return true;
        }
        return false;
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
