// Stand-in for the DSQL language library (not served): a function of the expression language catalogue.
package org.talend.maplang.el.interpreter.api;

import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;

public interface ExprLangFunction {

	String getName();

	String getDescription();

	/** The category name the function is listed under (see DselFunctionCategory). */
	String getDefaultCategory();

	/** The usual number of arguments, -1 for any number. */
	int getDefaultNbrOfArguments();

	/** The type names ("string", "integer", "any" ...) of the arguments for a call with that many arguments. */
	String[] getArgumentsTypes(int nbrOfArgs);

	boolean isSupportedArgumentType(int nbrOfArgs, int argumentPosition, String argType);

	/** Whether a call with that many arguments is valid. */
	boolean isSupportedNbrOfArguments(int nbrOfArgs);

	/** The class of the result, or null when it depends on the arguments (see getResultClasses). */
	Class<?> getResultClass();

	Class<?>[] getResultClasses();

	/** True when the result is always of the one class getResultClass gives. */
	boolean isSingleClassResult();

	/** The numbers of arguments the function takes; -1 stands for any further number. */
	int[] getVersions();

	Object call(Object... args) throws ExprLangFunctionException;
}
