/*
 * Undoable command that renames the model's input and also runs a map operation through
 * DsqlOperationCommand. On execute or redo, the model is updated first, then the operation runs,
 * then the element property receives the script. Undo reverses that order, and the old name is the
 * one read when the command was constructed.
 */
package org.talend.transform.views.dsql.controller.cmd;

import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.views.dsql.controller.DsqlControllerModel;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.Messages;

public class ChangeInputNameCommand extends DsqlOperationCommand {

    private DsqlControllerModel model;
    private String oldInputName;
    private String newInputName;

    public ChangeInputNameCommand(DsqlControllerModel model, String inputName, DsqlOperation operation,
            DsqlScriptEditorController.DsqlPtyInfoProvider dsqlPtyInfoProvider) {
        super(operation, dsqlPtyInfoProvider);
        this.model = model;
        this.newInputName = inputName;
        // Read at construction, so several commands built before any of them runs would all
        // remember the same old name.
        this.oldInputName = model.getInputName();
    }

    @Override
    public void execute() {
        model.setInputName(newInputName);
        super.execute();
    }

    @Override
    public void redo() {
        model.setInputName(newInputName);
        super.redo();
    }

    @Override
    public void undo() {
        super.undo();
        // The model's name is restored last, after the operation is undone and the old script is
        // written back to the property.
        model.setInputName(oldInputName);
    }

    @Override
    public String getLabel() {
        return Messages.getMessage("DsqlCommand.changeInputNameCommand.label"); //$NON-NLS-1$
    }

}
