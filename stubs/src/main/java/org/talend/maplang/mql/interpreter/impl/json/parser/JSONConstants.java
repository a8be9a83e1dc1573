// Stand-in for the DSQL language library (not served): the kinds of tokens of JSON texts.
package org.talend.maplang.mql.interpreter.impl.json.parser;

public interface JSONConstants {

	enum TokenType {
		LEFT_CURLY_BRACKET, RIGHT_CURLY_BRACKET, LEFT_SQ_BRACKET, RIGHT_SQ_BRACKET, COLON, COMMA, NUMBER_INTEGER,
		NUMBER_DECIMAL, TRUE, FALSE, NULL, STRING_DOUBLE_EMPTY, STRING_DOUBLE_NONEMPTY, EOF
	}
}
