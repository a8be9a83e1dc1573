// Stand-in for the DSQL language library (not served): a built-in catalogue function given by its signature and
// the computation on plain values.
package org.talend.maplang.el.interpreter.impl.function;

import java.util.function.Function;

public class BuiltinFunction extends AbstractExprLangFunction {

	private final int minArgs;
	private final int maxArgs;
	private final Function<Object[], Object> body;

	/** maxArgs -1: no upper bound. */
	public BuiltinFunction(String name, String category, Class<?> resultClass, int minArgs, int maxArgs,
			Function<Object[], Object> body, String... types) {
		super(name, resultClass, minArgs == maxArgs ? minArgs : -1, types);
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.body = body;
		setDefaultCategory(category);
	}

	@Override
	public boolean isSupportedNbrOfArguments(int nbrOfArgs) {
		return nbrOfArgs >= minArgs && (maxArgs < 0 || nbrOfArgs <= maxArgs);
	}

	@Override
	public int[] getVersions() {
		int last = maxArgs < 0 ? minArgs : maxArgs;
		int[] versions = new int[last - minArgs + 1 + (maxArgs < 0 ? 1 : 0)];
		for (int i = minArgs; i <= last; i++) {
			versions[i - minArgs] = i;
		}
		if (maxArgs < 0) {
			versions[versions.length - 1] = -1;
		}
		return versions;
	}

	@Override
	public Object call(Object... args) {
		if (!isSupportedNbrOfArguments(args == null ? 0 : args.length)) {
			throw new ExprLangFunctionException(getName() + ": wrong number of arguments");
		}
		return body.apply(args == null ? new Object[0] : args);
	}
}
