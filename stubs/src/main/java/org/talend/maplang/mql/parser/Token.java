// Stand-in for the DSQL language library (not served): a token of a DSQL script.
package org.talend.maplang.mql.parser;

import org.talend.maplang.el.parser.DslToken;
import org.talend.maplang.el.parser.Range;

public class Token {

	private final DslToken token;

	public Token(DslToken token) {
		this.token = token;
	}

	public MapLangConstants.TokenType getType() {
		return MapLangConstants.TokenType.valueOf(token.getKind().name());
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

	/** The document token code the parser gave the token (0 keyword ... 9 other), -1 when none. */
	public int getDslTokenType() {
		return token.getDslTokenType();
	}

	@Override
	public String toString() {
		return token.getImage();
	}
}
