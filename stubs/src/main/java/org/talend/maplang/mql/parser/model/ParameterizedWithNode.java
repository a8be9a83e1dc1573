// Stand-in for the DSQL language library (not served): WITH name(param, ...) = content: a parameterized expression, called as name(arg, ...).
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class ParameterizedWithNode extends AbstractConditionalAssignHolder {

	private String name;
	private Range methodNameRange;
	private final List<ELNode> parameters = new ArrayList<>();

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

	public String getMethodName() {
		return name;
	}

	/** The parameter names. */
	public List<String> getParameters() {
		List<String> names = new ArrayList<>();
		for (ELNode parameter : parameters) {
			names.add(parameter.getImage());
		}
		return names;
	}

	/** A parameter as a path node with its range. */
	public ELNode getParameterNode(int index) {
		return parameters.get(index);
	}

	public int getNbrOfParameters() {
		return parameters.size();
	}

	public boolean hasParameters() {
		return !parameters.isEmpty();
	}

	public void addParameter(ELNode parameter) {
		parameters.add(parameter);
	}

	public Range getFullRange() {
		return getRange();
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitParameterizedWithNode(this);
	}
}
