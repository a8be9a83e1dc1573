/*
 * Push-button debug action that asks the view to apply a selection described in its text editor.
 * Input paths carry the prefix input: and output paths the prefix output:. It is enabled only
 * while a DSQL mapper extension is present.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class SetSelectionDebugAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Set Selection";

  /**
   * Describes the same prefix format that GetSelectionDebugAction writes, so a captured selection
   * can be restored with this action.
   */
  private static final String TOOLTIP = 
      "Set the selection in the DSQL mapper extension view.\n"
      + "This action allows to set a predefined selection in the DSQL mapper extension view "
      + "for testing and debugging purposes.\n"
      + "The selection is defined with input and output paths, where the input paths are "
      + "prefixed with 'input:' and the output paths are prefixed with 'output:'.";

  public SetSelectionDebugAction(DsqlMapperExtensionView view) {
    super(LABEL, IAction.AS_PUSH_BUTTON, view);
    setToolTipText(TOOLTIP);
    // Initial state only; each later update re-checks the same condition through getEnabledState.
    setEnabled(view.hasDsqlMapperExtension());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  // Uses the export image key, while GetSelectionDebugAction uses the import key.
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.export");
  }  
	
  @Override
  public void run() {
    getView().setSelection();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().hasDsqlMapperExtension();
  }

  protected String getToolTipLabel() {
    return TOOLTIP;
  }

}
