package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;

public interface DsqlOperations {
	
    /**
     * A listener interface for {@link DsqlOperations} implementors.
     */
    public interface DsqlOperationListener {
        /**
         * Called after an operation has run. trigger gives the event type, such as DONE, UNDONE or
         * REDONE.
         */
        void onOperationExecuted(DsqlOperation operation, OperationEventType trigger);
    }
    
    IUndoContext getUndoContext();
    
	boolean canUndo();

	void undo();

	boolean canRedo();

	void redo();
	
	DsqlOperation getLastExecutedOperation();

	/**
	 * Executes an operation that the caller made, recorded in the history.
	 */
	void executeDsqlOperation(DsqlOperation operation);

	void addOperationListener(DsqlOperationListener listener);

	void removeOperationListener(DsqlOperationListener listener);

	void dispose();
	
}
