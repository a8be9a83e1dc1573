/*
 * Push-button action that triggers the view's redo. Its enabled state follows the view's canRedo,
 * both at construction and on each update.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class RedoAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Redo";

  public RedoAction(DsqlMapperExtensionView view) {
	super(LABEL, IAction.AS_PUSH_BUTTON, view);
	// getView already works here because the superclass constructor has stored the view. The
	// button therefore starts disabled when there is nothing to redo.
	setEnabled(getView().canRedo());
    setToolTipText(LABEL);
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.redo");
  }

  @Override
  public ImageDescriptor getDisabledImageDescriptor() {
    // A separate greyed image is supplied so the disabled state is visible.
    return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.redo.disabled");
  }

  @Override
  public void run() {
    getView().redo();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().canRedo();
  }

  protected String getToolTipLabel() {
    return LABEL;
  }

}
