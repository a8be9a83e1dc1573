// Stand-in for the DSQL language library (not served): the token types of the expression language.
package org.talend.maplang.el.parser;

public interface ExprLangConstants {

	enum TokenType {
		EOF, HPATH, VARIABLE, INTEGER_LITERAL, LONG_LITERAL, DECIMAL_LITERAL, DOUBLE_LITERAL, FLOAT_LITERAL,
		BYTES_LITERAL, STRING_LITERAL, LEFT_PAREN, RIGHT_PAREN, LEFT_SQ_BRACKET, RIGHT_SQ_BRACKET, LEFT_CURLY_BRACKET,
		RIGHT_CURLY_BRACKET, COMMA, COLON, SEMICOLON, DOT, SLASH, MINUS, STAR, PLUS, MOD, LT, GT, LE, GE, EQ_1, EQ_2,
		NE, NOT, OR, AND, ASSIGN, INVALID
	}
}
