// Stand-in for the DSQL language library (not served): the token kinds of the DSQL lexer, shared by the expression, script and fragment token types.
package org.talend.maplang.el.parser;

public enum DslTokenKind {
	EOF(""), HPATH(null), VARIABLE(null), INTEGER_LITERAL(null), LONG_LITERAL(null), DECIMAL_LITERAL(null),
	DOUBLE_LITERAL(null), FLOAT_LITERAL(null), BYTES_LITERAL(null), STRING_LITERAL(null), LEFT_PAREN("("),
	RIGHT_PAREN(")"), LEFT_SQ_BRACKET("["), RIGHT_SQ_BRACKET("]"), LEFT_CURLY_BRACKET("{"), RIGHT_CURLY_BRACKET("}"),
	COMMA(","), COLON(":"), SEMICOLON(";"), DOT("."), SLASH("/"), MINUS("-"), STAR("*"), PLUS("+"), MOD("%"),
	LT("<"), GT(">"), LE("<="), GE(">="), EQ_1("="), EQ_2("=="), NE("!="), NOT("!"), OR("||"), AND("&&"),
	ASSIGN(":="), INVALID(null);

	private final String image;

	DslTokenKind(String image) {
		this.image = image;
	}

	/** The fixed text of the kind, or null for kinds without one. */
	public String getImage() {
		return image;
	}
}
