/*
 * Push-button action that asks the view to import a DSQL map. It is enabled only while the view
 * reports a DSQL mapper extension.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class ImportDsqlMapAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Import DSQL map";

  public ImportDsqlMapAction(DsqlMapperExtensionView view) {
    super(LABEL, IAction.AS_PUSH_BUTTON, view);
    setToolTipText(LABEL);
    // Sets the initial state; each update re-evaluates the same test through getEnabledState.
    setEnabled(view.hasDsqlMapperExtension());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  // Uses the same image key as GetSelectionDebugAction.
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.import");
  }	

  @Override
  public void run() {
    getView().importDsqlMap();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().hasDsqlMapperExtension();
  }

  protected String getToolTipLabel() {
    return LABEL;
  }

}
