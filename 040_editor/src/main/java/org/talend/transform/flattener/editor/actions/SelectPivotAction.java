/*
 * Icon action that sets the pivot from the reference pivot, or falls back to a default pivot. It
 * is enabled when a model is loaded and either the reference pivot differs from the current pivot
 * or there is no reference pivot.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class SelectPivotAction extends REMAction {

  private static final String LABEL = Messages.getMessage("editor.rem.action.selectPivot"); //$NON-NLS-1$

  public SelectPivotAction(REMController controller) {
    super(controller, "", 1);
    setEnabled(getEnabledState(controller));
    setToolTipText(LABEL);
  }

  public ImageDescriptor getImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.SELECT_PIVOT_KEY);
  }

  protected boolean getEnabledState() {
    return getEnabledState(getController());
  }

  private boolean getEnabledState(REMController controller) {
    // The reference and current pivots are compared by identity with !=, not equals, so two
    // distinct but equal objects still enable the action.
    if ((controller.hasModel() && controller.getREM().getReferencePivot() != controller.getREM().getPivot())
      || (controller.hasModel() && ! controller.getREM().hasReferencePivot())) {
      return true;
    }
    return false;
  }

  public void run() {
    // Branch order matters: when the references differ, selectPivot runs even if hasReferencePivot
    // is false; selectDefaultPivot runs only when both references are the same object and no
    // reference pivot exists, and in any other case nothing runs.
    if (getController().getREM().getReferencePivot() != getController().getREM().getPivot()) {
      getController().selectPivot();
    }
    else if (! getController().getREM().hasReferencePivot()) {
      getController().selectDefaultPivot();
    }
  }
  
  protected String getToolTipLabel() {
    return LABEL;
  }
}
