/*
 * A menu action that renames a parameter expression. Its helper is built at construction from the
 * map services, the target element, the expression name and the tooltip text. Running the action
 * opens the helper's rename dialog.
 */
package org.talend.transform.dsql.script.editor.paramexprs;

import org.eclipse.jface.action.Action;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.editor.common.paramexprs.action.AbstractParamExprEditorAction;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.rename.RenameHelper;
import org.talend.transform.dsql.map.services.rename.RenameParamExprHelper;
import org.talend.transform.dsql.script.editor.Messages;

public class RenameParamExprAction extends AbstractParamExprEditorAction {

  /**
   * The labels are looked up once at class load and shared by all instances.
   */
  public static final String LABEL = Messages.getMessage("DsqlScriptEditorAction.rename.label");
  public static final String TOOLTIP_LABEL = Messages.getMessage("DsqlScriptEditorAction.rename.paramexpr.tooltip");
  
  private RenameHelper renameHelper;
  
  public RenameParamExprAction(DsqlParamExprEditorApi paramExprEditor, DSQLMapElem mapElem,
      String paramExprName) {
    super(paramExprEditor, LABEL, Action.AS_PUSH_BUTTON);
    renameHelper = new RenameParamExprHelper(paramExprEditor.getDsqlMapServices(), mapElem, paramExprName, TOOLTIP_LABEL);
    setToolTipText(TOOLTIP_LABEL);
  }

  /**
   * Each run opens the dialog through the same helper, using the element and name given at
   * construction.
   */
  public void run() {
    renameHelper.openRenameDialog();
  }
  
}
