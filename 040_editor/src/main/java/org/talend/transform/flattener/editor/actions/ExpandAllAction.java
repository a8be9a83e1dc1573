/*
 * Icon-only action that asks the controller to expand the whole tree, built the same way as
 * CollapseAllAction and with no model check.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class ExpandAllAction extends REMAction {

  private static final String LABEL = Messages.getMessage("editor.rem.action.expandAll"); //$NON-NLS-1$
  
  public ExpandAllAction(REMController controller) {
    super(controller, "", 1);
    // Enabled from the start with no condition of its own; the text stays empty, so only the
    // tooltip and the EXPAND_ALL_KEY icon describe the action.
    setEnabled(true);
    setToolTipText(LABEL);
  }

  public ImageDescriptor getImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.EXPAND_ALL_KEY);
  }

  public void run() {
    getController().expandAll();
  }
  
  protected String getToolTipLabel() {
    return LABEL;
  }
}
