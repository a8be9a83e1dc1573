/*
 * Base for editor actions; it keeps the DsqlScriptEditorController given at construction so that
 * subclass run methods can call back into it through getDsqlController.
 */
package org.talend.transform.views.dsql.controller.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;

public abstract class DsqlControllerAction extends UpdatableAction {
    private DsqlScriptEditorController dsqlController;

    protected DsqlControllerAction(String text, int style, DsqlScriptEditorController dsqlController) {
        super(text, style);
        this.dsqlController = dsqlController;
    }

    protected DsqlScriptEditorController getDsqlController() {
        return this.dsqlController;
    }
}
