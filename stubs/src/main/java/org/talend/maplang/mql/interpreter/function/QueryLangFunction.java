// Stand-in for the DSQL language library (not served): a function that the interpreter calls with the nodes of its arguments
// (extendedCall) rather than their values, e.g. to reach the context or to aggregate; it also types its result.
package org.talend.maplang.mql.interpreter.function;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.schema.MqlSchema;

public interface QueryLangFunction extends ExprLangFunction {

	/** Evaluates the call; the arguments are evaluated through the visitor as needed. */
	Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes);

	/** False: the interpreter evaluates the arguments and calls call(values). */
	boolean needExtendedCall(ELNode... argNodes);

	/** True when the call aggregates the values of a group (or of all iterations). */
	boolean isAggregation(ELNode... argNodes);

	/** The schema of the result for arguments of those schemas (null when the result schema is constant). */
	<S extends MqlSchema> S getResultSchema(S... argSchemas);

	default boolean isResultSchemaConstant() {
		return true;
	}
}
