package org.talend.transform.dsql.map.services.doc;

import org.talend.maplang.el.parser.DSELConstants;
import org.talend.maplang.el.parser.ExprLangConstants;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.transform.doc.viewer.DocToken;

/**
 * DSQL token util methods.
 */
public class DsqlTokenUtils {

    /**
     * @param token to check
     * @return true if the token is a function.
     */
    public static boolean isFunctionToken(DocToken token) {
        // The type checks compare only the type code set on the token and never look at its image.
        if (token.getType() == DsqlTokenType.FUNCTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a keyword.
     */
    public static boolean isKeywordToken(DocToken token) {
        if (token.getType() == DsqlTokenType.KEYWORD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is an hpath.
     */
    public static boolean isHPathToken(DocToken token) {
        if (token.getType() == DsqlTokenType.HPATH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a variable.
     */
    public static boolean isVariableToken(DocToken token) {
        if (token.getType() == DsqlTokenType.VARIABLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a literal.
     */
    public static boolean isLiteralToken(DocToken token) {
        if (token.getType() == DsqlTokenType.LITERAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is an operator.
     */
    public static boolean isOperatorToken(DocToken token) {
        if (token.getType() == DsqlTokenType.OPERATOR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a parameter expression.
     */
    public static boolean isParamExprToken(DocToken token) {
        if (token.getType() == DsqlTokenType.PARAM_EXPR) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @param token to check
     * @return true if the token is a dot (.)
     */
    public static boolean isDot(DocToken token) {
        // A dot counts only on an OTHER token whose image equals DSELConstants.DOT. The same text
        // under any other type returns false.
        if (token.getType() == DsqlTokenType.OTHER && DSELConstants.DOT.equals(token.getImage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a left parenthesis
     */
    public static boolean isLeftParenthesis(DocToken token) {
        // The image is compared with the expression-language spelling from DSELConstants. The
        // lexer's isLeftParenthesis checks the parser kind instead, so the two can disagree.
        if (token.getType() == DsqlTokenType.OTHER
            && DSELConstants.get(ExprLangConstants.TokenType.LEFT_PAREN).equals(token.getImage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a right parenthesis
     */
    public static boolean isRightParenthesis(DocToken token) {
        if (token.getType() == DsqlTokenType.OTHER
            && DSELConstants.get(ExprLangConstants.TokenType.RIGHT_PAREN).equals(token.getImage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a left square bracket
     */
    public static boolean isLeftSquareBracket(DocToken token) {
        // Same rule as the parentheses: the token must be typed OTHER and its image must equal the
        // bracket spelling.
        if (token.getType() == DsqlTokenType.OTHER
            && DSELConstants.get(ExprLangConstants.TokenType.LEFT_SQ_BRACKET).equals(token.getImage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is a right square bracket
     */
    public static boolean isRightSquareBracket(DocToken token) {
        if (token.getType() == DsqlTokenType.OTHER
            && DSELConstants.get(ExprLangConstants.TokenType.RIGHT_SQ_BRACKET).equals(token.getImage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is let or with keyword.
     */
    public static boolean isLetOrWith(DocToken token) {
        // True when either isLet or isWith holds, with the same type and case rules.
        if (isLet(token) || isWith(token)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param token to check
     * @return true if the token is let keyword.
     */
    public static boolean isLet(DocToken token) {
        // The word may arrive typed as HPATH or KEYWORD, and both are accepted. The comparison
        // ignores case, so LET, Let and let all match. A null image throws NullPointerException.
        if ((token.getType() != DsqlTokenType.HPATH && token.getType() != DsqlTokenType.KEYWORD)
            || !MqlConstants.LET.toLowerCase().equals(token.getImage().toLowerCase())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param token to check
     * @return true if the token is with keyword.
     */
    public static boolean isWith(DocToken token) {
        // Same rule as isLet, applied to the WITH keyword.
        if ((token.getType() != DsqlTokenType.HPATH && token.getType() != DsqlTokenType.KEYWORD)
            || !MqlConstants.WITH.toLowerCase().equals(token.getImage().toLowerCase())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param token to check
     * @return true if the token is set keyword.
     */
    public static boolean isSet(DocToken token) {
        // Same rule as isLet, applied to the SET keyword.
        if ((token.getType() != DsqlTokenType.HPATH && token.getType() != DsqlTokenType.KEYWORD)
            || !MqlConstants.SET.toLowerCase().equals(token.getImage().toLowerCase())) {
            return false;
        } else {
            return true;
        }
    }
}
