// Stand-in for the DSQL language library (not served): a token of a DSQL fragment, linked to its neighbours.
package org.talend.maplang.fragment.parser;

import org.talend.maplang.el.parser.DslToken;
import org.talend.maplang.el.parser.Range;

public class Token {

	private final DslToken token;

	public Token(DslToken token) {
		this.token = token;
	}

	public FragmentConstants.TokenType getType() {
		return FragmentConstants.TokenType.valueOf(token.getKind().name());
	}

	public String getImage() {
		return token.getImage();
	}

	public int getBeginLine() {
		return token.getBeginLine();
	}

	public int getBeginColumn() {
		return token.getBeginColumn();
	}

	public int getEndLine() {
		return token.getEndLine();
	}

	public int getEndColumn() {
		return token.getEndColumn();
	}

	public Range getRange() {
		return token.getRange();
	}

	public Token getNextToken() {
		return token.getNext() == null ? null : new Token(token.getNext());
	}

	public Token getPreviousToken() {
		return token.getPrevious() == null ? null : new Token(token.getPrevious());
	}

	public int getDslTokenType() {
		return token.getDslTokenType();
	}

	@Override
	public String toString() {
		return token.getImage();
	}
}
