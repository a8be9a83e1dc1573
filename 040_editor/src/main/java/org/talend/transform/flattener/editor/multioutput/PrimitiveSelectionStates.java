package org.talend.transform.flattener.editor.multioutput;

import org.talend.transform.flattener.edit.SelectionState;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.PrimitiveNode;
import org.talend.transform.flattener.model.REMNode;

/**
 * The selection states of the primitive fields of one output model, copied to be pasted on other
 * outputs (the fields they share have the same uids).
 */
public class PrimitiveSelectionStates {

    private SelectionState selectionState;

    /**
     * Copies the states of all primitive fields of the model of the output node.
     */
    public void storeAll(REMNode outputNode) {
        FlattenNode root = outputNode.getRoot();
        int[] sizeAndMaxUid = new int[2];
        count(root, sizeAndMaxUid);
        SelectionState state = new SelectionState(sizeAndMaxUid[0], sizeAndMaxUid[1], true);
        store(root, state);
        selectionState = state;
    }

    private void count(FlattenNode node, int[] sizeAndMaxUid) {
        if (node instanceof PrimitiveNode) {
            sizeAndMaxUid[0]++;
            sizeAndMaxUid[1] = Math.max(sizeAndMaxUid[1], node.getUID());
        }
        for (FlattenNode child : node.getChildren()) {
            count(child, sizeAndMaxUid);
        }
    }

    private void store(FlattenNode node, SelectionState state) {
        if (node instanceof PrimitiveNode) {
            state.set(node.getUID(), node.isSelected());
        }
        for (FlattenNode child : node.getChildren()) {
            store(child, state);
        }
    }

    public boolean hasCopies() {
        return selectionState != null;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public void clear() {
        selectionState = null;
    }
}
