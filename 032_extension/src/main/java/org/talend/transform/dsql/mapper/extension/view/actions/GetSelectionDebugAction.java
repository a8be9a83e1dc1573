/*
 * Push-button debug action that asks the view to report its current selection. Per the tooltip,
 * the view writes the selection as path lines in the text editor. It is enabled only while a DSQL
 * mapper extension is present.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class GetSelectionDebugAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Get Selection";

  /**
   * The input: and output: prefixes described here are the same ones SetSelectionDebugAction
   * expects, so its output can be fed back as input.
   */
  private static final String TOOLTIP = 
      "Get the current selection in the DSQL mapper extension view.\n"
      + "The selection is printed as a list of input/ouput paths in the text editor below "
      + "and can be used for debugging purposes.\n"
      + "The path of input elements is prefixed with 'input:' and the path of output "
      + "elements is prefixed with 'output:'.";

  public GetSelectionDebugAction(DsqlMapperExtensionView view) {
    super(LABEL, IAction.AS_PUSH_BUTTON, view);
    setToolTipText(TOOLTIP);
    setEnabled(view.hasDsqlMapperExtension());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  // Uses the same image key as ImportDsqlMapAction.
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.import");
  }	
	
  @Override
  public void run() {
    getView().getSelection();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().hasDsqlMapperExtension();
  }

  /**
   * Returns the same text the constructor sets as the tooltip.
   */
  protected String getToolTipLabel() {
    return TOOLTIP;
  }

}
