/*
 * Static predicates that classify viewer tokens by their type code and, for punctuation and a few
 * keywords, also by their text. Most checks compare getType() exactly, while isHPathToken goes
 * through isOfType and so also accepts tokens whose parser kind is hpath.
 */
package org.talend.transform.dsql.viewer.tokens;

import org.talend.maplang.el.parser.DSELConstants;
import org.talend.maplang.el.parser.ExprLangConstants;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.transform.doc.viewer.DocToken;

public class DsqlTokenUtils {

	public static boolean isFunctionToken(DocToken token) {
		// This is an exact type comparison; unlike isHPathToken, the parser token's kind is not
		// consulted.
		if (token.getType() == DsqlTokenType.FUNCTION) {
			return true;
		}
		return false;
	}

	public static boolean isKeywordToken(DocToken token) {
		if (token.getType() == DsqlTokenType.KEYWORD) {
			return true;
		}
		return false;
	}

	public static boolean isHPathToken(DocToken token) {
		// Uses isOfType rather than getType, so a DsqlToken with another viewer type that holds a
		// parser HPATH token still counts.
		return token.isOfType(DsqlTokenType.HPATH);
	}

	public static boolean isVariableToken(DocToken token) {
		if (token.getType() == DsqlTokenType.VARIABLE) {
			return true;
		}
		return false;
	}

	public static boolean isLiteralToken(DocToken token) {
		if (token.getType() == DsqlTokenType.LITERAL) {
			return true;
		}
		return false;
	}
	
	public static boolean isOperatorToken(DocToken token) {
		if (token.getType() == DsqlTokenType.OPERATOR) {
			return true;
		}
		return false;
	}

	public static boolean isParamExprToken(DocToken token) {
		if (token.getType() == DsqlTokenType.PARAM_EXPR) {
			return true;
		}
		return false;
	}

	public static boolean isDot(DocToken token) {
		// A dot is accepted with type NONE or HPATH and the exact DOT text; any other type fails
		// before the text is compared.
		if ((token.getType() != DsqlTokenType.NONE && token.getType() != DsqlTokenType.HPATH)
				|| !DSELConstants.DOT.equals(token.getImage())) {
			return false;
		}
		return true;
	}

	public static boolean isLeftParenthesis(DocToken token) {
		// Parentheses pass only with type NONE, unlike dots and square brackets, which may also be
		// typed HPATH.
		if (token.getType() != DsqlTokenType.NONE
				|| !DSELConstants.get(ExprLangConstants.TokenType.LEFT_PAREN).equals(token.getImage())) {
			return false;
		}
		return true;
	}

	public static boolean isRightParenthesis(DocToken token) {
		if (token.getType() != DsqlTokenType.NONE
				|| !DSELConstants.get(ExprLangConstants.TokenType.RIGHT_PAREN).equals(token.getImage())) {
			return false;
		}
		return true;
	}

	public static boolean isLeftSquareBracket(DocToken token) {
		// Like dots, square brackets pass with type NONE or HPATH, so a bracket typed as part of a
		// path still matches.
		if ((token.getType() != DsqlTokenType.NONE && token.getType() != DsqlTokenType.HPATH)
				|| !DSELConstants.get(ExprLangConstants.TokenType.LEFT_SQ_BRACKET).equals(token.getImage())) {
			return false;
		}
		return true;
	}

	public static boolean isRightSquareBracket(DocToken token) {
		if ((token.getType() != DsqlTokenType.NONE && token.getType() != DsqlTokenType.HPATH)
				|| !DSELConstants.get(ExprLangConstants.TokenType.RIGHT_SQ_BRACKET).equals(token.getImage())) {
			return false;
		}
		return true;
	}

	public static boolean isLetOrWith(DocToken token) {
		if (!isLet(token) && !isWith(token)) {
			return false;
		}
		return true;
	}

    public static boolean isLet(DocToken token) {
    	// The text is compared case-insensitively, and HPATH or KEYWORD type is accepted, so "LET"
    	// typed as an hpath matches while the same text typed VARIABLE does not.
    	if ((token.getType() != DsqlTokenType.HPATH && token.getType() != DsqlTokenType.KEYWORD)
    			|| !MqlConstants.LET.toLowerCase().equals(token.getImage().toLowerCase())) {
            return false;
        }
        return true;
    }

    public static boolean isWith(DocToken token) {
    	// Follows the same rule as isLet, using the WITH keyword.
    	if ((token.getType() != DsqlTokenType.HPATH && token.getType() != DsqlTokenType.KEYWORD)
    			|| !MqlConstants.WITH.toLowerCase().equals(token.getImage().toLowerCase())) {
            return false;
        }
        return true;
    }

    public static boolean isSet(DocToken token) {
    	// Follows the same rule as isLet, using the SET keyword; for example, "Set" typed KEYWORD
    	// matches.
    	if ((token.getType() != DsqlTokenType.HPATH && token.getType() != DsqlTokenType.KEYWORD)
    			|| !MqlConstants.SET.toLowerCase().equals(token.getImage().toLowerCase())) {
            return false;
        }
        return true;
	}

}
