// Stand-in for the DSQL language library (not served): the kinds of nodes of an expression tree.
package org.talend.maplang.el.parser.model;

public enum ELNodeType {
	ROOT, EXPR_BLOCK, ASSIGN, VARIABLE, HPATH, FUNCTION_CALL, EXTERNAL, ARRAY, IF_THEN_ELSE, CONDITION, THEN, ELSE,
	SWITCH, CASE, DEFAULT, AND, OR, NOT, EQUAL, NOT_EQUAL, LOWER_THAN, LOWER_OR_EQUAL, GREATER_THAN, GREATER_OR_EQUAL,
	PLUS, MINUS, MULTIPLY, DIVIDE, MODULO, STRING_LITERAL, INTEGER_LITERAL, LONG_LITERAL, FLOAT_LITERAL,
	DOUBLE_LITERAL, DECIMAL_LITERAL, BOOLEAN_LITERAL, BYTES_LITERAL, NULL_LITERAL, NONE;

	public boolean isLiteral() {
		return name().endsWith("_LITERAL");
	}

	public boolean isComparison() {
		return this == EQUAL || this == NOT_EQUAL || this == LOWER_THAN || this == LOWER_OR_EQUAL
				|| this == GREATER_THAN || this == GREATER_OR_EQUAL;
	}
}
