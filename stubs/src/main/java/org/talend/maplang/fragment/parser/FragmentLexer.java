// Stand-in for the DSQL language library (not served): the lexer of DSQL fragments.
package org.talend.maplang.fragment.parser;

import java.io.Reader;

import org.talend.maplang.el.parser.DslLexer;

public class FragmentLexer {

	private final DslLexer lexer;

	public FragmentLexer(Reader reader) {
		this.lexer = new DslLexer(reader);
	}

	public Token getNextToken() {
		return new Token(lexer.getNextToken());
	}
}
