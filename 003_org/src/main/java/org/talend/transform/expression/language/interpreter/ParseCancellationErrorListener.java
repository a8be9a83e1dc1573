package org.talend.transform.expression.language.interpreter;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Error listener of the expression lexer and parser: the first error ends the parse with a
 * {@link ParseCancellationException} that tells where it is and why.
 */
public class ParseCancellationErrorListener extends BaseErrorListener {

    public static final ParseCancellationErrorListener INSTANCE = new ParseCancellationErrorListener();

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
            String msg, RecognitionException e) {
        throw new ParseCancellationException("line " + line + ":" + charPositionInLine + " " + msg, e);
    }
}
