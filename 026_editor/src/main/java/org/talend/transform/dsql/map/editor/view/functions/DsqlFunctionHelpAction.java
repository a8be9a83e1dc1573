/*
 * Context-menu action that opens help for one function. It builds a help id from a fixed prefix
 * and the function name, for example "upper" gives "dsql_function_upper", and hands that id to the
 * supplied consumer when run.
 */
package org.talend.transform.dsql.map.editor.view.functions;

import java.util.function.Consumer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.editor.Messages;

public class DsqlFunctionHelpAction extends Action {

  private static final String LABEL =
      Messages.getMessage("DsqlFunctionsView.help"); //$NON-NLS-1$

  private static final String DSQL_FUNCTION_HELP_PREFIX = "dsql_function_"; //$NON-NLS-1$

  private String helpId;

  private Consumer<String> helpProvider;

  public DsqlFunctionHelpAction(String functionName, Consumer<String> helpProvider) {
    super(LABEL, IAction.AS_PUSH_BUTTON);
    this.helpId = DSQL_FUNCTION_HELP_PREFIX + functionName;
    this.helpProvider = helpProvider;
  }

  @Override
  public void run() {
    helpProvider.accept(helpId);
  }

}
