/*
 * Base GEF command that keeps an element's script property in step with the commands. The
 * property's script is saved when the command is constructed. Execute reads the current script
 * from the provider and writes it to the property, redo writes that captured script again, and
 * undo writes back the saved original. Subclasses change their own state before calling these
 * methods, so the script is read after their change.
 */
package org.talend.transform.views.dsql.controller.cmd;

import org.eclipse.gef.commands.Command;
import org.talend.core.model.process.IElement;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;

/**
 * DsqlCommand.<br/>
 * 
 */
public abstract class DsqlCommand extends Command {

    private DsqlScriptEditorController.DsqlPtyInfoProvider dsqlPtyInfoProvider;
    private IElement element;
    private String ptyName;
    private String oldScript;
    private String newScript;

    /**
     * @param dsqlPtyInfoProvider
     */
    protected DsqlCommand(DsqlScriptEditorController.DsqlPtyInfoProvider dsqlPtyInfoProvider) {
        super();
        this.dsqlPtyInfoProvider = dsqlPtyInfoProvider;
        this.element = dsqlPtyInfoProvider.getElement();
        this.ptyName = dsqlPtyInfoProvider.getPtyName();
        // This snapshot is the value every undo writes back, however many times execute or redo
        // have run.
        this.oldScript = dsqlPtyInfoProvider.getPtyValue();
    }

    /**
     * @return the element
     */
    public IElement getElement() {
        return element;
    }

    @Override
    public void execute() {
        updateProperty(OperationEventType.DONE);
    }

    @Override
    public void redo() {
        updateProperty(OperationEventType.REDONE);
    }

    @Override
    public void undo() {
        updateProperty(OperationEventType.UNDONE);
    }

    protected void updateProperty(OperationEventType event) {
        switch (event) {
        case DONE:
            // newScript is filled only on DONE, so REDONE writes back the script from the most
            // recent DONE update, whether it came from execute or from a listener call.
            newScript = dsqlPtyInfoProvider.getDsqlScript();
            element.setPropertyValue(ptyName, newScript);
            break;
        case UNDONE:
            element.setPropertyValue(ptyName, oldScript);
            break;
        case REDONE:
            element.setPropertyValue(ptyName, newScript);
            break;
        // Other event types change nothing.
        default:
            ;
        }
    }

}
