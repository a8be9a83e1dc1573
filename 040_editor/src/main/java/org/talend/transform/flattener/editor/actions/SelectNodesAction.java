/*
 * Menu action that marks the controller's currently selected nodes as selected through
 * setSelected(..., true), enabled only while some nodes are selected.
 */
package org.talend.transform.flattener.editor.actions;

import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;

public class SelectNodesAction extends REMAction {

  public SelectNodesAction(REMController controller) {
    super(controller, Messages.getMessage("editor.rem.action.selectNode"), 1); //$NON-NLS-1$
    // The super call has already stored the controller, so the overridden getEnabledState can be
    // used here directly.
    setEnabled(getEnabledState());
  }

  protected boolean getEnabledState() {
    return getController().hasSelectedNodes();
  }

  public void run() {
    getController().setSelected(getController().getSelectedNodes(), true);
  }
}
