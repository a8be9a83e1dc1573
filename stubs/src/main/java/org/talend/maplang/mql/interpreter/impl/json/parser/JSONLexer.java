// Stand-in for the DSQL language library (not served): the lexer of JSON texts; a text that is not JSON throws
// MqlInterpreterException with its place.
package org.talend.maplang.mql.interpreter.impl.json.parser;

import java.io.IOException;
import java.io.Reader;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;

public class JSONLexer {

	private final String text;
	private int pos;
	private int line = 1;
	private int column = 1;

	public JSONLexer(Reader reader) {
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[4096];
		try {
			for (int n; (n = reader.read(chars)) >= 0;) {
				buf.append(chars, 0, n);
			}
		} catch (IOException e) {
			throw new MqlInterpreterException(e.getMessage(), e);
		}
		this.text = buf.toString();
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void advance() {
		if (text.charAt(pos++) == '\n') {
			line++;
			column = 1;
		} else {
			column++;
		}
	}

	public Token getNextToken() {
		while (pos < text.length() && Character.isWhitespace(peek())) {
			advance();
		}
		int beginLine = line;
		int beginColumn = column;
		int begin = pos;
		JSONConstants.TokenType type;
		if (pos >= text.length()) {
			return new Token(JSONConstants.TokenType.EOF, "", line, column, line, column);
		}
		char c = peek();
		switch (c) {
		case '{':
			type = JSONConstants.TokenType.LEFT_CURLY_BRACKET;
			advance();
			break;
		case '}':
			type = JSONConstants.TokenType.RIGHT_CURLY_BRACKET;
			advance();
			break;
		case '[':
			type = JSONConstants.TokenType.LEFT_SQ_BRACKET;
			advance();
			break;
		case ']':
			type = JSONConstants.TokenType.RIGHT_SQ_BRACKET;
			advance();
			break;
		case ':':
			type = JSONConstants.TokenType.COLON;
			advance();
			break;
		case ',':
			type = JSONConstants.TokenType.COMMA;
			advance();
			break;
		case '"':
			advance();
			while (pos < text.length() && peek() != '"') {
				if (peek() == '\\') {
					advance();
				}
				if (pos < text.length()) {
					advance();
				}
			}
			if (pos >= text.length()) {
				throw error("unterminated string", beginLine, beginColumn);
			}
			advance();
			type = pos - begin == 2 ? JSONConstants.TokenType.STRING_DOUBLE_EMPTY
					: JSONConstants.TokenType.STRING_DOUBLE_NONEMPTY;
			break;
		default:
			if (c == '-' || Character.isDigit(c)) {
				type = number(beginLine, beginColumn);
			} else if (Character.isLetter(c)) {
				while (Character.isLetter(peek())) {
					advance();
				}
				String word = text.substring(begin, pos);
				if ("true".equals(word)) {
					type = JSONConstants.TokenType.TRUE;
				} else if ("false".equals(word)) {
					type = JSONConstants.TokenType.FALSE;
				} else if ("null".equals(word)) {
					type = JSONConstants.TokenType.NULL;
				} else {
					throw error("unexpected '" + word + "'", beginLine, beginColumn);
				}
			} else {
				throw error("unexpected character '" + c + "'", beginLine, beginColumn);
			}
		}
		return new Token(type, text.substring(begin, pos), beginLine, beginColumn, line, column - 1);
	}

	private JSONConstants.TokenType number(int beginLine, int beginColumn) {
		boolean decimal = false;
		if (peek() == '-') {
			advance();
		}
		if (!Character.isDigit(peek())) {
			throw error("a digit is expected", beginLine, beginColumn);
		}
		while (Character.isDigit(peek())) {
			advance();
		}
		if (peek() == '.') {
			decimal = true;
			advance();
			while (Character.isDigit(peek())) {
				advance();
			}
		}
		if (peek() == 'e' || peek() == 'E') {
			decimal = true;
			advance();
			if (peek() == '+' || peek() == '-') {
				advance();
			}
			while (Character.isDigit(peek())) {
				advance();
			}
		}
		return decimal ? JSONConstants.TokenType.NUMBER_DECIMAL : JSONConstants.TokenType.NUMBER_INTEGER;
	}

	private MqlInterpreterException error(String message, int beginLine, int beginColumn) {
		return new MqlInterpreterException("JSON: " + message, new Range(beginLine, beginColumn, line, column));
	}
}
