// Stand-in for the DSQL language library (not served): WITH name(param, ...) = content: a parameterized expression, called as name(arg, ...).
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class ParameterizedWithNode extends AbstractConditionalAssignHolder {

	private String name;
	private Range methodNameRange;
	private final List<String> parameters = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name, Range methodNameRange) {
		this.name = name;
		this.methodNameRange = methodNameRange;
	}

	public Range getMethodNameRange() {
		return methodNameRange;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void addParameter(String parameter) {
		parameters.add(parameter);
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitParameterizedWithNode(this);
	}
}
