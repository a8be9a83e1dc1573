/*
 * Contract for a parser that consumes lexer callbacks and loop changes, emits handler events, and
 * maps sequence ids to positions.
 */
package org.talend.transform.io.edi.parser;

import java.io.Reader;

public interface EdiParser extends EdiLocator, EdiLexer.Processor, EdiParserContext.LoopChangeListener {

    void parse(Reader reader, EdiEventHandler eventhandler,
            EdiErrorHandler errorHandler) throws EdiParserException;
    
    EdiParsedSegment getParsedSegment();
    
    int sequenceIdToIndex(int sequenceId);
}
