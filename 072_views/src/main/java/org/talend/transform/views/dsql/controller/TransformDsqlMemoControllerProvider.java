/*
 * Factory hook that returns a new DsqlScriptEditorController, wrapping the given dynamic property,
 * each time the designer asks for a DSQL memo controller.
 */
package org.talend.transform.views.dsql.controller;

import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.editor.properties.controllers.DsqlMemoControllerProvider;
import org.talend.designer.core.ui.editor.properties.controllers.ISWTBusinessControllerUI;

public class TransformDsqlMemoControllerProvider implements DsqlMemoControllerProvider {

	@Override
	public ISWTBusinessControllerUI generateDsqlMemoController(IDynamicProperty dp) {
		return new DsqlScriptEditorController(dp);
	}

}
