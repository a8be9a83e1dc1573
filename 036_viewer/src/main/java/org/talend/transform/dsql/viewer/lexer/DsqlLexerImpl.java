/*
 * Turns a script into viewer tokens in two passes. First the MapLang lexer's tokens are collected
 * up to EOF. Then the base class converts them with the line tracker, calling back into this class
 * for each token's image, position and type and for name lookups. The tests for parentheses,
 * commas and colons read the wrapped lexer token kind and expect DsqlToken instances, which are
 * the ones newDsqlToken creates.
 */
package org.talend.transform.dsql.viewer.lexer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.maplang.mql.parser.MapLangConstants;
import org.talend.maplang.mql.parser.MapLangLexer;
import org.talend.maplang.mql.parser.Token;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.viewer.tokens.DsqlToken;
import org.talend.transform.dsql.viewer.tokens.DsqlTokenType;

/**
 * Lexer of DSQL scripts for the viewer: the language's lexer gives the tokens, the base class
 * tells keywords, functions, parameterized expressions, literals and variables apart, with the
 * token info provider naming the functions and parameterized expressions.
 */
public class DsqlLexerImpl extends BaseDsqlLexer<Token> {

    /**
     * May be null; isFunction and isParamExpr then answer false for every name.
     */
    private final DsqlLexerTokenInfoProvider tokenInfoProvider;

    public DsqlLexerImpl(DsqlLexerTokenInfoProvider tokenInfoProvider) {
        this.tokenInfoProvider = tokenInfoProvider;
    }

    @Override
    public List<? extends DocToken> tokenize(String script, ILineTracker lineTracker) {
        // Raw lexer tokens are kept apart, so conversion starts only after the whole script has
        // been lexed and a lexing failure yields no partial result.
        List<Token> tokens = new ArrayList<>();
        List<DocToken> dsqlTokens = new ArrayList<>();
        try {
            MapLangLexer lexer = new MapLangLexer(new StringReader(script));
            Token token = lexer.getNextToken();
            // The EOF token ends the loop and is never added to the list.
            while (token.getType() != MapLangConstants.TokenType.EOF) {
                tokens.add(token);
                token = lexer.getNextToken();
            }
        } catch (RuntimeException e) {
            // Any runtime failure of the MapLang lexer surfaces as a DsqlLexerException carrying
            // the same message, with the original exception kept as its cause.
            throw new DsqlLexerException(e.getMessage(), e);
        }
        // The base class fills dsqlTokens from the raw tokens, reading each one through the
        // accessor overrides below.
        convertTokensFromLexer(tokens, dsqlTokens, lineTracker);
        return dsqlTokens;
    }

    @Override
    protected boolean isFunction(String image) {
        return tokenInfoProvider != null && tokenInfoProvider.isFunction(image);
    }

    @Override
    protected boolean isParamExpr(String image) {
        return tokenInfoProvider != null && tokenInfoProvider.isParamExpr(image);
    }

    @Override
    protected String getImage(Token token) {
        return token.getImage();
    }

    @Override
    protected int getBeginLine(Token token) {
        return token.getBeginLine();
    }

    @Override
    protected int getBeginColumn(Token token) {
        return token.getBeginColumn();
    }

    @Override
    protected int getType(Token token) {
        // Groups lexer kinds into coarse viewer categories: arithmetic, comparison and logical
        // operators become OPERATOR and every literal kind becomes LITERAL. Any kind that is not
        // listed, including the parenthesis, comma and colon kinds tested below, becomes NONE.
        switch (token.getType()) {
        case SLASH:
        case MINUS:
        case STAR:
        case PLUS:
        case MOD:
        case LT:
        case GT:
        case LE:
        case GE:
        case EQ_1:
        case EQ_2:
        case NE:
        case NOT:
        case OR:
        case AND:
            return DsqlTokenType.OPERATOR;
        case INTEGER_LITERAL:
        case LONG_LITERAL:
        case DECIMAL_LITERAL:
        case DOUBLE_LITERAL:
        case FLOAT_LITERAL:
        case BYTES_LITERAL:
        case STRING_LITERAL:
            return DsqlTokenType.LITERAL;
        case VARIABLE:
            return DsqlTokenType.VARIABLE;
        case HPATH:
            return DsqlTokenType.HPATH;
        default:
            return DsqlTokenType.NONE;
        }
    }

    @Override
    protected DocToken newDsqlToken(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
        // The raw lexer token is kept inside the DsqlToken, which the parenthesis, comma and colon
        // tests read back.
        return new DsqlToken(token, index, type, beginOffset, endOffset, lineIndex);
    }

    @Override
    public boolean isLeftParenthesis(DocToken token) {
        // The cast throws a ClassCastException for any DocToken that newDsqlToken did not create.
        return ((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.LEFT_PAREN;
    }

    @Override
    public boolean isRightParenthesis(DocToken token) {
        return ((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.RIGHT_PAREN;
    }

    @Override
    public boolean isComma(DocToken token) {
        return ((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.COMMA;
    }

    @Override
    public boolean isColon(DocToken token) {
        return ((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.COLON;
    }
}
