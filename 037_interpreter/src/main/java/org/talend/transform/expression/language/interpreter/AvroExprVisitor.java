package org.talend.transform.expression.language.interpreter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.talend.transform.expression.language.AvroExprBaseVisitor;
import org.talend.transform.expression.language.AvroExprParser;

/**
 * Base expression framework visitor.
 */
public class AvroExprVisitor<T> extends AvroExprBaseVisitor<T> {

    /**
     * The parser that created the parse tree.
     */
    private final AvroExprParser _parser;

    /**
     * @param parser
     *            the parser that creates the parseTree with its parse context
     */
    protected AvroExprVisitor(AvroExprParser parser) {
        _parser = parser;
    }

    protected AvroExprParser getParser() {
        return _parser;
    }

    /**
     * Signal Exception and format message thrown.
     *
     * @param e
     *            thrown.
     * @param ctx
     *            Parser rule context
     */
    protected void signalException(Exception e, ParserRuleContext ctx) {
        _parser.notifyErrorListeners(ctx.getStart(), formatException(e), null);
    }

    /**
     * Signals an error message at the start token of the context.
     * 
     * @param msg
     *            the error message
     * @param ctx
     *            Parser rule context
     */
    protected void signalError(String msg, ParserRuleContext ctx) {
        _parser.notifyErrorListeners(ctx.getStart(), msg, null);
    }

    /** format message thrown. */
    protected String formatException(Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append(e.getMessage());
        try {
            sb.append(System.lineSeparator());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(os));
            sb.append(new String(os.toByteArray(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            // if the UTF-8 encoding is not available, then the exception stack is not printed
        }
        return sb.toString();
    }

    /**
     * Returns the display name of the token type.
     * 
     * @param t
     *            the token
     */
    protected String toString(Token t) {
        return _parser.getVocabulary()
                .getDisplayName(t.getType());
    }
}
