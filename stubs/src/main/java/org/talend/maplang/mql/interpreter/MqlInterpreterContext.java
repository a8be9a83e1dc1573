// Stand-in for the DSQL language library (not served): what a run of the interpreter shares with the functions it calls: the
// expression context, global variables, additional properties, the execution status and the IO configuration.
package org.talend.maplang.mql.interpreter;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationRegistry;
import org.talend.maplang.mql.interpreter.expr.MqlExprValueFactoryImpl;

public interface MqlInterpreterContext {

	ExprLangContext getExprLangContext();

	MqlAdditionalProperties getAdditionalProperties();

	/** A global variable (with its '$'), e.g. "$context_host"; null when unset. */
	Object getGlobalVariableValue(String name);

	void setGlobalVariableValue(String name, Object value);

	MqlExecutionStatus getExecutionStatus();

	MqlIOConfig getIOConfig();

	InterpreterConfig getInterpreterConfig();

	void setInterpreterConfig(InterpreterConfig interpreterConfig);

	DsqlAnnotationRegistry getDsqlAnnotationRegistry();

	/** The value factory set on the expression context, else one of this context. */
	default MqlExprValueFactoryImpl getMqlExprValueFactory() {
		Object factory = getExprLangContext().getExprValueFactory();
		return factory instanceof MqlExprValueFactoryImpl ? (MqlExprValueFactoryImpl) factory
				: new MqlExprValueFactoryImpl(this);
	}
}
