/*
 * Menu action that removes the single selected node from the pivot; it is enabled only when
 * exactly one node is selected and that node is currently in the pivot.
 */
package org.talend.transform.flattener.editor.actions;

import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;

public class RemoveFromPivotAction extends REMAction {

  public RemoveFromPivotAction(REMController controller) {
    super(controller, Messages.getMessage("editor.rem.action.removeFromPivot"), 1); //$NON-NLS-1$
    setEnabled(getEnabledState(controller));
  }

  protected boolean getEnabledState() {
    return getEnabledState(getController());
  }

  private boolean getEnabledState(REMController controller) {
    // hasSingleSelectedREMNode is checked first so getSingleSelectedREMNode is called only when
    // exactly one node is selected.
    if (controller.hasSingleSelectedREMNode() && controller.getSingleSelectedREMNode().isInPivot()) {
      return true;
    }
    return false;
  }

  public void run() {
    getController().removeFromPivot(getController().getSingleSelectedREMNode());
  }
}
