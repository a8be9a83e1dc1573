package org.talend.transform.expression.language.interpreter;

import org.antlr.v4.runtime.tree.ParseTree;
import org.talend.transform.expression.language.AvroExprParser;

/**
 * Parse tree of expression including parser
 */
public class ExprParseTree {

	private ParseTree _parseTree;
	private AvroExprParser _parser;
	
	public ExprParseTree(ParseTree parseTree, AvroExprParser parser) {
		// The tree is kept with the parser that built it, so visitors can be constructed from
		// getParser().
		_parseTree = parseTree;
		_parser = parser;
	}

	/**
	 * Returns the parse tree
	 * @return the parse tree
	 */
	public ParseTree getParseTree() {
		return _parseTree;
	}
	
	/**
	 * Returns the parser used to create the parse tree
	 * @return the parser
	 */
	public AvroExprParser getParser() {
		return _parser;
	}
	
	/**
	 * Visits the parse tree with the given visitor
	 * @param visitor Visitor
	 * @return value calculated from visit method from Visitor
	 */
	public AvroExprValue visit(org.talend.transform.expression.language.AvroExprVisitor<AvroExprValue> visitor) {
		// Dispatches through the visitor, so the result depends on which visitor implementation is
		// passed.
		return visitor.visit(_parseTree);
	}
}
