// Stand-in for the DSQL language library (not served): the fixed texts of the expression language tokens.
package org.talend.maplang.el.parser;

public final class DSELConstants {

	public static final String DOT = ".";
	public static final String EQ_1 = "=";
	public static final String EQ_2 = "==";
	public static final String NOT_KEYWORD = "not";

	private DSELConstants() {
	}

	/** The text of a token type that has a fixed one, else null. */
	public static String get(ExprLangConstants.TokenType type) {
		return DslTokenKind.valueOf(type.name()).getImage();
	}
}
