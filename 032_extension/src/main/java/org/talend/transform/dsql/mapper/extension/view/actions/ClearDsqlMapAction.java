/*
 * Push-button action that asks the view to clear its DSQL map. It is enabled only while the view
 * reports a DSQL mapper extension.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class ClearDsqlMapAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Clear DSQL map";

  public ClearDsqlMapAction(DsqlMapperExtensionView view) {
    super(LABEL, AS_PUSH_BUTTON, view);
    setToolTipText(LABEL);
    // Sets the initial state; each later update re-applies the same test through getEnabledState.
    setEnabled(view.hasDsqlMapperExtension());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  // Uses the same image key as ClearDebugAction.
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.clear");
  }	
	
  @Override
  public void run() {
    getView().clearDsqlMap();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().hasDsqlMapperExtension();
  }

  protected String getToolTipLabel() {
    return LABEL;
  }

}
