// Stand-in for the DSQL language library (not served): the base of FROM, UNNEST and JOIN: the sources, the LET variables and the WHERE filter of one iteration level.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;

public abstract class IterationNode extends AbstractMqlNode {

	private IterParam iterParam;
	private WhereNode whereNode;
	private final List<AbstractVariableNode> varNodes = new ArrayList<>();
	private IndexVariableNode indexVariableNode;

	public IterParam getIterParam() {
		return iterParam;
	}

	public void setIterParam(IterParam iterParam) {
		this.iterParam = iterParam;
	}

	private IterParam param() {
		if (iterParam == null) {
			iterParam = new IterParam();
		}
		return iterParam;
	}

	public ELNode getSourceNode() {
		return iterParam == null ? null : iterParam.getSourceNode();
	}

	public void setSourceNode(ELNode sourceNode) {
		param().setSourceNode(sourceNode);
	}

	public String getSourceHPath() {
		return iterParam == null ? null : iterParam.getSourceHPath();
	}

	public Range getSourceHPathRange() {
		return iterParam == null ? null : iterParam.getSourceHPathRange();
	}

	public String getAlias() {
		return iterParam == null ? null : iterParam.getAlias();
	}

	public boolean hasAlias() {
		return iterParam != null && iterParam.hasAlias();
	}

	public Range getAliasRange() {
		return iterParam == null ? null : iterParam.getAliasRange();
	}

	public void setAlias(String alias, Range aliasRange) {
		param().setAlias(alias, aliasRange);
	}

	public boolean isMultiIterNode() {
		return iterParam != null && iterParam.isMultiIter();
	}

	public WhereNode getWhereNode() {
		return whereNode;
	}

	public void setWhereNode(WhereNode whereNode) {
		this.whereNode = whereNode;
	}

	public boolean hasWhereNode() {
		return whereNode != null;
	}

	/** The LET (and SET) variables of the level, in their order. */
	public List<AbstractVariableNode> getVarNodes() {
		return varNodes;
	}

	public void addLetNode(LetNode letNode) {
		varNodes.add(letNode);
	}

	public void addSetNode(SetNode setNode) {
		varNodes.add(setNode);
	}

	public IndexVariableNode getIndexVariableNode() {
		return indexVariableNode;
	}

	public void setIndexVariableNode(IndexVariableNode indexVariableNode) {
		this.indexVariableNode = indexVariableNode;
	}

	public boolean hasIndexVariable() {
		return indexVariableNode != null;
	}

	public boolean hasIndexVariableNode() {
		return indexVariableNode != null;
	}

	public String getIndexVariable() {
		return indexVariableNode == null ? null : indexVariableNode.getVariable();
	}

	public Range getIndexVariableRange() {
		return indexVariableNode == null ? null : indexVariableNode.getVariableRange();
	}

	public void setIndexVariable(String indexVariable) {
		if (indexVariableNode == null) {
			indexVariableNode = new IndexVariableNode();
		}
		indexVariableNode.setVariable(indexVariable);
	}

	public boolean hasVarNodes() {
		return !varNodes.isEmpty();
	}

	public boolean hasLetNodes() {
		return varNodes.stream().anyMatch(AbstractVariableNode::isLet);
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
