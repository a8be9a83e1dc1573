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

	/**
	 * The schema properties that hold an expression of an element
	 */
	public enum ExpressionProperty {
		/** whether the element is present */
		IS_PRESENT(EXPRESSION_IS_PRESENT),
		/** an expression run for its effects (variables, global properties) */
		UTIL("talend.expr.util");

		private final String _exprPropKey;

		ExpressionProperty(String exprPropKey) {
			_exprPropKey = exprPropKey;
		}

		public String getExprPropKey() {
			return _exprPropKey;
		}
	}

}
