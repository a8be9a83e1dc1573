/*
 * Defines the integer token kinds that an expression-language lexer and parser share, the two
 * lexical states the lexer switches between, and a table of printable token images indexed by
 * kind. A kind number picks its entry in tokenImage. Fixed tokens show their quoted text there,
 * and pattern tokens show an angle-bracketed name.
 */
package exprlang;

public interface ExprLangParserConstants {
	/**
	 * Kind 0 marks end of input; every named kind below counts up by one, so each constant matches
	 * its position in tokenImage.
	 */
	int EOF = 0;
	int SLASH = 1;
	int MINUS = 2;
	int STAR = 3;
	int PLUS = 4;
	int MOD = 5;
	int LEFT_PAREN = 6;
	int RIGHT_PAREN = 7;
	int COLON = 8;
	int COMMA = 9;
	int DOLLAR = 10;
	int DOT = 11;
	int SEMICOLON = 12;
	int LT = 13;
	int GT = 14;
	int LE = 15;
	int GE = 16;
	int EQ = 17;
	int NE = 18;
	int NOT = 19;
	int ASSIGN = 20;
	int OR = 21;
	int AND = 22;
	int IF = 23;
	int THEN = 24;
	int ELSEIF = 25;
	int ELSE = 26;
	int END = 27;
	int SWITCH = 28;
	int CASE = 29;
	int DEFAULT_CASE = 30;
	int TDM_FUNCTION = 31;
	int JAVA_FUNCTION = 32;
	int DIGIT = 33;
	int DIGITS = 34;
	int YEAR = 35;
	int MONTH = 36;
	int DAY = 37;
	int HOUR = 38;
	int MINUTE = 39;
	int SECOND = 40;
	int MILLISEC = 41;
	int TIME = 42;
	int TIMEZONE = 43;
	int DATE_LITERAL = 44;
	int TIME_LITERAL = 45;
	int DATE_TIME_LITERAL = 46;
	int BOOLEAN_LITERAL = 47;
	int NULL_LITERAL = 48;
	int LONG_LITERAL = 49;
	int DOUBLE_LITERAL = 50;
	int BYTES_LITERAL = 51;
	int EXPONENT_PART = 52;
	int HEX_NUMERAL = 53;
	int HEX_DIGIT = 54;
	int STRING_LITERAL = 55;
	int LETTER = 56;
	int IDENTIFIER_SPECIALCHARS_START = 57;
	int VARIABLE_SPECIALCHARS_START = 58;
	int IDENTIFIER = 59;
	int VARIABLE = 60;
	int VARIABLE_CONTENT = 61;
	int SPECIAL = 62;
	int AVRO_LOC = 63;
	int AVRO_LOC_STEP = 64;
	int AVRO_LOC_FIELD = 65;
	int AVRO_LOC_ALT = 66;
	/**
	 * Lexical state numbers use a numbering apart from the token kinds above, so DEFAULT sharing
	 * the value 0 with EOF links nothing between them.
	 */
	int DEFAULT = 0;
	int BLOCK_COMMENT_STATE = 1;

	/**
	 * Indexed by token kind: entry 4 is "+" to match PLUS = 4, and entry 66 is <AVRO_LOC_ALT>. The
	 * entries past 66 cover spaces, tabs, line breaks and comment delimiters and have no named
	 * constant here. Inserting or removing an entry shifts the image of every later kind.
	 */
	String[] tokenImage = {
			"<EOF>",
			"\"/\"",
			"\"-\"",
			"\"*\"",
			"\"+\"",
			"\"%\"",
			"\"(\"",
			"\")\"",
			"\":\"",
			"\",\"",
			"\"$\"",
			"\".\"",
			"\";\"",
			"\"<\"",
			"\">\"",
			"\"<=\"",
			"\">=\"",
			"\"=\"",
			"\"<>\"",
			"\"!\"",
			"\":=\"",
			"\"||\"",
			"\"&&\"",
			"\"if\"",
			"\"then\"",
			"\"elseif\"",
			"\"else\"",
			"\"end\"",
			"\"switch\"",
			"\"case\"",
			"\"default\"",
			"<TDM_FUNCTION>",
			"<JAVA_FUNCTION>",
			"<DIGIT>",
			"<DIGITS>",
			"<YEAR>",
			"<MONTH>",
			"<DAY>",
			"<HOUR>",
			"<MINUTE>",
			"<SECOND>",
			"<MILLISEC>",
			"<TIME>",
			"<TIMEZONE>",
			"<DATE_LITERAL>",
			"<TIME_LITERAL>",
			"<DATE_TIME_LITERAL>",
			"<BOOLEAN_LITERAL>",
			"\"null\"",
			"<LONG_LITERAL>",
			"<DOUBLE_LITERAL>",
			"<BYTES_LITERAL>",
			"<EXPONENT_PART>",
			"<HEX_NUMERAL>",
			"<HEX_DIGIT>",
			"<STRING_LITERAL>",
			"<LETTER>",
			"<IDENTIFIER_SPECIALCHARS_START>",
			"<VARIABLE_SPECIALCHARS_START>",
			"<IDENTIFIER>",
			"<VARIABLE>",
			"<VARIABLE_CONTENT>",
			"<SPECIAL>",
			"<AVRO_LOC>",
			"<AVRO_LOC_STEP>",
			"<AVRO_LOC_FIELD>",
			"<AVRO_LOC_ALT>",
			"\" \"",
			"\"\\t\"",
			"\"\\r\"",
			"\"\\n\"",
			"<token of kind 71>",
			"<token of kind 72>",
			"\"/*\"",
			"\"*/\"",
			"<token of kind 75>",
	};
}
