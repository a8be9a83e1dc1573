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
		UTIL("talend.expr.util"),
		/** how many times the element occurs */
		LOOP_COUNT(EXPRESSION_SET_LOOP_COUNT);

		private final String _exprPropKey;

		ExpressionProperty(String exprPropKey) {
			_exprPropKey = exprPropKey;
		}

		public String getExprPropKey() {
			return _exprPropKey;
		}
	}

	/**
	 * Annotations of the input and output elements read from or written to a URL: the URL (a
	 * constant), the representation of the read or written data, whether the output is appended,
	 * the representation of nested data read and of the map input read
	 */
	public final static String EXPRESSION_IO_READ_URL_VALUE_CST = "talend.expr.io.read.url";

	public final static String EXPRESSION_IO_WRITE_URL_VALUE_CST = "talend.expr.io.write.url";

	public final static String EXPRESSION_IO_READ_URL_REP = "talend.expr.io.read.url.rep";

	public final static String EXPRESSION_IO_WRITE_URL_REP = "talend.expr.io.write.url.rep";

	public final static String EXPRESSION_IO_WRITE_URL_APPEND = "talend.expr.io.write.append";

	public final static String EXPRESSION_IO_READ_NESTED = "talend.expr.io.read.nested";

	public final static String EXPRESSION_IO_READ_MAP_INPUT_REP = "talend.expr.io.read.map.input.rep";

}
