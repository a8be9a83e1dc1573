// Stand-in for the DSQL language library (not served): the base of the aggregation functions. The argument is evaluated for
// each row of the group (MqlQueryEvaluator.evalAggregated) and the values are aggregated.
package org.talend.maplang.mql.interpreter.impl.function;

import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.DsqlFunctionCategory;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.impl.MqlQueryEvaluator;
import org.talend.maplang.mql.interpreter.impl.MqlValues;
import org.talend.maplang.mql.interpreter.impl.schema.ArrayMqlSchema;
import org.talend.maplang.mql.schema.MqlSchema;

public abstract class AbstractAggregationFunction extends AbstractExprLangFunction implements QueryLangFunction {

	protected AbstractAggregationFunction(String name, Class<?> resultClass) {
		super(name, resultClass, 1, new String[] { ANY });
		setDefaultCategory(DsqlFunctionCategory.AGGREGATE);
	}

	@Override
	public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
		checkNbrOfArguments(argNodes, 1);
		Object value = evalVisitor instanceof MqlQueryEvaluator ? ((MqlQueryEvaluator) evalVisitor).evalAggregated(argNodes[0])
				: argNodes[0].accept(evalVisitor).getValue();
		return aggregate(MqlValues.flatten(value));
	}

	/** The aggregate of the values (nulls left out). */
	protected abstract Object aggregate(List<Object> values);

	@Override
	public Object call(Object... args) throws ExprLangFunctionException {
		checkNbrOfArguments(args, 1);
		return aggregate(MqlValues.flatten(args[0]));
	}

	@Override
	public boolean needExtendedCall(ELNode... argNodes) {
		return true;
	}

	@Override
	public boolean isAggregation(ELNode... argNodes) {
		return true;
	}

	@Override
	public boolean isResultSchemaConstant() {
		return getResultClass() != null;
	}

	/** The schema of the items of the argument (for the functions whose result is one of the values). */
	@Override
	@SuppressWarnings("unchecked")
	public <S extends MqlSchema> S getResultSchema(S... argSchemas) {
		if (getResultClass() != null) {
			return (S) org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaConstants.getSchema(getResultClass());
		}
		if (argSchemas == null || argSchemas.length == 0 || argSchemas[0] == null) {
			return (S) org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaConstants.UNKNOWN_SCHEMA;
		}
		return argSchemas[0] instanceof ArrayMqlSchema ? (S) ((ArrayMqlSchema) argSchemas[0]).getItemSchema()
				: argSchemas[0];
	}
}
