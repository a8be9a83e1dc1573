/*
 * Turns a fragment script into editor tokens: tokenize wraps the script in a FragmentLexer,
 * populateTokens drains it up to the EOF token, and the inherited convertTokens builds DocTokens
 * through the getImage, getBeginLine, getBeginColumn, getType and newDsqlToken hooks below. The
 * parenthesis, comma and colon checks cast each DocToken to FragmentTokenImpl, so they expect
 * tokens made by this lexer's newDsqlToken. Any failure while lexing is rethrown as a
 * DsqlLexerException that carries only the original message.
 */
package org.talend.transform.dsql.map.editor.fragments;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.FragmentLexer;
import org.talend.maplang.fragment.parser.Token;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.editor.dsqlviewer.BaseDsqlLexer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlLexerException;
import org.talend.transform.dsql.map.editor.functions.DsqlFunctions;

public class FragmentLexerImpl extends BaseDsqlLexer<Token> {

    public FragmentLexerImpl(DsqlFunctions dsqlFunctions) {
        super(dsqlFunctions);
    }

    @Override
    public boolean isLeftParenthesis(DocToken token) {
        // The token must be a FragmentTokenImpl, as produced by newDsqlToken; the raw fragment
        // token type decides the answer.
        if (((FragmentTokenImpl) token).getToken().getType() == FragmentConstants.TokenType.LEFT_PAREN) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRightParenthesis(DocToken token) {
        if (((FragmentTokenImpl) token).getToken().getType() == FragmentConstants.TokenType.RIGHT_PAREN) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isComma(DocToken token) {
        if (((FragmentTokenImpl) token).getToken().getType() == FragmentConstants.TokenType.COMMA) {
            return true;
        }
        return false;
    }

    /**
     * The catch takes checked and runtime exceptions alike, so callers only ever see
     * DsqlLexerException; the cause object is dropped and only its message is kept.
     */
    public List<DocToken> tokenize(String script, ILineTracker lineTracker) {
        List<DocToken> dsqlTokens = new ArrayList<>();
        try {
            populateTokens(new FragmentLexer(new StringReader(script)), dsqlTokens, lineTracker);
        } catch (Exception e) {
            throw new DsqlLexerException(e.getMessage());
        }
        return dsqlTokens;
    }

    protected void populateTokens(FragmentLexer lexer, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
        List<Token> tokens = new ArrayList<Token>();
        // The EOF token itself is never added, and all tokens are gathered before conversion so
        // convertTokens works on the whole sequence at once.
        Token token = lexer.getNextToken();
        while (token.getType() != FragmentConstants.TokenType.EOF) {
            tokens.add(token);
            token = lexer.getNextToken();
        }
        convertTokens(tokens, dsqlTokens, lineTracker);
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

    /**
     * Maps a fragment token type to a token category: 5 for operators, 4 for literals, 2 for variables, 1 for paths
     * and 6 for anything else.
     */
    @Override
    protected int getType(Token t) {
        // Every switch branch overwrites this start value; for example a STRING_LITERAL token
        // yields 4, while a COMMA, which is not listed, falls to the default and yields 6.
        int type = 6;
        switch (t.getType()) {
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
        case OR:
        case AND:
            type = 5;
            break;
        case INTEGER_LITERAL:
        case LONG_LITERAL:
        case DECIMAL_LITERAL:
        case DOUBLE_LITERAL:
        case FLOAT_LITERAL:
        case BYTES_LITERAL:
        case STRING_LITERAL:
            type = 4;
            break;
        case VARIABLE:
            type = 2;
            break;
        case HPATH:
            type = 1;
            break;
        default:
            type = 6;
            break;
        }

        return type;
    }

    @Override
    protected DocToken newDsqlToken(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
        // Keeps the raw fragment token inside the DocToken so the punctuation checks can read its
        // type later through getToken().
        return new FragmentTokenImpl(token, index, type, beginOffset, endOffset, lineIndex);
    }

    @Override
    public boolean isColon(DocToken token) {
        // A COLON token is not listed in getType, so it is always placed in category 6.
        if (((FragmentTokenImpl) token).getToken().getType() == FragmentConstants.TokenType.COLON) {
            return true;
        }
        return false;
    }
}
