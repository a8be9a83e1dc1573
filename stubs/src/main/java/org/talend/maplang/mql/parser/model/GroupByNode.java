// Stand-in for the DSQL language library (not served): GROUP BY key [AS alias], ... [GROUP AS name] [LET ...] [HAVING condition].
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class GroupByNode extends AbstractMqlNode {

	private final List<GroupByKeyNode> groupByKeys = new ArrayList<>();
	private String groupAs;
	private Range groupAsAliasRange;
	private HavingNode havingNode;
	private final List<AbstractVariableNode> varNodes = new ArrayList<>();

	public List<GroupByKeyNode> getGroupByKeys() {
		return groupByKeys;
	}

	public void addGroupByKey(GroupByKeyNode key) {
		groupByKeys.add(key);
	}

	/** The expression of the first key. */
	public ELNode getELNode() {
		return groupByKeys.isEmpty() ? null : groupByKeys.get(0).getELNode();
	}

	/** Adds a key without alias. */
	public void setELNode(ELNode keyNode) {
		GroupByKeyNode key = new GroupByKeyNode();
		key.setELNode(keyNode);
		groupByKeys.add(key);
	}

	public String getGroupAs() {
		return groupAs;
	}

	public boolean hasGroupAs() {
		return groupAs != null;
	}

	public Range getGroupAsAliasRange() {
		return groupAsAliasRange;
	}

	public void setGroupAs(String groupAs) {
		this.groupAs = groupAs;
	}

	public void setGroupAs(String groupAs, Range groupAsAliasRange) {
		this.groupAs = groupAs;
		this.groupAsAliasRange = groupAsAliasRange;
	}

	public HavingNode getHavingNode() {
		return havingNode;
	}

	public void setHavingNode(HavingNode havingNode) {
		this.havingNode = havingNode;
	}

	public boolean hasHavingNode() {
		return havingNode != null;
	}

	/** The LET and SET variables computed per group. */
	public List<AbstractVariableNode> getVarNodes() {
		return varNodes;
	}

	public void addLetNode(LetNode letNode) {
		varNodes.add(letNode);
	}

	public void addSetNode(SetNode setNode) {
		varNodes.add(setNode);
	}

	public boolean hasVarNodes() {
		return !varNodes.isEmpty();
	}

	public boolean hasLetNodes() {
		return varNodes.stream().anyMatch(n -> n instanceof LetNode);
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitGroupByNode(this);
	}

	public List<LetNode> getLetNodes() {
		List<LetNode> nodes = new ArrayList<>();
		getVarNodes().stream().filter(n -> n instanceof LetNode).forEach(n -> nodes.add((LetNode) n));
		return nodes;
	}

	public List<SetNode> getSetNodes() {
		List<SetNode> nodes = new ArrayList<>();
		getVarNodes().stream().filter(n -> n instanceof SetNode).forEach(n -> nodes.add((SetNode) n));
		return nodes;
	}

	public boolean hasSetNodes() {
		return !getSetNodes().isEmpty();
	}
}
