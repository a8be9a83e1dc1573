// Stand-in for the DSQL language library (not served): getContextVariable(name): the value of a context variable, the global
// variable "$context_" + name of the run (set e.g. by the @contextVariable annotation).
package org.talend.maplang.external.functions;

import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.impl.function.AbstractExprLangFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.DsqlFunctionCategory;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaConstants;
import org.talend.maplang.mql.schema.MqlSchema;

public class GetContextVariableFunction extends AbstractExprLangFunction implements QueryLangFunction {

	public static final String NAME = "getContextVariable";
	public static final String VARIABLE_PREFIX = "$context_";

	public GetContextVariableFunction() {
		super(NAME, RESULT_STRING_CLASS, 1, new String[] { "string" });
		setDefaultCategory(DsqlFunctionCategory.SPECIAL);
	}

	@Override
	public Object extendedCall(MqlInterpreterContext context, ExprEvalVisitor evalVisitor, ELNode... argNodes) {
		checkNbrOfArguments(argNodes, 1);
		String name = argNodes[0].accept(evalVisitor).stringValue();
		return name == null ? null : context.getGlobalVariableValue(VARIABLE_PREFIX + name);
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
		return (S) MqlSchemaConstants.STRING_SCHEMA;
	}
}
