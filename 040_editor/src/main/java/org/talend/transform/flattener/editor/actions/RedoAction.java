/*
 * Undo-stack action that replays the controller's next redoable step, with separate enabled and
 * disabled icons and a tooltip that names the step to be redone.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class RedoAction extends REMAction {

  public static final String ID = "org.talend.transform.flattener.editor.actions.redo"; //$NON-NLS-1$
  
  private static final String LABEL = Messages.getMessage("editor.rem.action.redo"); //$NON-NLS-1$

  public RedoAction(REMController controller) {
    super(controller, "", 1);
    // The super call has already stored the controller, so getController can be used here to query
    // canRedo.
    setEnabled(getController().canRedo());
    setToolTipText(LABEL);
  }

  public String getId() {
    return ID;
  }

  public ImageDescriptor getImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.REDO_KEY);
  }

  /**
   * Supplies the greyed icon JFace shows while canRedo is false.
   */
  public ImageDescriptor getDisabledImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.REDO_DISABLED_KEY);
  }

  public void run() {
    getController().redo();
  }

  protected boolean getEnabledState() {
    return getController().canRedo();
  }
  
  protected String getToolTipLabel() {
    // When a step can be redone, the tooltip is built from the redoDetail message with the
    // controller's redo label as its argument; otherwise the plain label is used.
    if (getController().canRedo()) {
      return Messages.getMessage("editor.rem.action.redoDetail", getController().getRedoLabel()); //$NON-NLS-1$
    }
    else {
      return LABEL;
    }
  }  
}
