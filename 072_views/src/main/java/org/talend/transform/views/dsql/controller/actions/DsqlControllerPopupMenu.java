/*
 * Context menu for the DSQL script editor. When the controller reports unsupported parameterized
 * expression definitions, it puts a migrate action and a separator before the inherited entries.
 */
package org.talend.transform.views.dsql.controller.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorPopupMenu;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;

public class DsqlControllerPopupMenu extends DsqlScriptEditorPopupMenu {

	private DsqlScriptEditorController dsqlController;
	
	public DsqlControllerPopupMenu(DsqlScriptEditorController dsqlController) {
		super(dsqlController.getEditor());
		this.dsqlController = dsqlController;
	}
	
	@Override
	protected void fillPopupMenu(IMenuManager menuManager) {
		// This is checked on every fill, so the migrate entry appears or disappears as the
		// controller's state changes.
		if (needToAddMigrateAction()) {
			menuManager.add(new MigrateParamExprAction(dsqlController));
			menuManager.add(new Separator());
		}
		super.fillPopupMenu(menuManager);
	}
	
	protected boolean needToAddMigrateAction() {
		return dsqlController.hasUnsupportedParamExprDefinitions();
	}
	
}
