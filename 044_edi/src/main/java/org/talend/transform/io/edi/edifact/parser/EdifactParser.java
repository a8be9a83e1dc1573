package org.talend.transform.io.edi.edifact.parser;

import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.parser.EdiParserBase;

/**
 * Parser of EDIFACT interchanges: the sequence id of an element or component is its position from 1
 * (the directory positions 010, 020 ... divided by ten), and the UNA service string advice, which
 * only gives the delimiters to the lexer, is not matched against the model.
 */
public class EdifactParser extends EdiParserBase {

    public EdifactParser(EdiLoop mainLoop, EdifactLexer lexer) {
        super(mainLoop, lexer);
    }

    @Override
    public int sequenceIdToIndex(int sequenceId) {
        return sequenceId - 1;
    }

    @Override
    public void endSegment() {
        if (!"UNA".equals(getParsedSegment().getName())) {
            super.endSegment();
        }
    }
}
