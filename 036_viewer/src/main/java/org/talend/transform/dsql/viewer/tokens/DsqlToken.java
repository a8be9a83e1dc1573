/*
 * Wraps a parser Token as a viewer token, takes its text from that token, and widens type checks
 * by also looking at the parser's own token kind.
 */
package org.talend.transform.dsql.viewer.tokens;

import org.talend.maplang.mql.parser.MapLangConstants;
import org.talend.maplang.mql.parser.Token;
import org.talend.transform.doc.viewer.AbstractDocToken;

public class DsqlToken extends AbstractDocToken {

	private Token token;

	public DsqlToken(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
		super(index, type, beginOffset, endOffset, lineIndex);
		this.token = token;
	}

	public Token getToken() {
		return this.token;
	}

	@Override
	public String getImage() {
		return token.getImage();
	}

	@Override
	public boolean isOfType(int type) {
		// When the assigned viewer type does not match, hpath, variable and literal are also
		// recognised from the parser token's kind; any other requested type gives false.
		if (!super.isOfType(type)) {
			switch (type) {
			case DsqlTokenType.HPATH:
				if (token.getType() == MapLangConstants.TokenType.HPATH) {
					return true;
				}
				return false;
			case DsqlTokenType.VARIABLE:
				if (token.getType() == MapLangConstants.TokenType.VARIABLE) {
					return true;
				}
				return false;
			case DsqlTokenType.LITERAL:
				// Any of these seven number, bytes or string literal kinds counts as LITERAL.
				if (token.getType() == MapLangConstants.TokenType.INTEGER_LITERAL 
						|| token.getType() == MapLangConstants.TokenType.LONG_LITERAL
						|| token.getType() == MapLangConstants.TokenType.DECIMAL_LITERAL
						|| token.getType() == MapLangConstants.TokenType.DOUBLE_LITERAL
						|| token.getType() == MapLangConstants.TokenType.FLOAT_LITERAL
						|| token.getType() == MapLangConstants.TokenType.BYTES_LITERAL
						|| token.getType() == MapLangConstants.TokenType.STRING_LITERAL) {
			        return true;
				}
				return false;
			default:
				return false;
			}
		}
		return true;
	}
}
