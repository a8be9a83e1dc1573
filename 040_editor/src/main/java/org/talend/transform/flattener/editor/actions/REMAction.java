/*
 * Base class for the editor's actions: it stores the REMController they operate on and makes
 * isEnabled compute its answer live from getEnabledState.
 */
package org.talend.transform.flattener.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.flattener.editor.rem.REMController;

public abstract class REMAction extends UpdatableAction {

  private REMController controller;

  protected REMAction(REMController controller, String text, int style) {
    super(text, style);
    this.controller = controller;
  }

  protected REMController getController() {
    return controller;
  }

  /**
   * Ignores the flag stored by setEnabled and asks the subclass every time, so the state follows
   * the controller without explicit updates.
   */
  public boolean isEnabled() {
    return getEnabledState();
  }
}
