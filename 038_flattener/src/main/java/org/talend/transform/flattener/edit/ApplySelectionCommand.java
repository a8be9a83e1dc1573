/*
 * Applies a selection state to the repeatable element model as an undoable edit. The constructor
 * records, for each uid in the incoming state, the node's current selection, so the command must
 * be built before that selection changes. run then applies the new state and undo applies the
 * recorded one.
 */
package org.talend.transform.flattener.edit;

import java.util.Iterator;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class ApplySelectionCommand extends REMCommand {
  private SelectionState oldSelectionState;
  private SelectionState newSelectionState;
  
  public ApplySelectionCommand(RepeatableElementModel rem, SelectionState selectionState) {
    super(rem);
    oldSelectionState = initOldSelectionState(selectionState);
    newSelectionState = selectionState;
  }
  
  /**
   * Build a selection state containing the current selection in the REM corresponding to the
   * nodes contained in the given selection state.
   */
  private SelectionState initOldSelectionState(SelectionState selectionState) {
    SelectionState state = new SelectionState(selectionState.getSize(),selectionState.getMaxUid(),true);
    
    Iterator<Integer> iter = selectionState.iterator();
    while (iter.hasNext()) {
      Integer uid = iter.next();
      FlattenNode node = getREM().findNodeWithUID(uid);
      // Uids with no matching node in the model are skipped and keep whatever value the snapshot
      // state was constructed with.
      if (node!=null) {
        state.set(uid.intValue(), node.isSelected());
      }
    }
    return state;
  }

  @Override
  public void run() {
    newSelectionState.apply(getREM());
  }

  @Override
  public void undo() {
    oldSelectionState.apply(getREM());
  }

  @Override
  public String getLabel() {
    return Messages.getMessage("AvroFlattener.edit.applySelectionCmd.label");
  }

}
