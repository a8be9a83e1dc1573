// Stand-in for the DSQL language library (not served): a path with predicates or indexes, a.b[$x > 1].c: the path parts around the predicates, which are the children.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.talend.maplang.el.parser.model.DefaultELNodePrinter;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class HPathNodeWithPredicates extends ELNode {

	/** One more than the predicates: part 0, then after each predicate the path text that follows it ("" or ".c"). */
	private final List<String> pathParts = new ArrayList<>();

	public HPathNodeWithPredicates() {
		super(ELNodeType.EXTERNAL);
	}

	public void addPathPart(String part) {
		pathParts.add(part);
	}

	public List<String> getPathParts() {
		return pathParts;
	}

	public void addPredicate(ELNode predicate) {
		addChild(predicate);
	}

	public List<ELNode> getPredicates() {
		return getChildren();
	}

	public int getPredicatesSize() {
		return getNbrOfChildren();
	}

	/** The path with each predicate printed by the function, e.g. n -> "0" gives a[0].c. */
	public String getPath(Function<ELNode, String> predicatePrinter) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < pathParts.size(); i++) {
			buf.append(pathParts.get(i));
			if (i < getNbrOfChildren()) {
				buf.append('[').append(predicatePrinter.apply(getChild(i))).append(']');
			}
		}
		return buf.toString();
	}

	public String getPath() {
		DefaultELNodePrinter printer = new DefaultELNodePrinter();
		return getPath(printer::prettyPrint);
	}

	/** The path before the first predicate, as a plain path node. */
	public ELNode getSingleHPathNode() {
		ELNode node = new ELNode(ELNodeType.HPATH, pathParts.isEmpty() ? "" : pathParts.get(0));
		node.setRange(getRange());
		return node;
	}

	@Override
	public String getImage() {
		return getPath();
	}
}
