/*
 * Push-button action whose run delegates to the controller's
 * migrateUnsupportedParamExprDefinitions; the popup menu adds it only while the controller reports
 * such definitions.
 */
package org.talend.transform.views.dsql.controller.actions;

import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.Messages;

public class MigrateParamExprAction extends DsqlControllerAction {

	private static final String LABEL = Messages.getMessage("DsqlScriptEditorController.migrateParamExprs"); //$NON-NLS-1$

	public MigrateParamExprAction(DsqlScriptEditorController dsqlController) {
		super(LABEL, AS_PUSH_BUTTON, dsqlController);
	}

	@Override
	public void run() {
		getDsqlController().migrateUnsupportedParamExprDefinitions();
	}

}
