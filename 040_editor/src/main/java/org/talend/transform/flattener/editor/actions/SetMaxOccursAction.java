/*
 * Menu action that sets the max-occurs limit on the selected nodes through a dialog. It pre-fills
 * the dialog when every selected node shares the same limit. It then hands the chosen value and a
 * descendants flag to REMController.setMaxOccurs.
 */
package org.talend.transform.flattener.editor.actions;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;
import org.talend.transform.flattener.model.REMNode;

public class SetMaxOccursAction extends REMAction {

  public SetMaxOccursAction(REMController controller) {
    super(controller, Messages.getMessage("editor.rem.action.setLimit"), 1); //$NON-NLS-1$
    setEnabled(getEnabledState(controller));
  }

  protected boolean getEnabledState() {
    return getEnabledState(getController());
  }

  private boolean getEnabledState(REMController controller) {
    return controller.hasSelectedREMNodes();
  }

  /**
   * A negative stored limit is read as 5, so a node without a limit counts as 5 in the comparison
   * below.
   */
  private int getMaxOccurs(REMNode node) {
    int limit = node.getMaxOccurs();
    if (limit < 0) {
      limit = 5;
    }
    return limit;
  }

  /**
   * Returns the limit shared by all nodes, or -1 if they differ or the list is empty; for example,
   * limits 3 and 3 give 3, -1 and 5 both read as 5 and give 5, and 3 and 4 give -1.
   */
  private int getInitialMaxOccurs(List<REMNode> nodes) {
    int maxOccurs = -1;
    for (REMNode node : nodes) {
      int nodeMaxOccurs = getMaxOccurs(node);
      if (maxOccurs < 0 || maxOccurs == nodeMaxOccurs) {
        maxOccurs = nodeMaxOccurs;
      }
      else {
        maxOccurs = -1;
        break;
      }
    }
    return maxOccurs;
  }

  private boolean hasChanged(int initialLimit, int newLimit) {
    if ((initialLimit >= 0 && initialLimit != newLimit) || (initialLimit < 0 && newLimit != 5)) {
      return true;
    }
    return false;
  }

  public void run() {
    SetMaxOccursDialog dialog = new SetMaxOccursDialog(     
    Display.getCurrent().getActiveShell(),
    Messages.getMessage("editor.rem.action.dialog.setLimit"));
    
    List<REMNode> selectedNodes = getController().getSelectedREMNodes();
    int initialMaxOccurs = getInitialMaxOccurs(selectedNodes);
    // Only a positive shared limit pre-fills the dialog; -1 (mixed limits or no nodes) and 0 leave
    // the dialog's own default.
    if (initialMaxOccurs > 0) {
      dialog.setMaxOccurs(initialMaxOccurs);
    }

    // Cancelling changes nothing; on OK, the node list read before the dialog opened is passed on
    // with the chosen limit.
    if (dialog.open() == Window.OK) {          
      int maxOccurs = dialog.getMaxOccurs();
      boolean descendants = dialog.isDescendants();
      getController().setMaxOccurs(selectedNodes, maxOccurs, descendants);
    }
  }
}
