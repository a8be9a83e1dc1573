package org.talend.transform.expression.language.interpreter;

import java.io.PrintStream;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.expression.language.AvroExprLexer;
import org.talend.transform.expression.language.AvroExprParser;

public class ExprParseTreeFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExprParseTreeFactory.class);

    /**
     * The goal of this block is to avoid messages on stderr when the "ANTLR Tool version" does not match the "ANTLR
     * Runtime version".
     */
    static { // static initializer
        // The original stream is kept so the finally block can restore it.
        PrintStream err = System.err;
        // Only printf is filtered; other writes pass straight to the original stream, with
        // autoflush.
        System.setErr(new PrintStream(System.err, true) {

            @Override
            public PrintStream printf(String format, Object... args) {
                // The ANTLR version-mismatch warning goes to the log at info level and is kept off
                // stderr.
                if (format.contains("ANTLR") && format.contains("does not match the current runtime version")) {
                    if (LOGGER.isInfoEnabled()) {
                        // convert printf placeholders to slf4j ones
                        String logFormat = format.replace("%s", "{}");
                        LOGGER.info(logFormat, args);
                    }
                    return this;
                }
                return super.printf(format, args);
            }
        });

        try {
            ExprParseTreeFactory factory = new ExprParseTreeFactory();
            // Parsing an empty expression loads the lexer and parser classes while the filter is
            // installed, so their version check runs now.
            factory.createParseTree(new InputExpression(""));
        } finally {
            // Restored even if the warm-up parse throws; later stderr output is not filtered.
            System.setErr(err);
        }
    }

    /**
     * Creates parse tree for the expression run
     */
    public ExprParseTree createParseTree(InputExpression input) {
        AvroExprLexer lexer = new AvroExprLexer(input.getCharStream()); // create a lexer that feeds off of input CharStream
        lexer.removeErrorListeners(); // remove ConsoleErrorListener
        lexer.addErrorListener(ParseCancellationErrorListener.INSTANCE); // use our error listener
        AvroExprParser parser = new AvroExprParser(new CommonTokenStream(lexer)); // create a buffer of tokens pulled from the lexer
        parser.removeErrorListeners(); // remove ConsoleErrorListener
        parser.addErrorListener(ParseCancellationErrorListener.INSTANCE); // use our error listener
        ParseTree parseTree = parseTree(parser);
        return new ExprParseTree(parseTree, parser);
    }

    /**
     * Creates parse tree for the expression
     */
    public ExprParseTree createParseTreeVisitor(String expression) {
        InputExpression input = new InputExpression();
        input.setString(expression);
        return createParseTree(input);
    }

    /**
     * The entry rule is script; subclasses can override this to start from another rule.
     */
    protected ParseTree parseTree(AvroExprParser parser) {
        return parser.script();
    }
}
