// Stand-in for the DSQL language library (not served): the custom operators of the operator functions of a context.
package org.talend.maplang.el.interpreter.impl;

import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.CustomOpFunction;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.CustomOperators;

public class CustomOperatorsImpl implements CustomOperators {

	private final Map<String, String> functionByOperator = new HashMap<>();
	private final Map<String, String> operatorByFunction = new HashMap<>();

	public CustomOperatorsImpl(ExprLangContext context) {
		for (ExprLangFunction function : context.getFunctions().values()) {
			if (function instanceof CustomOpFunction) {
				String op = ((CustomOpFunction) function).getOperator(0).toLowerCase();
				functionByOperator.put(op, function.getName());
				operatorByFunction.put(function.getName().toLowerCase(), op);
			}
		}
	}

	@Override
	public boolean isCustomOperator(String operator) {
		return operator != null && functionByOperator.containsKey(operator.toLowerCase());
	}

	@Override
	public String getFunctionName(String operator) {
		return operator == null ? null : functionByOperator.get(operator.toLowerCase());
	}

	@Override
	public String getOperator(String functionName) {
		return functionName == null ? null : operatorByFunction.get(functionName.toLowerCase());
	}
}
