/*
 * A composite node holding its component elements in a final list that getChildren returns
 * directly, so callers add children in place; toString wraps inherited fields and children in
 * braces.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.ArrayList;
import java.util.List;

public class Composite extends CompositeOrElementBase<Composite> {

	private final List<Element> _children = new ArrayList<>();

	public List<Element> getChildren() {
		return _children;
	}

	@Override
	public Composite self() {
		return this;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append(super.toString());
		builder.append(", children=").append(_children);
		builder.append("}");
		return builder.toString();
	}


}
