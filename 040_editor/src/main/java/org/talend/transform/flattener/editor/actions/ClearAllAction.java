/*
 * Toolbar action that clears the whole model through the controller, shown as an icon with a
 * tooltip and no text.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class ClearAllAction extends REMAction {

  private static final String LABEL = Messages.getMessage("editor.rem.action.clearAll"); //$NON-NLS-1$
  
  public ClearAllAction(REMController controller) {
    super(controller, "", 1);
    // Enabled only once the controller holds a model; getEnabledState recomputes this whenever
    // REMAction.isEnabled is asked.
    setEnabled(getEnabledState(controller));
    setToolTipText(LABEL);
  }

  /**
   * Overriding getImageDescriptor supplies the icon straight from the plugin registry instead of a
   * stored descriptor.
   */
  public ImageDescriptor getImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.CLEAR_ALL_KEY);
  }

  protected boolean getEnabledState() {
    return getEnabledState(getController());
  }

  private boolean getEnabledState(REMController controller) {
    return controller.hasModel();
  }

  public void run() {
    getController().clearAll();
  }
  
  protected String getToolTipLabel() {
    return LABEL;
  }
}
