/*
 * Push-button action that asks the view to empty its debug text editor. It never sets an enabled
 * state itself, so its state comes only from the inherited getEnabledState when update runs.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class ClearDebugAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Clear";

  private static final String TOOLTIP = "Clear the content of the text editor";

  public ClearDebugAction(DsqlMapperExtensionView view) {
    super(LABEL, IAction.AS_PUSH_BUTTON, view);
    setToolTipText(TOOLTIP);
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  // Uses the same image key as ClearDsqlMapAction.
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.clear");
  }	
	
  @Override
  public void run() {
    getView().clearDebugContent();
  }

  /**
   * Returns the same text the constructor sets as the tooltip.
   */
  protected String getToolTipLabel() {
    return TOOLTIP;
  }

}
