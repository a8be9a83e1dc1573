/*
 * Push-button action that renames a parameterized expression call reference by delegating to a
 * RenameParamExprHelper built once from the services, the map element and the expression name.
 */
package org.talend.transform.dsql.editor.common.actions;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.rename.RenameHelper;
import org.talend.transform.dsql.map.services.rename.RenameParamExprHelper;

/**
 * Action that opens a dialog for renaming the parameterized expression
 * call reference.
 *
 */
public class RenameParamExprCallRefAction extends DsqlEditorAction {

	/**
	 * Both labels are resolved once when the class loads and are shared by all instances.
	 */
	private static final String LABEL = Messages.getMessage("DsqlEditorAction.rename.label");
	private static final String TOOLTIP_LABEL = Messages.getMessage("DsqlEditorAction.rename.paramexpr.tooltip");

	private RenameHelper renameHelper;

	public RenameParamExprCallRefAction(DsqlMapServices dsqlMapServices, DSQLMapElem mapElem, String paramExprName) {
		super(LABEL, IAction.AS_PUSH_BUTTON, dsqlMapServices);
		// The helper is created eagerly, so each run reuses it with the same map element and name.
		renameHelper = new RenameParamExprHelper(dsqlMapServices, mapElem, paramExprName, TOOLTIP_LABEL);
	}

	@Override
	public void run() {
		renameHelper.openRenameDialog();
	}

	@Override
	protected String getToolTipLabel() {
		return TOOLTIP_LABEL;
	}
}
