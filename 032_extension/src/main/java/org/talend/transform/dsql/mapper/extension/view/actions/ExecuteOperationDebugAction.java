/*
 * Push-button debug action that hands the commands typed in the view's text editor to the view for
 * execution. It is enabled only while the view reports a DSQL mapper extension.
 */
package org.talend.transform.dsql.mapper.extension.view.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionActivator;
import org.talend.transform.dsql.mapper.extension.view.DsqlMapperExtensionView;

public class ExecuteOperationDebugAction extends DsqlMapperExtensionViewAction {

  public static final String LABEL = "Execute Operation(s)";

  /**
   * This tooltip is the only user-facing description of the command syntax: setFragment takes an
   * output path and then a fragment, removeFragment takes an output path, and drop takes an input
   * path and then an output path. In the examples, paths are dot-separated element names. The
   * parsing and running of these commands happen in the view's executeOperations, not in this
   * class.
   */
  private static final String TOOLTIP = 
      "Execute the operation(s) defined in the text editor below.\n"
      + "This action allows to execute the operation(s) defined in the text editor "
      + "for testing and debugging purposes.\n\n"
      + "Available operations are: \n"
      + "- 'setFragment outputPath fragment': allows to set the fragment of the output element defined by outputPath;\n"
      + "- 'removeFragment outputPath': allows to remove the fragment of the output element defined by outputPath;\n"
      + "- 'drop inputPath outputPath': allows to drop the input element defined by inputPath on the output element defined by outputPath, "
      + "which will trigger the execution of the associated operation in the DSQL mapper extension.\n\n"
      + "Examples\n"
      + " setFragment customers.customer.custid concat('ID:', custid)\n"
      + " removeFragment customers.customer.rating\n"
      + " drop customers.customer.address customers.customer.address";

  public ExecuteOperationDebugAction(DsqlMapperExtensionView view) {
    super(LABEL, IAction.AS_PUSH_BUTTON, view);
    setToolTipText(TOOLTIP);
    // Initial state only; each update re-checks the same condition through getEnabledState.
    setEnabled(view.hasDsqlMapperExtension());
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
	  return DsqlMapperExtensionActivator.getImageDescriptor("org.talend.transform.dsql.mapper.extension.images.execute");
  }	
	
  @Override
  public void run() {
    getView().executeOperations();
  }

  @Override
  protected boolean getEnabledState() {
    return getView().hasDsqlMapperExtension();
  }

  /**
   * Returns the full tooltip text, including the command examples.
   */
  protected String getToolTipLabel() {
    return TOOLTIP;
  }

}
