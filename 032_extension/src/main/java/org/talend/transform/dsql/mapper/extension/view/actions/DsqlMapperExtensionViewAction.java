/*
 * Base class for the extension view's actions. It holds the view that each subclass's run
 * delegates to, and on every update it sets the enabled flag from getEnabledState after the
 * superclass update has run.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public abstract class DsqlMapperExtensionViewAction extends UpdatableAction {

  protected DsqlMapperExtensionView view;

  /**
   * The view is stored here before any subclass constructor body runs, so subclasses can call
   * getView in their constructors.
   */
  protected DsqlMapperExtensionViewAction(String text, int style, DsqlMapperExtensionView view) {
    super(text, style);
    this.view = view;
  }

  protected DsqlMapperExtensionView getView() {
    return view;
  }

  @Override
  public void update() {
    super.update();

    setEnabled(getEnabledState());
  }
}
