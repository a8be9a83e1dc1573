/*
 * Chooses the pivot of a repeatable-element tree and counts the columns flattening would generate.
 * Both walks compute, top-down, each node's generated columns as its primitives times the product
 * of max occurrences from the root, where nodes marked in the pivot count as occurring once. Pivot
 * selection adds those counts into a path weight, picks the heaviest leaf, then marks it and all
 * its ancestors as in the pivot. Walks stop early when the monitor is canceled.
 */
package org.talend.transform.avro.flattener.pivot;

import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;

public class PivotSelector {

    /**
     * select the pivot for a flattened avro schema using the R.E.M. object.
     * 
     * @param rem
     *            contains the flattened avro schema
     * @param monitor
     *            report the progress of this method call.
     */
    public REMNode selectPivot(RepeatableElementModel rem, ProgressMonitor monitor) {
        monitor.beginTask(Messages.getMessage("AvroFlattener.pivot.selectPivot"),
                rem.getSize());
        REMNode root = rem.getRoot();
        // Clearing first makes every node use its real max occurrences while weights are computed,
        // so an earlier pivot does not bias the choice.
        resetPivotAttributes(root);
        REMNode selectedPivot = selectPivot(root, null, 0, 1, monitor);
        // A canceled walk, or a root with no children, yields null, so no marks are set and null
        // is stored as the reference pivot.
        if (!monitor.isCanceled() && selectedPivot != null) {
            updatePivotAttributes(selectedPivot);
        }
        rem.setReferencePivot(selectedPivot);
        monitor.done();
        return selectedPivot;
    }

    /**
     * define the pivot for a flattened avro schema using the R.E.M. object.
     * 
     * @param rem contains the flattened avro schema
     * @param pivot to set
     */
    public void selectPivot(RepeatableElementModel rem, REMNode pivot) {
        if (pivot == null || !pivot.isRepeatableElement()) {
            throw new IllegalArgumentException(
                    Messages.getMessage("AvroFlattener.pivot.invalidSpecified"));
        }
        REMNode root = rem.getRoot();
        resetPivotAttributes(root);
        updatePivotAttributes(pivot);
    }

    private void resetPivotAttributes(REMNode node) {
        node.setInPivot(false);
        for (int i = 0; i < node.getChildrenSize(); i++) {
            resetPivotAttributes(node.getChild(i));
        }
    }

    /**
     * Marks the node and every ancestor up to the root, which later makes computeGeneratedColumns
     * count each of them once.
     */
    private void updatePivotAttributes(REMNode node) {
        node.setInPivot(true);
        if (node.hasParent()) {
            updatePivotAttributes(node.getParent());
        }
    }

    private long computeWeight(REMNode node, long currentPivotWeight) {
        if (node.getAvroType() == REMNode.AvroType.UNION) {
            return currentPivotWeight; // union adds no weight of its own
        }
        return node.getGeneratedColumns() + currentPivotWeight;
    }

    private REMNode selectPivot(REMNode node, REMNode selectedPivot, long pivotGeneratedColumns,
            long limitProduct, ProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return null;
        }
        REMNode updatedSelectedPivot = selectedPivot;
        long newLimitProduct = computeGeneratedColumns(node, limitProduct);

        long weight = computeWeight(node, pivotGeneratedColumns);
        node.setWeight(weight);
        monitor.worked(1);

        // The root is always descended into rather than treated as a leaf, so only non-root leaves
        // compete to be the pivot.
        if (!node.isLeaf() || node.isRoot()) {
            for (int i = 0; i < node.getChildrenSize(); i++) {
                REMNode child = node.getChild(i);
                updatedSelectedPivot = selectPivot(child, updatedSelectedPivot, weight,
                        newLimitProduct, monitor);
            }
        } else { // leaf
            // A strictly greater weight is required, so among equal-weight leaves the first one
            // visited is kept.
            if (updatedSelectedPivot == null || updatedSelectedPivot.getWeight() < weight) {
                updatedSelectedPivot = node; // better pivot found.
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

    private long computeGeneratedColumns(REMNode node, long limitProduct) {
        int pi = node.getPrimitiveNumber();
        int ni = getMaxOccurs(node);
        // Example: a node with 4 primitives and max occurrences 3 under a product of 1 gives
        // newLimitProduct 3 and 12 columns, or 15 if it is a map; if it is in the pivot it occurs
        // once and gives 4.
        long newLimitProduct = ni * limitProduct;

        long generatedColumns = pi * newLimitProduct;
        if (node.getAvroType() == REMNode.AvroType.MAP) {
            generatedColumns += newLimitProduct; // add extra column for map key
        }
        node.setGeneratedColumns(generatedColumns);
        return newLimitProduct;
    }

    /**
     * compute the total number of generated columns.
     * 
     * @param rem
     * @param monitor
     * @return number of generated columns or -1 if canceled.
     */
    public long computeTotalNumberOfGeneratedColumns(RepeatableElementModel rem,
            ProgressMonitor monitor) {

        monitor.beginTask(
                Messages.getMessage("AvroFlattener.pivot.computeTotalNbrGenCol"),
                rem.getSize());

        // Uses the current pivot marks, so nodes on the selected pivot path contribute as single
        // occurrences.
        long total = computeTotalNumberOfGeneratedColumns(rem.getRoot(), 1, monitor);

        // After cancellation the partial sum may include -1 returns from subtrees, so the whole
        // result is replaced by -1.
        if (monitor.isCanceled()) {
            total = -1;
        }
        monitor.done();
        return total;
    }

    private long computeTotalNumberOfGeneratedColumns(REMNode node, long limitProduct,
            ProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return -1;
        }
        long newLimitProduct = computeGeneratedColumns(node, limitProduct);
        long total = node.getGeneratedColumns();
        for (int i = 0; i < node.getChildrenSize(); i++) {
            total += computeTotalNumberOfGeneratedColumns(node.getChild(i), newLimitProduct,
                    monitor);
        }
        return total;
    }
}
