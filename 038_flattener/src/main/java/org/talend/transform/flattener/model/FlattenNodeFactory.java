/*
 * Creates every node kind with a uid taken from one shared counter that starts at 0 and rises by
 * one per node, so uids are unique only between calls to reset.
 */
package org.talend.transform.flattener.model;

public class FlattenNodeFactory {

	/**
	 * Starts at -1 so the first uid handed out is 0.
	 */
	private int uidCounter = -1;

	public void reset() {
		this.uidCounter = -1;
	}

	private int getUID() {
		uidCounter++;
		return uidCounter;
	}

	public int getNbrOfCreatedNodes() {
		// After three nodes the counter is 2, so this returns 3.
		return uidCounter + 1;
	}

	public REMNode createRootNode() {
		return createREMNode(REMNode.AvroType.ROOT);
	}

	public REMNode createArrayNode() {
		return createREMNode(REMNode.AvroType.ARRAY);
	}

	public REMNode createMapNode() {
		return createREMNode(REMNode.AvroType.MAP);
	}

	public REMNode createREMNode(REMNode.AvroType type) {
		return new REMNode(getUID(), type);
	}

	public RecordNode createRecordNode() {
		return new RecordNode(getUID());
	}

	public UnionNode createUnionNode() {
		return new UnionNode(getUID());
	}

	public PrimitiveNode createPrimitiveNode() {
		return new PrimitiveNode(getUID());
	}
}
