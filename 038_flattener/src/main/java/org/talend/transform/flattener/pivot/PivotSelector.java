/*
 * Picks a pivot among the repeatable nodes of a RepeatableElementModel and counts the columns
 * flattening would generate. Automatic selection clears every inPivot flag, then walks the tree
 * depth first, storing each REMNode's generated columns and a weight that includes its ancestors'
 * weights, and keeps the heaviest leaf. The pivot and its ancestors are then flagged inPivot, so
 * they count once in later column totals. Both walks stop early on cancellation.
 */
package org.talend.transform.flattener.pivot;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class PivotSelector {

	public REMNode selectPivot(RepeatableElementModel rem, ProgressMonitor monitor) {
		monitor.beginTask(Messages.getMessage("AvroFlattener.pivot.selectPivot"), rem.getSize());//$NON-NLS-1$
		REMNode root = rem.getRoot();
		resetPivotAttributes(root);
		REMNode selectedPivot = selectPivot(root, null, 0L, 1L, monitor);
		if (!monitor.isCanceled() && selectedPivot != null) {
			updatePivotAttributes(selectedPivot);
		}
		rem.setReferencePivot(selectedPivot);
		monitor.done();
		return selectedPivot;
	}

	/**
	 * Applies a caller-chosen pivot without computing weights, and does not set the model's
	 * reference pivot.
	 */
	public void selectPivot(RepeatableElementModel rem, REMNode pivot) {
		if (pivot == null) {
			throw new IllegalArgumentException(
					Messages.getMessage("AvroFlattener.pivot.invalidSpecified"));//$NON-NLS-1$
		}
		REMNode root = rem.getRoot();
		resetPivotAttributes(root);
		updatePivotAttributes(pivot);
	}

	private void resetPivotAttributes(FlattenNode node) {
		node.setInPivot(false);
		for (int i = 0; i < node.getChildrenSize(); i++) {
			resetPivotAttributes(node.getChild(i));
		}
	}

	/**
	 * Marks the node and every ancestor up to the root.
	 */
	private void updatePivotAttributes(FlattenNode node) {
		node.setInPivot(true);
		if (node.hasParent()) {
			updatePivotAttributes(node.getParent());
		}
	}

	private long computeWeight(REMNode node, long currentPivotWeight) {
		return node.getGeneratedColumns() + currentPivotWeight;
	}

	/**
	 * pivotGeneratedColumns is the parent's weight and limitProduct the product of the ancestors'
	 * occurrences. A leaf replaces the best pivot only when strictly heavier, so on a tie the
	 * first leaf in depth-first order wins.
	 */
	private REMNode selectPivot(REMNode node, REMNode selectedPivot, long pivotGeneratedColumns, long limitProduct,
			ProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return null;
		}
		REMNode updatedSelectedPivot = selectedPivot;
		long newLimitProduct = computeGeneratedColumns(node, limitProduct);
		long weight = computeWeight(node, pivotGeneratedColumns);
		node.setWeight(weight);
		monitor.worked(1);
		if (!node.isREMNodeLeaf() || node.isRoot()) {
			for (int i = 0; i < node.getChildrenSize(); i++) {
				updatedSelectedPivot = selectPivot(node.getChild(i), updatedSelectedPivot, weight, newLimitProduct,monitor);
			}
		} else {
			// the heaviest leaf becomes the pivot
			if ((updatedSelectedPivot == null || updatedSelectedPivot.getWeight() < weight)) {
				updatedSelectedPivot = node;
			}
		}
		return updatedSelectedPivot;
	}

	/**
	 * Non-repeatable nodes pass the same weight and multiplier on to their children.
	 */
	private REMNode selectPivot(FlattenNode node, REMNode selectedPivot, long pivotGeneratedColumns, long limitProduct,
			ProgressMonitor monitor) {
		REMNode updatedSelectedPivot = selectedPivot;
		if (node instanceof REMNode) {
			return selectPivot((REMNode) node, updatedSelectedPivot, pivotGeneratedColumns, limitProduct,
					monitor);
		} else {
			for (int i = 0; i < node.getChildrenSize(); i++) {
				updatedSelectedPivot = selectPivot(node.getChild(i), updatedSelectedPivot, pivotGeneratedColumns, limitProduct,
						monitor);
			}
		}
		return updatedSelectedPivot;
	}

	private int getMaxOccurs(REMNode node) {
		if (node.isInPivot()) {
			return 1;
		}
		return node.getMaxOccurs();
	}

	/**
	 * The multiplier becomes ni * limitProduct, and the node yields pi times that, plus one more
	 * per occurrence for a MAP. For example, limitProduct 1, pi 3 and ni 4 give multiplier 4 and
	 * 12 columns; a child with pi 2 and ni 5 then gets 20 and 40.
	 */
	private long computeGeneratedColumns(REMNode node, long limitProduct) {
		// p1 + n1*(p2 + n2*(p3 +...+ nk(pk)))
		int pi = node.getCurrentPrimitiveNumber();
		int ni = getMaxOccurs(node);
		long newLimitProduct = ni * limitProduct;
		long generatedColumns = pi * newLimitProduct;
		if (node.getAvroType() == REMNode.AvroType.MAP) {
			generatedColumns += newLimitProduct;// 2 primitives
		}
		node.setGeneratedColumns(generatedColumns);
		return newLimitProduct;
	}
	

	/**
	 * Returns -1 when cancelled; it uses the current inPivot flags, so applying a pivot first
	 * lowers the total.
	 */
	public long computeTotalNumberOfGeneratedColumns(RepeatableElementModel rem, ProgressMonitor monitor) {
		monitor.beginTask(Messages.getMessage("AvroFlattener.pivot.computeTotalNbrGenCol"), rem.getSize());//$NON-NLS-1$
		long total = computeTotalNumberOfGeneratedColumns(rem.getRoot(), 1L, monitor);
		if (monitor.isCanceled()) {
			total = -1L;
		}
		monitor.done();
		return total;
	}
	
	private long computeTotalNumberOfGeneratedColumns(FlattenNode node, long limitProduct, ProgressMonitor monitor){
		if (monitor.isCanceled()) {
			return -1L;
		}
		long total = 0L;
		long newLimitProduct = limitProduct;
		if (node instanceof REMNode) {
			newLimitProduct = computeGeneratedColumns((REMNode) node, limitProduct);
			total = ((REMNode) node).getGeneratedColumns();
		}
		
		for (int i = 0; i < node.getChildrenSize(); i++) {
			// Unselected children add nothing, unlike pivot selection, which visits every child.
			if (node.getChild(i).isSelected()) {
				total += computeTotalNumberOfGeneratedColumns(node.getChild(i), newLimitProduct,monitor);
			}
		}
		
		return total;
	}
	
}
