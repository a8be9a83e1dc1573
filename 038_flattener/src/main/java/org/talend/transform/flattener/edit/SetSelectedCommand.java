/*
 * Undoable command that selects or unselects a node and can revalidate the model's outputs
 * afterwards. When the node holds more than one primitive descendant, run first records each
 * primitive descendant's selection in a SelectionState, so undo can restore descendants one by one
 * after resetting the node itself. Redo skips that recording and only reapplies the new selection.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.PrimitiveNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class SetSelectedCommand extends REMNodeCommand {

    private boolean _newSelected;
    private boolean _oldSelected;
    private boolean _validateOutputs;
    private SelectionState _selectionState;

    /**
     * This constructor defaults to revalidating outputs after each change.
     */
    public SetSelectedCommand(RepeatableElementModel rem, FlattenNode node, boolean selected) {
        this(rem, node, selected, true);
    }

    public SetSelectedCommand(RepeatableElementModel rem, FlattenNode node, boolean selected, boolean validateOutputs) {
        super(rem, node);
        _newSelected = selected;
        _oldSelected = node.isSelected();
        _validateOutputs = validateOutputs;
        initSelectionStateIfNeeded();
    }

    private void initSelectionStateIfNeeded() {
        if (getNode().getTotalPrimitiveNumber() > 1) {
            // The state is sized by the primitive count, takes the model's max size as its maximum
            // uid, and keeps no uid set, since restoring walks the tree and only needs lookups by
            // uid.
            _selectionState = new SelectionState(getNode().getTotalPrimitiveNumber(), getREM().getMaxSize(), false);
        }
    }

    @Override
    public void run() {
        // Store the children's selection before changing it, so that undo can restore it
        if (_selectionState != null) {
            storeSelectionStates(getNode());
        }
        setSelected(_newSelected);
    }

    @Override
    public void redo() {
        setSelected(_newSelected);
    }

    private void setSelected(boolean selected) {
        getNode().setSelected(selected);
        if (_validateOutputs) {
            getREM().validateOutputs();
        }
    }

    @Override
    public void undo() {
        getNode().setSelected(_oldSelected);
        // isOptimized stays true when nothing was recorded or every recorded descendant held the
        // same value, so descendants are restored one by one only when their values differed.
        if (_selectionState != null && !_selectionState.isOptimized()) {
            restoreSelectionStates(getNode());
        }
        if (_validateOutputs) {
            getREM().validateOutputs();
        }
    }

    @Override
    public String getLabel() {
        if (_newSelected) {
            return Messages.getMessage("AvroFlattener.edit.cmdFactory.SetSelectedCmdLabel");
        } else {
            return Messages.getMessage("AvroFlattener.edit.cmdFactory.SetUnselectedCmdLabel");
        }
    }

    /**
     * This recurses through non-primitive children and records only primitive leaves, so the node
     * itself is never part of the state.
     */
    private void storeSelectionStates(FlattenNode node) {
        for (FlattenNode child : node.getChildren()) {
            if (child instanceof PrimitiveNode) {
                _selectionState.set(child.getUID(), child.isSelected());
            } else {
                storeSelectionStates(child);
            }
        }
    }

    private void restoreSelectionStates(FlattenNode node) {
        for (FlattenNode child : node.getChildren()) {
            if (child instanceof PrimitiveNode) {
                child.setSelected(_selectionState.get(child.getUID()));
            } else {
                restoreSelectionStates(child);
            }
        }

    }

}
