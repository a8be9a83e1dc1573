/*
 * Adapts the workbench-wide Eclipse operation history to the DSQL operation history, so that
 * execute, undo and redo and the undo/redo checks all act on the undo context returned by
 * getUndoContext. setup passes the context and limit to the superclass and applies the same limit
 * to that context on the shared history. The first call to addOperationListener registers one
 * history listener. That listener turns DONE, UNDONE and REDONE events for DsqlOperation instances
 * into notifications to the DSQL listeners. dispose removes that listener and flushes this
 * context's entries from the shared history.
 */
package org.talend.transform.dsql.mapper.operations;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dsql.map.services.operations.AbstractDsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.mapper.DsqlMapperException;
import org.talend.transform.dsql.mapper.Messages;

public class DefaultDsqlOperationHistory extends AbstractDsqlOperationHistory {

    /**
     * The workbench's history is shared with other editors, so every call below passes the undo
     * context to touch only this mapper's operations.
     */
    private IOperationHistory operationHistory;

    /**
     * Stays null until the first DSQL listener is added; after that it is created once and reused,
     * and dispose unregisters it.
     */
    private IOperationHistoryListener operationHistoryListener;

    /**
     * Constructor by default
     */
    public DefaultDsqlOperationHistory() {
        // Looked up in the constructor, so the workbench must already be running when this object
        // is created, or PlatformUI throws IllegalStateException.
        operationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
    }

    @Override
    public void setup(IUndoContext undoContext, int limit) {
        super.setup(undoContext, limit);
        // The limit caps how many undoable operations the shared history keeps for this context
        // only; other contexts keep their own limits.
        operationHistory.setLimit(undoContext, limit);
    }

    @Override
    public void execute(DsqlOperation operation) {
        try {
            // No progress monitor or UI info is passed. An ExecutionException is wrapped in the
            // unchecked DsqlMapperException, with the operation's label in the message and the
            // original exception as cause.
            operationHistory.execute(operation, null, null);
        } catch (ExecutionException e) {
            // Should never happen.
            throw new DsqlMapperException(
                    Messages.getMessage("DsqlOperations.cannotExecute", operation.getLabel()), //$NON-NLS-1$
                    e);
        }
    }

    @Override
    public boolean canUndo() {
        return operationHistory.canUndo(getUndoContext());
    }

    @Override
    public void undo() {
        try {
            // Undoes the most recent operation in this context; an ExecutionException is rethrown
            // as DsqlMapperException with a localized message.
            operationHistory.undo(getUndoContext(), null, null);
        } catch (ExecutionException e) {
            // Should never happen. we should always be able to undo
            throw new DsqlMapperException(Messages.getMessage("DsqlOperations.cannotUndo")); //$NON-NLS-1$
        }
    }

    @Override
    public boolean canRedo() {
        return operationHistory.canRedo(getUndoContext());
    }

    @Override
    public void redo() {
        try {
            // Redoes the most recently undone operation in this context; an ExecutionException is
            // rethrown as DsqlMapperException with a localized message.
            operationHistory.redo(getUndoContext(), null, null);
        } catch (ExecutionException e) {
            // Should never happen. We should always be able to redo.
            throw new DsqlMapperException(Messages.getMessage("DsqlOperations.cannotRedo")); //$NON-NLS-1$
        }
    }

    @Override
    public void addOperationListener(DsqlOperations.DsqlOperationListener listener) {
        super.addOperationListener(listener);
        // Guard so that any number of DSQL listeners share one history listener; the superclass
        // keeps the DSQL listener list that notifyDsqlOperationListeners reaches.
        if (operationHistoryListener == null) {
            operationHistoryListener = new IOperationHistoryListener() {

                @Override
                public void historyNotification(OperationHistoryEvent event) {
                    int eventType = event.getEventType();
                    OperationEventType opEventType = getDsqlOpEventType(eventType);
                    IUndoableOperation operation = event.getOperation();
                    // The shared history reports events from every editor. An event is forwarded
                    // only if its operation is a DsqlOperation, its type maps to a DSQL event, and
                    // hasCurrentUndoContext accepts the operation. For example, an
                    // ABOUT_TO_EXECUTE event maps to null and is dropped.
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
     * Maps only the three completed-state history codes; every other code, such as OPERATION_ADDED
     * or ABOUT_TO_UNDO, returns null, and the listener skips that event.
     */
    protected OperationEventType getDsqlOpEventType(int eventType) {
        switch (eventType) {
        case OperationHistoryEvent.DONE:
            return OperationEventType.DONE;

        case OperationHistoryEvent.UNDONE:
            return OperationEventType.UNDONE;

        case OperationHistoryEvent.REDONE:
            return OperationEventType.REDONE;

        default:
            // Not interesting.
            return null;
        }
    }

    @Override
    public void clear() {
        // Clearing is not offered through this history; any call fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        // The listener exists only if addOperationListener was called at least once.
        if (operationHistoryListener != null) {
            operationHistory.removeOperationHistoryListener(operationHistoryListener);
        }
        // The three true flags flush the undo list, the redo list and the context itself from the
        // shared history; this runs before super.dispose().
        operationHistory.dispose(getUndoContext(), true, true, true);
        super.dispose();
    }

}
