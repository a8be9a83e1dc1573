// Stand-in for the DSQL language library (not served): the lexer of DSQL texts. Keywords, true, false and null come
// out as HPATH tokens (the parsers and the editors tell them apart by their image); comments and blanks are skipped.
package org.talend.maplang.el.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

public class DslLexer {

	private final String text;
	private int pos;
	private int line = 1;
	private int column = 1;
	private DslToken last;

	public DslLexer(String text) {
		this.text = text == null ? "" : text;
	}

	public DslLexer(Reader reader) {
		this(read(reader));
	}

	private static String read(Reader reader) {
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[4096];
		try {
			int n;
			while ((n = reader.read(chars)) > 0) {
				buf.append(chars, 0, n);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return buf.toString();
	}

	public String getText() {
		return text;
	}

	public static boolean isSegmentStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	public static boolean isSegmentPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private char peek(int ahead) {
		int i = pos + ahead;
		return i < text.length() ? text.charAt(i) : '\0';
	}

	private boolean more(int ahead) {
		return pos + ahead < text.length();
	}

	private void advance() {
		if (text.charAt(pos) == '\n') {
			line++;
			column = 1;
		} else {
			column++;
		}
		pos++;
	}

	private void skipBlanksAndComments() {
		while (more(0)) {
			char c = peek(0);
			if (Character.isWhitespace(c)) {
				advance();
			} else if (c == '/' && peek(1) == '/') {
				while (more(0) && peek(0) != '\n') {
					advance();
				}
			} else if (c == '/' && peek(1) == '*') {
				advance();
				advance();
				while (more(0) && !(peek(0) == '*' && peek(1) == '/')) {
					advance();
				}
				if (more(0)) {
					advance();
					advance();
				}
			} else {
				return;
			}
		}
	}

	public DslToken getNextToken() {
		skipBlanksAndComments();
		int beginLine = line;
		int beginColumn = column;
		int begin = pos;
		DslTokenKind kind;
		if (!more(0)) {
			DslToken eof = new DslToken(DslTokenKind.EOF, "", beginLine, beginColumn, beginLine, beginColumn, begin);
			eof.link(last);
			last = eof;
			return eof;
		}
		char c = peek(0);
		if (isSegmentStart(c) || c == '`' || (c == '$' && (isSegmentStart(peek(1)) || peek(1) == '`'))) {
			kind = c == '$' ? DslTokenKind.VARIABLE : DslTokenKind.HPATH;
			if (c == '$') {
				advance();
			}
			segment();
			while (peek(0) == '.' && (isSegmentStart(peek(1)) || peek(1) == '`')) {
				advance();
				segment();
				kind = DslTokenKind.HPATH;
			}
		} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1)))) {
			kind = number();
		} else if (c == '\'' || c == '"') {
			kind = string(c);
		} else {
			kind = operator(c);
		}
		DslToken token = new DslToken(kind, text.substring(begin, pos), beginLine, beginColumn, line,
				column - 1 > 0 ? column - 1 : 1, begin);
		token.link(last);
		last = token;
		return token;
	}

	private void segment() {
		if (peek(0) == '`') {
			advance();
			while (more(0) && peek(0) != '`') {
				advance();
			}
			if (more(0)) {
				advance();
			}
		} else {
			while (more(0) && isSegmentPart(peek(0))) {
				advance();
			}
		}
	}

	private DslTokenKind number() {
		if (peek(0) == '0' && (peek(1) == 'x' || peek(1) == 'X')) {
			advance();
			advance();
			while (Character.digit(peek(0), 16) >= 0) {
				advance();
			}
			return DslTokenKind.BYTES_LITERAL;
		}
		boolean decimal = false;
		while (Character.isDigit(peek(0))) {
			advance();
		}
		if (peek(0) == '.' && Character.isDigit(peek(1))) {
			decimal = true;
			advance();
			while (Character.isDigit(peek(0))) {
				advance();
			}
		}
		if ((peek(0) == 'e' || peek(0) == 'E')
				&& (Character.isDigit(peek(1)) || ((peek(1) == '-' || peek(1) == '+') && Character.isDigit(peek(2))))) {
			decimal = true;
			advance();
			advance();
			while (Character.isDigit(peek(0))) {
				advance();
			}
		}
		char suffix = Character.toUpperCase(peek(0));
		if (!isSegmentPart(peek(1))) {
			switch (suffix) {
			case 'L':
				if (!decimal) {
					advance();
					return DslTokenKind.LONG_LITERAL;
				}
				break;
			case 'F':
				advance();
				return DslTokenKind.FLOAT_LITERAL;
			case 'D':
				advance();
				return DslTokenKind.DOUBLE_LITERAL;
			case 'B':
				advance();
				return DslTokenKind.DECIMAL_LITERAL;
			default:
				break;
			}
		}
		return decimal ? DslTokenKind.DECIMAL_LITERAL : DslTokenKind.INTEGER_LITERAL;
	}

	private DslTokenKind string(char quote) {
		advance();
		while (more(0)) {
			char c = peek(0);
			if (c == '\\' && more(1)) {
				advance();
				advance();
			} else if (c == quote) {
				if (peek(1) == quote) {
					advance();
					advance();
				} else {
					advance();
					return DslTokenKind.STRING_LITERAL;
				}
			} else {
				advance();
			}
		}
		return DslTokenKind.INVALID;
	}

	private DslTokenKind operator(char c) {
		char n = peek(1);
		DslTokenKind kind;
		int length = 1;
		switch (c) {
		case '(': kind = DslTokenKind.LEFT_PAREN; break;
		case ')': kind = DslTokenKind.RIGHT_PAREN; break;
		case '[': kind = DslTokenKind.LEFT_SQ_BRACKET; break;
		case ']': kind = DslTokenKind.RIGHT_SQ_BRACKET; break;
		case '{': kind = DslTokenKind.LEFT_CURLY_BRACKET; break;
		case '}': kind = DslTokenKind.RIGHT_CURLY_BRACKET; break;
		case ',': kind = DslTokenKind.COMMA; break;
		case ';': kind = DslTokenKind.SEMICOLON; break;
		case '.': kind = DslTokenKind.DOT; break;
		case '/': kind = DslTokenKind.SLASH; break;
		case '-': kind = DslTokenKind.MINUS; break;
		case '*': kind = DslTokenKind.STAR; break;
		case '+': kind = DslTokenKind.PLUS; break;
		case '%': kind = DslTokenKind.MOD; break;
		case ':':
			kind = n == '=' ? DslTokenKind.ASSIGN : DslTokenKind.COLON;
			length = n == '=' ? 2 : 1;
			break;
		case '<':
			kind = n == '=' ? DslTokenKind.LE : n == '>' ? DslTokenKind.NE : DslTokenKind.LT;
			length = n == '=' || n == '>' ? 2 : 1;
			break;
		case '>':
			kind = n == '=' ? DslTokenKind.GE : DslTokenKind.GT;
			length = n == '=' ? 2 : 1;
			break;
		case '=':
			kind = n == '=' ? DslTokenKind.EQ_2 : DslTokenKind.EQ_1;
			length = n == '=' ? 2 : 1;
			break;
		case '!':
			kind = n == '=' ? DslTokenKind.NE : DslTokenKind.NOT;
			length = n == '=' ? 2 : 1;
			break;
		case '|':
			kind = n == '|' ? DslTokenKind.OR : DslTokenKind.INVALID;
			length = n == '|' ? 2 : 1;
			break;
		case '&':
			kind = n == '&' ? DslTokenKind.AND : DslTokenKind.INVALID;
			length = n == '&' ? 2 : 1;
			break;
		default:
			kind = DslTokenKind.INVALID;
		}
		for (int i = 0; i < length; i++) {
			advance();
		}
		return kind;
	}
}
