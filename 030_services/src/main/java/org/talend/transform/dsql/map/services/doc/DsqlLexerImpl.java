/*
 * Turns a DSQL script into viewer tokens by running the MapLang lexer and handing the raw tokens
 * to the conversion inherited from BaseDsqlLexer. The hooks getImage, getType, getBeginLine,
 * getBeginColumn and newDsqlToken let that base class read MapLang tokens and wrap them as
 * DsqlToken objects. getType folds the lexer's many token kinds into the few DsqlTokenType codes.
 * The punctuation checks read the wrapped MapLang token type, so they expect tokens this lexer
 * produced.
 */
package org.talend.transform.dsql.map.services.doc;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.maplang.mql.parser.MapLangConstants;
import org.talend.maplang.mql.parser.MapLangLexer;
import org.talend.maplang.mql.parser.Token;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class DsqlLexerImpl extends BaseDsqlLexer<Token> {

	public DsqlLexerImpl() {
		super();
	}

	public DsqlLexerImpl(DsqlMapServices dsqlMapServices) {
		super(dsqlMapServices);
	}
	
	@Override
	public boolean isLeftParenthesis(DocToken token) {
		// Casts to DsqlToken, so a DocToken from any other lexer fails with ClassCastException;
		// the comma and colon checks below share this precondition.
		if (((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.LEFT_PAREN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isRightParenthesis(DocToken token) {
		if (((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.RIGHT_PAREN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isComma(DocToken token) {
		if (((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.COMMA) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isColon(DocToken token) {
		if (((DsqlToken) token).getToken().getType() == MapLangConstants.TokenType.COLON) {
			return true;
		}
		return false;
	}

	@Override
	protected String getImage(Token token) {
		return token.getImage();
	}

	@Override
	protected int getType(Token token) {
		// Groups arithmetic, comparison and logical operators under OPERATOR and the numeric,
		// bytes and string literals under LITERAL; any kind not listed here, such as LEFT_PAREN or
		// COMMA, falls through to OTHER.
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
		}
		return DsqlTokenType.OTHER;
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
	protected DsqlToken newDsqlToken(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
		return new DsqlToken(token, index, type, beginOffset, endOffset, lineIndex);
	}
	
	public List<DocToken> tokenize(String script, ILineTracker lineTracker) {
		List<DocToken> dsqlTokens = new ArrayList<>();

		// Any failure from lexing or conversion is rethrown as DsqlLexerException carrying only
		// the original message.
		try {
		    populateTokens(new MapLangLexer(new StringReader(script)), dsqlTokens, lineTracker);

		} catch (Exception e) {
			throw new DsqlLexerException(e.getMessage());
		}
		return dsqlTokens;
	}

	protected void populateTokens(MapLangLexer lexer, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
        List<Token> tokens = new ArrayList<>();
		Token token = lexer.getNextToken();
		// EOF ends the loop and is not added, so an empty script yields an empty token list.
		while (token.getType() != MapLangConstants.TokenType.EOF) {
			tokens.add(token);
			token = lexer.getNextToken();
		}
		// The whole token list is converted at once, with the line tracker used for line
		// positions.
		convertTokens(tokens, dsqlTokens, lineTracker);
	}

}
