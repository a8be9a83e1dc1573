/*
 * Check-box action that toggles whether the editor filters primitive fields, passing its checked
 * state straight to REMEditor.updateFilter.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;
import org.talend.transform.flattener.editor.rem.REMEditor;

public class FilterPrimitiveNodeAction extends REMAction {

  private static final String LABEL = Messages.getMessage("editor.rem.action.filterPrimitiveFields"); //$NON-NLS-1$

  private REMEditor editor;
  
  public FilterPrimitiveNodeAction(REMController controller, REMEditor editor) {
    super(controller, "", AS_CHECK_BOX);
    setEnabled(true);
    setToolTipText(LABEL);
    // Starts checked, so the filter begins switched on; setChecked does not call run, so the
    // editor is not updated from here.
    setChecked(true);
    this.editor = editor;
  }

  public ImageDescriptor getImageDescriptor() {
    return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.FILTER_PRIMITIVE);
  }
  
  
  public void run() {
  	// By the time a check-box action runs, JFace has already flipped its checked state, so
  	// isChecked gives the new value.
  	editor.updateFilter(isChecked());
  }

  protected String getToolTipLabel() {
    return LABEL;
  }
}
