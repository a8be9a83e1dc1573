package org.talend.transform.flattener.model;

/**
 * Counts primitive leaves bottom-up. A primitive counts as one, and visitChildren sums the counts
 * returned by a node's children. Each container visit (root, record, array, map, union) takes the
 * base visit's result and stores it on the node with setTotalPrimitiveNumber before returning it.
 * Run from the root, it returns the tree's total, as MultiREMBuilder uses it.
 */
public class TotalPrimitiveCounter extends
		AbstractREMVisitor<Integer> {

	@Override
	public Integer visitRoot(REMNode rootNode) {
		Integer result = super.visitRoot(rootNode);
		rootNode.setTotalPrimitiveNumber(result);
		return result;
	}

	@Override
	public Integer visitRecord(RecordNode recordNode) {
		Integer result = super.visitRecord(recordNode);
		recordNode.setTotalPrimitiveNumber(result);
		return result;
	}

	@Override
	public Integer visitArray(REMNode arrayNode) {
		Integer result = super.visitArray(arrayNode);
		arrayNode.setTotalPrimitiveNumber(result);
		return result;
	}

	@Override
	public Integer visitMap(REMNode mapNode) {
		Integer result = super.visitMap(mapNode);
		mapNode.setTotalPrimitiveNumber(result);
		return result;
	}

	@Override
	public Integer visitUnion(UnionNode unionNode) {
		Integer result = super.visitUnion(unionNode);
		unionNode.setTotalPrimitiveNumber(result);
		return result;
	}

	@Override
	public Integer visitPrimitive(PrimitiveNode primitiveNode) {
	    						// A primitive counts as one
		return 1;
	}

	@Override
	protected Integer visitChildren(FlattenNode node) {
		int result = 0;
		// A node without children gives 0. Each child's Integer is unboxed here, so a child visit
		// that returns null would throw NullPointerException. Example: a record holding two
		// primitives and an array of one primitive gives 1 + 1 + 1 = 3.
		for (int i = 0; i < node.getChildrenSize(); i++)
			result += node.getChild(i).accept(this);
		return result;
	}

}
