// Stand-in for the DSQL language library (not served): the lexer of DSQL scripts.
package org.talend.maplang.mql.parser;

import java.io.Reader;

import org.talend.maplang.el.parser.DslLexer;

public class MapLangLexer {

	private final DslLexer lexer;

	public MapLangLexer(Reader reader) {
		this.lexer = new DslLexer(reader);
	}

	public Token getNextToken() {
		return new Token(lexer.getNextToken());
	}
}
