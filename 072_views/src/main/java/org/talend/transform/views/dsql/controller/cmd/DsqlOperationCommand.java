/*
 * Wraps a DsqlOperation as a GEF command. The can-checks and the label delegate to the operation.
 * Execute, redo and undo first run the operation with a null monitor and null info, then run the
 * base property update. A checked ExecutionException is rethrown as the unchecked
 * DsqlOperationCommandException, because these Command methods cannot declare it. For a
 * CompositeModifyTextOperation, a listener repeats the DONE update each time a child operation is
 * added, so the stored script keeps up with a composite that grows after execute. Dispose removes
 * that listener.
 */
package org.talend.transform.views.dsql.controller.cmd;

import org.eclipse.core.commands.ExecutionException;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.CompositeModifyTextOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;

/**
 * DsqlOperationCommand.<br/>
 * 
 */
public class DsqlOperationCommand extends DsqlCommand {

    private DsqlOperation operation;
    private CompositeDsqlOperation.CompositeDsqlOperationListener listener;

    /**
     * DsqlOperationCommand constructor
     * 
     * @param operation
     */
    public DsqlOperationCommand(DsqlOperation operation,
            DsqlScriptEditorController.DsqlPtyInfoProvider dsqlPtyInfoProvider) {
        super(dsqlPtyInfoProvider);
        this.operation = operation;
        // Only composite text-modifying operations get a listener, and the cast below relies on
        // such an operation also being a CompositeDsqlOperation.
        if (operation instanceof CompositeModifyTextOperation) {
            this.listener = new CompositeDsqlOperation.CompositeDsqlOperationListener() {

                @Override
                public void onOperationAdded(CompositeDsqlOperation compositeOperation, DsqlOperation addedOperation) {
                    // Each added child refreshes newScript and the property, so a later redo
                    // writes the script that includes the additions.
                    updateProperty(OperationEventType.DONE);
                }
            };
            ((CompositeDsqlOperation) operation).addCompositeDsqlOperationListener(listener);
        }
    }

    /**
     * @param operation
     *            the operation to set
     */
    protected final void setOperation(DsqlOperation operation) {
        // Replaces the operation that the can-checks, execute, redo, undo and getLabel use from
        // then on.
        this.operation = operation;
    }

    /**
     * @return the operation
     */
    public DsqlOperation getOperation() {
        return operation;
    }

    @Override
    public boolean canExecute() {
        return operation.canExecute();
    }

    @Override
    public boolean canRedo() {
        return operation.canRedo();
    }

    @Override
    public boolean canUndo() {
        return operation.canUndo();
    }

    @Override
    public void execute() {
        try {
            operation.execute(null, null);
            // The base update runs only if the operation did not throw, so a failed operation
            // leaves the property unchanged.
            super.execute();
        } catch (ExecutionException e) {
            throw new DsqlOperationCommandException(e);
        }
    }

    @Override
    public void redo() {
        try {
            operation.redo(null, null);
            super.redo();
        } catch (ExecutionException e) {
            throw new DsqlOperationCommandException(e);
        }
    }

    @Override
    public void undo() {

        try {
            operation.undo(null, null);
            // The operation is undone before the property gets back the script saved at
            // construction.
            super.undo();
        } catch (ExecutionException e) {
            throw new DsqlOperationCommandException(e);
        }
    }

    @Override
    public String getLabel() {
        return operation.getLabel();
    }

    @Override
    public void dispose() {
        // The listener is set only in the composite case, and clearing it makes a second dispose
        // skip the removal.
        if (listener != null) {
            ((CompositeDsqlOperation) operation).removeCompositeDsqlOperationListener(listener);
            listener = null;
        }

        super.dispose();
    }

}
