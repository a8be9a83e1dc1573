// Stand-in for the DSQL language library (not served): the kinds of errors of the DSQL parsers.
package org.talend.maplang.el.parser;

public enum ParserExceptionType {
	LEXICAL_ERROR, SYNTAX_ERROR, UNKNOWN_FUNCTION, INVALID_NBR_OF_ARGUMENTS, UNKNOWN
}
