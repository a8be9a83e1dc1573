/*
 * Turns a fragment script into a list of document tokens, either from a FragmentLexer whose token
 * types getType maps to document kinds, or from a map fragment parser that assigns the kinds
 * itself. tokenize picks the path from the mode and whether services are set, and both paths drop
 * the EOF token before handing the rest, with the line tracker, to the base class's convertTokens
 * or createDsqlToken. The parenthesis, comma and colon checks cast to FragmentTokenImpl, the type
 * newDsqlToken builds. Any exception raised while tokenizing is rethrown as a DsqlLexerException
 * with only its message.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.fragment.parser.FragmentConstants.TokenType;
import org.talend.maplang.fragment.parser.FragmentLexer;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.doc.BaseDsqlLexer;
import org.talend.transform.dsql.map.services.doc.DsqlLexerException;

public class FragmentLexerImpl extends BaseDsqlLexer<Token> {

    /**
     * LEXER: the fragment lexer gives the tokens and this class their kinds; FRAGMENT_PARSER: the
     * map's fragment parser gives the tokens with the kinds the grammar found for them.
     */
    public enum Mode {
        LEXER, FRAGMENT_PARSER
    }

    /**
     * Kept beside the base class's copy so tokenize can tell whether parser mode is usable; null
     * after the no-argument constructor until setDsqlMapServices is called.
     */
    private DsqlMapServices dsqlMapServices;

    /**
     * Both shorter constructors leave this at LEXER.
     */
    private Mode mode = Mode.LEXER;

    public FragmentLexerImpl() {
        super();
    }

    public FragmentLexerImpl(DsqlMapServices dsqlMapServices) {
        super(dsqlMapServices);
        this.dsqlMapServices = dsqlMapServices;
    }

    public FragmentLexerImpl(DsqlMapServices dsqlMapServices, Mode mode) {
        // Chaining first stores the services in the base class and in this field, then sets the
        // mode.
        this(dsqlMapServices);
        this.mode = mode;
    }

    @Override
    public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
        // Keeps this field in step with the base class; without it, parser mode would still see
        // the old or null services.
        super.setDsqlMapServices(dsqlMapServices);
        this.dsqlMapServices = dsqlMapServices;
    }

    @Override
    public boolean isLeftParenthesis(DocToken token) {
        // The cast holds only for tokens built by newDsqlToken; any other DocToken type raises
        // ClassCastException.
        if ((((FragmentTokenImpl) token).getToken()).getType() == TokenType.LEFT_PAREN) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRightParenthesis(DocToken token) {
        if ((((FragmentTokenImpl) token).getToken()).getType() == TokenType.RIGHT_PAREN) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isComma(DocToken token) {
        if ((((FragmentTokenImpl) token).getToken()).getType() == TokenType.COMMA) {
            return true;
        }
        return false;
    }

    public List<DocToken> tokenize(String script, ILineTracker lineTracker) {
        List<DocToken> dsqlTokens = new ArrayList<DocToken>();
        try {
            // Parser mode needs the services for its expression context, so with null services it
            // falls back to the lexer path.
            if (mode == Mode.FRAGMENT_PARSER && dsqlMapServices != null) {
                populateTokensFromParser(script, dsqlTokens, lineTracker);
                return dsqlTokens;
            }
            FragmentLexer fragmentLexer = new FragmentLexer(new StringReader(script));
            populateTokens(fragmentLexer, dsqlTokens, lineTracker);
            return dsqlTokens;
        } catch (Exception e) {
            // Only the message is kept; the original exception's type and stack are lost.
            throw new DsqlLexerException(e.getMessage());
        }
    }

    /**
     * The parser's kinds are taken when it gave one to every token; else (a syntax error stopped
     * it) the tokens are classified as in the LEXER mode.
     */
    protected void populateTokensFromParser(String script, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
        DsqlMapFragmentParser parser = new DsqlMapFragmentParser(dsqlMapServices);
        // The parser's functions and custom operators are built from this one context and must be
        // set before tokenize is called.
        ExprLangContext dselCtx = dsqlMapServices.getExprLangContext();
        parser.setDslFunctions(new ExprLangFunctions(dselCtx));
        parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
        parser.setELNodeFactory(new MqlELNodeFactory());
        List<Token> tokens = new ArrayList<Token>();
        for (Token token : parser.tokenize(script)) {
            if (token.getType() != TokenType.EOF) {
                tokens.add(token);
            }
        }
        // A negative kind means the parser did not classify that token; for parser kinds 3, -1, 5,
        // the whole list is classified through getType instead.
        if (tokens.stream().anyMatch(token -> token.getDslTokenType() < 0)) {
            convertTokens(tokens, dsqlTokens, lineTracker);
            return;
        }
        for (int index = 0; index < tokens.size(); index++) {
            Token token = tokens.get(index);
            // The index is the token's position after EOF removal, matching what convertTokens
            // sees.
            dsqlTokens.add(createDsqlToken(token, token.getDslTokenType(), index, lineTracker));
        }
    }

    protected void populateTokens(FragmentLexer dsqlParser, List<DocToken> dsqlTokens,
            ILineTracker lineTracker) {
        Token current = null;
        List<Token> tokens = new ArrayList<Token>();

        current = dsqlParser.getNextToken();
        // Relies on the lexer returning an EOF token at the end rather than null.
        while (current.getType() != TokenType.EOF) {
            tokens.add(current);
            current = dsqlParser.getNextToken();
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

    @Override
    protected int getType(Token token) {
        // maps fragment token types onto the document token kinds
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
        case OR:
        case AND:
            // Arithmetic, comparison and logical operators share one kind.
            return 5;
        case INTEGER_LITERAL:
        case LONG_LITERAL:
        case DECIMAL_LITERAL:
        case DOUBLE_LITERAL:
        case FLOAT_LITERAL:
        case BYTES_LITERAL:
        case STRING_LITERAL:
            return 4;
        case VARIABLE:
            return 2;
        case HPATH:
            return 1;
        }
        // Every type not listed above, such as LEFT_PAREN, RIGHT_PAREN, COMMA or COLON, gets kind
        // 9; for example, VARIABLE gives 2 and LEFT_PAREN gives 9.
        return 9;
    }

    @Override
    protected DocToken newDsqlToken(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
        // Wrapping the source token is what lets isLeftParenthesis, isComma and isColon read its
        // fragment type back.
        return new FragmentTokenImpl(token, index, type, beginOffset, endOffset, lineIndex);
    }

    @Override
    public boolean isColon(DocToken token) {
        if ((((FragmentTokenImpl) token).getToken()).getType() == TokenType.COLON) {
            return true;
        }
        return false;
    }
}
