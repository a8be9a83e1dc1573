// Stand-in for the DSQL language library (not served): one source of an iteration: an expression (mostly a path) with its optional alias; several sources of one
// FROM/UNNEST (FROM a AS x, b AS y) are chained by next().
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class IterParam {

	private ELNode sourceNode;
	private String alias;
	private Range aliasRange;
	private Range range;
	private IterParam next;
	private IterParam previous;

	public IterParam() {
	}

	/** A source given by its node or, without one, by its path. */
	public IterParam(ELNode sourceNode, String sourceHPath, String alias) {
		this.sourceNode = sourceNode != null || sourceHPath == null ? sourceNode : new ELNode(ELNodeType.HPATH, sourceHPath);
		this.alias = alias;
	}

	public ELNode getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(ELNode sourceNode) {
		this.sourceNode = sourceNode;
	}

	/** The path iterated over, null when the source is not a plain path. */
	public String getSourceHPath() {
		ELNode node = sourceNode;
		while (node != null && node.isRoot() && node.hasSingleChild()) {
			node = node.getFirstChild();
		}
		return node != null && node.getType() == ELNodeType.HPATH ? node.getImage() : null;
	}

	public Range getSourceHPathRange() {
		return sourceNode == null ? null : sourceNode.getFullRange();
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		return alias != null;
	}

	public Range getAliasRange() {
		return aliasRange;
	}

	public void setAlias(String alias, Range aliasRange) {
		this.alias = alias;
		this.aliasRange = aliasRange;
	}

	/** From the source to the alias. */
	public Range getRange() {
		return range != null ? range : Range.merge(getSourceHPathRange(), aliasRange);
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean hasNext() {
		return next != null;
	}

	public IterParam next() {
		return next;
	}

	public void setNext(IterParam next) {
		this.next = next;
		if (next != null) {
			next.previous = this;
		}
	}

	public boolean hasPrevious() {
		return previous != null;
	}

	public IterParam previous() {
		return previous;
	}

	public boolean isMultiIter() {
		return next != null || previous != null;
	}
}
