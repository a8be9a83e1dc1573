/*
 * Undoable command that sets the model's input sample file path together with a map operation. The
 * new path goes into the model before the operation and the property update run. Undo first undoes
 * the operation and restores the old script, and only then puts back the path that the model held
 * when the command was created.
 */
package org.talend.transform.views.dsql.controller.cmd;

import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.views.dsql.controller.DsqlControllerModel;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.Messages;

public class ChangeInputSampleFileCommand extends DsqlOperationCommand {

    private DsqlControllerModel model;
    private String oldFilePath;
    private String newFilePath;

    public ChangeInputSampleFileCommand(DsqlControllerModel model, String filePath, DsqlOperation operation,
            DsqlScriptEditorController.DsqlPtyInfoProvider dsqlPtyInfoProvider) {
        super(operation, dsqlPtyInfoProvider);
        this.model = model;
        // The old path is captured here, at construction, and not at execute time.
        this.oldFilePath = model.getInputSampleFilePath();
        this.newFilePath = filePath;
    }

    @Override
    public void execute() {
        model.setInputSampleFilePath(newFilePath);
        super.execute();
    }

    @Override
    public void redo() {
        model.setInputSampleFilePath(newFilePath);
        super.redo();
    }

    @Override
    public void undo() {
        super.undo();
        // The model path is restored after the superclass undo, mirroring execute, where it is set
        // before the superclass step.
        model.setInputSampleFilePath(oldFilePath);
    }

    @Override
    public String getLabel() {
        return Messages.getMessage("DsqlCommand.changeInputSampleFileCommand.label"); //$NON-NLS-1$
    }

}
