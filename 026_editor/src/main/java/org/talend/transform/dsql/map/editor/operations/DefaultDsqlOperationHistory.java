/*
 * Bridges the Eclipse workbench operation history to the DSQL operation history abstraction.
 * Execute, undo and redo are delegated to the shared workbench history, each scoped to the undo
 * context obtained from the superclass, and execution failures become unchecked editor exceptions.
 * The first call to addOperationListener registers one workbench listener, which forwards finished
 * DSQL operations of this context to the listeners kept by the superclass. dispose unregisters
 * that listener and purges this context's operations from the shared history.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.services.operations.AbstractDsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;

/**
 * DSQL operation history from Eclipse IDE operation history.<br/>
 */
public class DefaultDsqlOperationHistory extends AbstractDsqlOperationHistory {

    /**
     * Workbench-wide history shared with other editors, so every query and call here passes the
     * undo context to keep this editor's operations apart.
     */
    private IOperationHistory operationHistory;

    private IOperationHistoryListener operationHistoryListener;

    /**
     * Default constructor.
     */
    public DefaultDsqlOperationHistory() {
        // Needs a running workbench, since PlatformUI.getWorkbench throws IllegalStateException
        // when none has been created.
        operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
    }

    @Override
    public void setup(IUndoContext undoContext, int limit) {
        super.setup(undoContext, limit);
        // The limit caps how many undoable operations are kept for this context only, leaving
        // other contexts' limits unchanged.
        operationHistory.setLimit(undoContext, limit);
    }

    public void execute(DsqlOperation operation) {
        try {
            operationHistory.execute(operation, null, null);
        } catch (ExecutionException e) {
            // The operation label is put in the message so the user sees which edit failed.
            throw new DsqlMapEditorException(Messages.getMessage("DsqlOperations.cannotExecute", operation.getLabel()), e);
        }
    }

    public boolean canUndo() {
        return operationHistory.canUndo(getUndoContext());
    }

    public void undo() {
        try {
            // Undoes only the most recent operation in this context, not whatever was last done
            // elsewhere in the workbench.
            operationHistory.undo(getUndoContext(), null, null);
        } catch (ExecutionException e) {
            throw new DsqlMapEditorException(Messages.getMessage("DsqlOperations.cannotUndo")); //$NON-NLS-1$
        }
    }

    public boolean canRedo() {
        return operationHistory.canRedo(getUndoContext());
    }

    public void redo() {
        try {
            operationHistory.redo(getUndoContext(), null, null);
        } catch (ExecutionException e) {
            throw new DsqlMapEditorException(Messages.getMessage("DsqlOperations.cannotRedo")); //$NON-NLS-1$
        }
    }

    @Override
    public void addOperationListener(DsqlOperations.DsqlOperationListener listener) {
        super.addOperationListener(listener);

        // Only one workbench listener is ever registered, however many DSQL listeners are added;
        // later calls just extend the superclass's listener list.
        if (operationHistoryListener == null) {
            operationHistoryListener = new IOperationHistoryListener() {
                public void historyNotification(OperationHistoryEvent event) {
                    int eventType = event.getEventType();
                    OperationEventType opEventType = getDsqlOpEventType(eventType);
                    IUndoableOperation operation = event.getOperation();
                    // Skips non-DSQL operations, event kinds with no DSQL mapping, and operations
                    // belonging to other undo contexts.
                    if (operation instanceof DsqlOperation && opEventType != null && hasCurrentUndoContext(operation)) {
                        DsqlOperation dsqlOperation = (DsqlOperation) operation;
                        notifyDsqlOperationListeners(dsqlOperation, opEventType);
                    }
                }
            };
            operationHistory.addOperationHistoryListener(operationHistoryListener);
        }
    }

    /**
     * Gets the DSQL operation event type from the operation history event type.
     * @param eventType The operation history event type
     * @return The DSQL operation event type
     */
    protected OperationEventType getDsqlOpEventType(int eventType) {
        // Maps only completion events; for example OperationHistoryEvent.UNDONE becomes
        // OperationEventType.UNDONE, while any other kind returns null and is ignored by the
        // listener.
        switch (eventType) {
        case OperationHistoryEvent.DONE:
            return OperationEventType.DONE;
        case OperationHistoryEvent.REDONE:
            return OperationEventType.REDONE;
        case OperationHistoryEvent.UNDONE:
            return OperationEventType.UNDONE;
        default:
            return null;
        }
    }

    @Override
    public void dispose() {
        // Still null if no operation listener was ever added, so there is nothing to remove.
        if (operationHistoryListener != null) {
            operationHistory.removeOperationHistoryListener(operationHistoryListener);
        }

        // The three true flags flush undo and redo entries and the context itself, so none of this
        // editor's operations stay in the shared history.
        operationHistory.dispose(getUndoContext(), true, true, true);
        super.dispose();
    }

}
