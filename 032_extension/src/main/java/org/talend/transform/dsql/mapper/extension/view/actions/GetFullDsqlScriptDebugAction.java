/*
 * Push-button debug action that asks the view to produce the full DSQL script. It is enabled only
 * while a DSQL mapper extension is present.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class GetFullDsqlScriptDebugAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Get Full DSQL Script";

  public GetFullDsqlScriptDebugAction(DsqlMapperExtensionView view) {
    super(LABEL, AS_PUSH_BUTTON, view);
    setToolTipText(LABEL);
    // The label doubles as the tooltip, and the enabled test here matches getEnabledState, so
    // construction and later updates agree.
    setEnabled(view.hasDsqlMapperExtension());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.dsql.script");
  }
	
  @Override
  public void run() {
    // All the work happens in the view; this action only triggers it.
    getView().getFullDsqlScript();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().hasDsqlMapperExtension();
  }

  protected String getToolTipLabel() {
    return LABEL;
  }

}
