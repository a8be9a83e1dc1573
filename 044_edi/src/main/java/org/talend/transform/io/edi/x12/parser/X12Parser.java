package org.talend.transform.io.edi.x12.parser;

import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.parser.EdiParserBase;

/**
 * Parser of X12 interchanges: the sequence id of an X12 element or component is its position from 1,
 * e.g. 3 for PO103.
 */
public class X12Parser extends EdiParserBase {

    public X12Parser(EdiLoop mainLoop, X12Lexer lexer) {
        super(mainLoop, lexer);
    }

    @Override
    public int sequenceIdToIndex(int sequenceId) {
        return sequenceId - 1;
    }
}
