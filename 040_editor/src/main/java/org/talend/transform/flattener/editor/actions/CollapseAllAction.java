/*
 * Icon-only action that asks the controller to collapse every node of the tree view; unlike the
 * model-editing actions, its constructor does not test for a model.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class CollapseAllAction extends REMAction {

  private static final String LABEL = Messages.getMessage("editor.rem.action.collapseAll"); //$NON-NLS-1$
  
  public CollapseAllAction(REMController controller) {
    super(controller, "", 1);
    // Enabled unconditionally; this class defines no getEnabledState, so the live value
    // REMAction.isEnabled reports comes from the inherited implementation.
    setEnabled(true);
    setToolTipText(LABEL);
  }

  public ImageDescriptor getImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.COLLAPSE_ALL_KEY);
  }

  public void run() {
    getController().collapseAll();
  }
  
  protected String getToolTipLabel() {
    return LABEL;
  }
}
