/*
 * Holds the state shared by DSQL operation histories: an undo context and a limit stored by setup,
 * plus a listener list that subclasses notify after operations run. Whether an operation belongs
 * to this history is decided by object identity, so only an operation carrying the exact context
 * passed to setup matches. Dispose empties the listeners and drops the context reference.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.ListenerList;

/**
 * Base DSQL operation history.
 * 
 *
 */
public abstract class AbstractDsqlOperationHistory implements DsqlOperationHistory {
 
    private IUndoContext undoContext;

    private int limit;

    private ListenerList<DsqlOperations.DsqlOperationListener> dsqlOperationListeners;

    @Override
    public void setup(IUndoContext undoContext, int limit) {
        this.undoContext = undoContext;
        // The limit is only stored here; subclasses read it through getLimit.
        this.limit = limit;
    }

    protected IUndoContext getUndoContext() {
        return undoContext;
    }

    protected int getLimit() {
        return limit;
    }

    protected boolean hasCurrentUndoContext(IUndoableOperation operation) {
        boolean currentUndoContext = false;
        for (IUndoContext context: operation.getContexts()) {
            if (context == undoContext) {
                currentUndoContext = true;
                break;
            }
        }
        return currentUndoContext;
    }

    @Override
    public void addOperationListener(DsqlOperations.DsqlOperationListener listener) {
        // The list is created on the first add, so notify and remove must both handle a list that
        // was never created.
        if (dsqlOperationListeners == null) {
            dsqlOperationListeners = new ListenerList<DsqlOperations.DsqlOperationListener>();
        }
        dsqlOperationListeners.add(listener);
    }

    protected void notifyDsqlOperationListeners(DsqlOperation operation, OperationEventType eventType) {
        if (dsqlOperationListeners == null) {
            return;
        }
        // ListenerList hands out an array snapshot, so a listener that adds or removes listeners
        // during notification does not disturb this loop.
        for (Object listener: dsqlOperationListeners.getListeners()) {
            ((DsqlOperations.DsqlOperationListener)listener).onOperationExecuted(operation, eventType);
        }
    }

    @Override
    public void removeOperationListener(DsqlOperations.DsqlOperationListener listener) {
        if (dsqlOperationListeners != null) {
            dsqlOperationListeners.remove(listener);
        }
    }

    @Override
    public void dispose() {
        if (dsqlOperationListeners != null) {
            dsqlOperationListeners.clear();
        }
        undoContext = null;
    }

}
