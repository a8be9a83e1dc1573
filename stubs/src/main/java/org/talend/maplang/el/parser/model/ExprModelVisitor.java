// Stand-in for the DSQL language library (not served): a visitor of expression trees; ELNode.accept calls the
// callback of the node's kind. An evaluator implements it with T its value type.
package org.talend.maplang.el.parser.model;

public interface ExprModelVisitor<T> {

	T visitRoot(ELNode node);

	/** EXPR_BLOCK: statements separated by ';', the value is the last one's. */
	T visitBlock(ELNode node);

	/** Any *_LITERAL node; the image is the literal as written (strings with their quotes). */
	T visitLiteral(ELNode node);

	/** ARRAY: '[' item, ... ']'. */
	T visitArray(ELNode node);

	/** EQUAL, NOT_EQUAL, LOWER_THAN, LOWER_OR_EQUAL, GREATER_THAN, GREATER_OR_EQUAL: two children. */
	T visitCompOp(ELNode node);

	/** PLUS, MINUS: two children, or one for a sign. */
	T visitAddOp(ELNode node);

	/** MULTIPLY, DIVIDE, MODULO: two children. */
	T visitMultOp(ELNode node);

	/** AND, OR: two or more children. */
	T visitLogicalOp(ELNode node);

	T visitNot(ELNode node);

	/** ASSIGN: children variable and value. */
	T visitAssignment(ELNode node);

	T visitVariable(ELNode node);

	T visitHPath(ELNode node);

	/** FUNCTION_CALL: the image is the name as written, the children the arguments. */
	T visitFunctionCall(ELNode node);

	/** EXTERNAL: a node of the query language inside an expression (sub-query, path with predicates, parameterized expression call). */
	T visitExternal(ELNode node);

	/** IF_THEN_ELSE: children CONDITION, THEN and optionally ELSE, each holding one expression. */
	T visitIfThenElse(ELNode node);

	/** SWITCH: children CONDITION (the value switched on), CASE nodes (value, result) and an optional DEFAULT (result). */
	T visitSwitchCases(ELNode node);
}
