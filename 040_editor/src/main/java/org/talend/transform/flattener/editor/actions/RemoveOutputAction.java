/*
 * Clears the output flag on the selected nodes through REMController.setOutput(false, ...). When
 * none of them has node children, it does so at once without descendants. Otherwise it asks
 * through SetOutputsDialog whether descendants should be cleared too, and applies nothing if the
 * dialog is cancelled.
 */
package org.talend.transform.flattener.editor.actions;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;

public class RemoveOutputAction extends REMAction {

  public RemoveOutputAction(REMController controller) {
    super(controller, 
        Messages.getMessage("editor.multioutput.action.removeOutput"),
        1); //$NON-NLS-1$
    setEnabled(getEnabledState(controller));
  }

  protected boolean getEnabledState() {
    return getEnabledState(getController());
  }

  private boolean getEnabledState(REMController controller) {
    return controller.hasSelectedREMNodes();
  }

  public void run() {
    boolean openDialog = false;
    List<REMNode> selectedNodes = getController().getSelectedREMNodes();
    // Stops at the first selected node with a node child, since one is enough to need the dialog;
    // an empty selection never opens it.
    for (FlattenNode node : selectedNodes) {
      if (node.hasREMNodeChild()) {
        openDialog = true;
        break;
      }
    }
    if (!openDialog) {
      // No selected node has children, so the descendants flag is passed as false.
      getController().setOutput(false, false, selectedNodes.toArray(new REMNode[selectedNodes.size()]));
      return;
    }
    SetOutputsDialog dialog;

    // Display.getCurrent returns null off the UI thread, so run must be called there to find a
    // parent shell.
    dialog = new SetOutputsDialog(
        Display.getCurrent().getActiveShell(),
        Messages.getMessage("editor.multioutput.action.dialog.removeOutputs"), 
        Messages.getMessage("editor.multioutput.dialog.removeoutputs.descendants"));
    if (dialog.open() == Window.OK) {
      boolean descendants = dialog.isDescendants();
      getController().setOutput(false, descendants, selectedNodes.toArray(new REMNode[selectedNodes.size()]));
    }
  }
}
