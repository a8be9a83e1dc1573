// Stand-in for the DSQL language library (not served): a call name(arg, ...) of a parameterized expression (WITH name(param, ...) = ...); the arguments are the children.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class ParameterizedWithCallNode extends ELNode {

	private String name;
	private Range nameRange;

	public ParameterizedWithCallNode() {
		super(ELNodeType.EXTERNAL);
	}

	public String getName() {
		return name;
	}

	public void setName(String name, Range nameRange) {
		this.name = name;
		this.nameRange = nameRange;
	}

	public Range getNameRange() {
		return nameRange;
	}

	public ELNode[] getParameterNodes() {
		return getChildren().toArray(new ELNode[0]);
	}

	public boolean hasParameterNodes() {
		return hasChildren();
	}

	@Override
	public String getImage() {
		return name;
	}
}
