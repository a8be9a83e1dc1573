// Stand-in for the DSQL language library (not served): the base of queries and partial queries: the LET, SET, WITH and parameterized WITH declarations ahead of FROM.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractQueryNode extends AbstractMqlNode {

	private final List<AbstractMqlNode> varNodes = new ArrayList<>();
	private final List<ParameterizedWithNode> parameterizedWithNodes = new ArrayList<>();

	/** LetNode, SetNode and WithNode entries, in their order. */
	public List<AbstractMqlNode> getVarNodes() {
		return varNodes;
	}

	public void addVarNode(AbstractMqlNode varNode) {
		varNodes.add(varNode);
	}

	public boolean hasVarNodes() {
		return !varNodes.isEmpty();
	}

	public List<WithNode> getWithNodes() {
		return filter(WithNode.class);
	}

	public boolean hasWithNodes() {
		return !getWithNodes().isEmpty();
	}

	public List<SetNode> getSetNodes() {
		return filter(SetNode.class);
	}

	public boolean hasSetNodes() {
		return !getSetNodes().isEmpty();
	}

	public List<LetNode> getLetNodes() {
		return filter(LetNode.class);
	}

	private <T> List<T> filter(Class<T> type) {
		List<T> nodes = new ArrayList<>();
		for (AbstractMqlNode node : varNodes) {
			if (type.isInstance(node)) {
				nodes.add(type.cast(node));
			}
		}
		return nodes;
	}

	public List<ParameterizedWithNode> getParameterizedWithNodes() {
		return parameterizedWithNodes;
	}

	public void addParameterizedWithNode(ParameterizedWithNode node) {
		parameterizedWithNodes.add(node);
	}

	public boolean hasParameterizedWithNodes() {
		return !parameterizedWithNodes.isEmpty();
	}
}
