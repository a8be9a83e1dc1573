/*
 * Menu action that removes the current pivot through the controller, available only when a model
 * is loaded and that model has a pivot.
 */
package org.talend.transform.flattener.editor.actions;

import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;

public class ClearPivotAction extends REMAction {

  public ClearPivotAction(REMController controller) {
    super(controller, Messages.getMessage("editor.rem.action.clearPivot"), 1); //$NON-NLS-1$
    setEnabled(getEnabledState(controller));
  }

  protected boolean getEnabledState() {
    return getEnabledState(getController());
  }

  private boolean getEnabledState(REMController controller) {
    // hasModel is tested first so getREM is never asked about a pivot while no model is loaded.
    if (! controller.hasModel()) {
      return false;
    }
    if (controller.getREM().hasPivot()) {
      return true;
    }
    return false;
  }

  public void run() {
    getController().clearPivot();
  }
}
