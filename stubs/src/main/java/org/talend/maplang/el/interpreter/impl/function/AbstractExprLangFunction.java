// Stand-in for the DSQL language library (not served): the base of catalogue functions: name, argument types,
// result class and argument checks.
package org.talend.maplang.el.interpreter.impl.function;

import java.math.BigDecimal;
import java.util.Arrays;

import org.talend.maplang.el.interpreter.api.DselFunctionCategory;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;

public abstract class AbstractExprLangFunction implements ExprLangFunction {

	public static final Class<?> RESULT_STRING_CLASS = String.class;
	public static final Class<?> RESULT_BOOLEAN_CLASS = Boolean.class;
	public static final Class<?> RESULT_INTEGER_CLASS = Integer.class;
	public static final Class<?> RESULT_LONG_CLASS = Long.class;
	public static final Class<?> RESULT_DECIMAL_CLASS = BigDecimal.class;
	public static final Class<?> RESULT_DOUBLE_CLASS = Double.class;
	public static final String ANY = "any";

	private final String name;
	private final Class<?> resultClass;
	private final int defaultNbrOfArguments;
	private final String[] argumentsTypes;
	private String category = DselFunctionCategory.GENERAL;

	/** nbrOfArgs -1: any number of arguments, all of the last listed type. */
	protected AbstractExprLangFunction(String name, Class<?> resultClass, int nbrOfArgs, String[] argumentsTypes) {
		this.name = name;
		this.resultClass = resultClass;
		this.defaultNbrOfArguments = nbrOfArgs;
		this.argumentsTypes = argumentsTypes == null ? new String[0] : argumentsTypes;
	}

	protected AbstractExprLangFunction(String name, int nbrOfArgs, String... argumentsTypes) {
		this(name, null, nbrOfArgs, argumentsTypes);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return name + "(" + String.join(", ", getArgumentsTypes(defaultNbrOfArguments)) + ")";
	}

	@Override
	public String getDefaultCategory() {
		return category;
	}

	public void setDefaultCategory(String category) {
		this.category = category;
	}

	@Override
	public int getDefaultNbrOfArguments() {
		return defaultNbrOfArguments;
	}

	@Override
	public String[] getArgumentsTypes(int nbrOfArgs) {
		if (nbrOfArgs < 0) {
			return argumentsTypes.clone();
		}
		String[] types = new String[nbrOfArgs];
		for (int i = 0; i < nbrOfArgs; i++) {
			types[i] = argumentsTypes.length == 0 ? ANY : argumentsTypes[Math.min(i, argumentsTypes.length - 1)];
		}
		return types;
	}

	@Override
	public boolean isSupportedArgumentType(int nbrOfArgs, int argumentPosition, String argType) {
		String[] types = getArgumentsTypes(nbrOfArgs);
		if (argumentPosition >= types.length) {
			return false;
		}
		return isOneOfArgTypes(argType, types[argumentPosition].split("\\|"));
	}

	@Override
	public boolean isSupportedNbrOfArguments(int nbrOfArgs) {
		return defaultNbrOfArguments < 0 || nbrOfArgs == defaultNbrOfArguments;
	}

	/** True when the type is one of the given ones, or one of them is "any". */
	protected boolean isOneOfArgTypes(String argType, String... types) {
		return Arrays.asList(types).contains(ANY) || Arrays.asList(types).contains(argType);
	}

	@Override
	public Class<?> getResultClass() {
		return resultClass;
	}

	@Override
	public Class<?>[] getResultClasses() {
		return resultClass == null ? new Class<?>[] { Object.class } : new Class<?>[] { resultClass };
	}

	@Override
	public boolean isSingleClassResult() {
		return resultClass != null;
	}

	@Override
	public int[] getVersions() {
		return new int[] { defaultNbrOfArguments };
	}

	protected void checkNbrOfArguments(Object[] args, int expected) {
		if (args == null ? expected != 0 : args.length != expected) {
			throw new ExprLangFunctionException(name + ": " + expected + " argument(s) expected, "
					+ (args == null ? 0 : args.length) + " given");
		}
	}

	protected void checkMinimalNbrOfArguments(Object[] args, int minimum) {
		if ((args == null ? 0 : args.length) < minimum) {
			throw new ExprLangFunctionException(name + ": at least " + minimum + " argument(s) expected, "
					+ (args == null ? 0 : args.length) + " given");
		}
	}

	@Override
	public Object call(Object... args) throws ExprLangFunctionException {
		throw new ExprLangFunctionException(name + ": not callable with plain values");
	}

	@Override
	public String toString() {
		return name;
	}
}
