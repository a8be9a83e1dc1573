/*
 * Undoable command that changes the model's test-run context name and then lets the base command
 * store the editor's current script into the element property. The previous context name is read
 * at construction, so undo restores the value that was current when the command was built, not
 * when it ran.
 */
package org.talend.transform.views.dsql.controller.cmd;

import org.talend.transform.views.dsql.controller.DsqlControllerModel;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.Messages;

public class ChangeContextForTestRunCommand extends DsqlCommand {

    private DsqlControllerModel model;
    private String oldContextName;
    private String newContextName;

    public ChangeContextForTestRunCommand(DsqlControllerModel model, String contextName,
            DsqlScriptEditorController.DsqlPtyInfoProvider dsqlPtyInfoProvider) {
        super(dsqlPtyInfoProvider);
        this.model = model;
        this.newContextName = contextName;
        this.oldContextName = model.getContextForTestRun();
    }

    @Override
    public void execute() {
        // The model is updated before the base step so that the script read during the DONE update
        // is taken after the context change.
        model.setContextForTestRun(newContextName);
        super.execute();
    }

    @Override
    public void redo() {
        model.setContextForTestRun(newContextName);
        super.redo();
    }

    @Override
    public void undo() {
        // Undo runs in reverse order from execute: the property gets its old script back first,
        // then the model gets its old context.
        super.undo();
        model.setContextForTestRun(oldContextName);
    }

    @Override
    public String getLabel() {
        return Messages.getMessage("DsqlCommand.changeContextForTestRun.label"); //$NON-NLS-1$
    }

}
