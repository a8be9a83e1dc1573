package org.talend.transform.schema;

/**
 * Annotation keys used by schema expressions.
 *
 */
public class SchemaExpressionConstants {
	
	/**
	 * Annotation holding the operand of an expression
	 */
	public final static String EXPRESSION_OPERAND = "talend.expr.operand";
	
	/**
	 * Annotation for the "is present" expression
	 */
	public final static String EXPRESSION_IS_PRESENT = "talend.expr.present";
	
	/**
	 * Annotation for setting the loop count
	 */
	public final static String EXPRESSION_SET_LOOP_COUNT = "talend.expr.loop.count";

}
