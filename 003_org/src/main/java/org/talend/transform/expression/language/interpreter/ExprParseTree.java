package org.talend.transform.expression.language.interpreter;

import org.antlr.v4.runtime.tree.ParseTree;
import org.talend.transform.expression.language.AvroExprParser;
import org.talend.transform.expression.language.AvroExprVisitor;

/**
 * Tree representation of the expression structure
 */
public class ExprParseTree {

    /** Local parse tree */
    private ParseTree       _parseTree;

    /** Parser that produced the tree */
    private AvroExprParser  _parser;

    /**
     * The parser is kept with its tree so a visitor can be built from the same parser.
     */
    public ExprParseTree(ParseTree parseTree, AvroExprParser parser) {
        _parseTree = parseTree;
        _parser = parser;
    }

    /**
     * @return the parseTree
     */
    public ParseTree getParseTree() {
        return _parseTree;
    }

    /**
     * @return the parser
     */
    public AvroExprParser getParser() {
        return _parser;
    }

    /**
     * Walks from the root of the stored tree and returns the visitor's result.
     */
    public AvroExprValue visit(AvroExprVisitor<AvroExprValue> visitor) {
        return visitor.visit(_parseTree);
    }
}
