// Stand-in for the DSQL language library (not served): the functions that read the state of the run: loopIndex([alias]) (the
// position of the current iteration), evalPath(path) (a path given as text) and getElemProp(element, name).
package org.talend.maplang.mql.interpreter.impl.function;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.DsqlFunctionCategory;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.impl.MqlQueryEvaluator;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaConstants;
import org.talend.maplang.mql.schema.MqlSchema;

public class MqlInterpreterFunction extends AbstractExprLangFunction implements QueryLangFunction {

	public static final String LOOP_INDEX = "loopIndex";
	public static final String EVAL_PATH = "evalPath";
	public static final String GET_ELEM_PROP = "getElemProp";

	private final int minArgs;
	private final int maxArgs;

	public MqlInterpreterFunction(String name, Class<?> resultClass, int minArgs, int maxArgs, String... types) {
		super(name, resultClass, minArgs == maxArgs ? minArgs : -1, types);
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		setDefaultCategory(DsqlFunctionCategory.SPECIAL);
	}

	@Override
	public boolean isSupportedNbrOfArguments(int nbrOfArgs) {
		return nbrOfArgs >= minArgs && nbrOfArgs <= maxArgs;
	}

	@Override
	public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
		if (!isSupportedNbrOfArguments(argNodes.length)) {
			throw new ExprLangFunctionException(getName() + ": wrong number of arguments");
		}
		MqlQueryEvaluator evaluator = (MqlQueryEvaluator) evalVisitor;
		switch (getName()) {
		case LOOP_INDEX:
			return evaluator.getLoopIndex(argNodes.length == 0 ? null
					: argNodes[0].accept(evalVisitor).stringValue());
		case EVAL_PATH:
			return evaluator.evalPath(argNodes[0].accept(evalVisitor).stringValue());
		default:
			throw new ExprLangFunctionException(getName() + ": the data of this run have no element properties");
		}
	}

	@Override
	public boolean needExtendedCall(ELNode... argNodes) {
		return true;
	}

	@Override
	public boolean isAggregation(ELNode... argNodes) {
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <S extends MqlSchema> S getResultSchema(S... argSchemas) {
		return (S) MqlSchemaConstants.getSchema(getResultClass());
	}
}
