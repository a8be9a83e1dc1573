package org.talend.transform.dsql.mapper.extension;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;

/**
 * Interface for the operation history that the DSQLMapperExtension implementation need. 
 * An undo context and a maximum number of operations must be set.
 * Contrary to the Eclipse JFace IOperationHistory, this interface was realized because we cannot assume 
 * that the DsqlMapperExtension will use JFace in its implementation.
 *   
 * Methods to help with simple undo/redo operations are needed.
 *
 */
public interface DsqlMapperExtensionOperationHistory {

	/**
	 * Operation types that can be executed
	 *
	 */
	public static enum DsqlMapperOperationType {
		
		/**
		 * Standard operation that modify the DSQL map
		 */
		EXECUTE,
		
		/**
		 * Undo operation
		 */
		UNDO,
		
		/**
		 * Redo operation
		 */
		REDO;
	}
	
	/**
	 * Listener on executed DSQL mapper operations
	 *
	 */
	public static interface DsqlMapperOperationListener{
		
		/**
		 * Method called once a DSQL mapper operation has been executed
		 * @param operation Executed DSQL mapper operation
		 * @param type Type of operation
		 */
		void onOperationExecuted(IUndoableOperation operation, DsqlMapperOperationType type);
	}
	
	/**
	 * Setup the operation history according to the given undo context and maximum undo levels
	 * @param undoContext Undo context to use
	 * @param levels Maximum undo levels
	 */
	public void setup(IUndoContext undoContext, int levels);
	
	/**
	 * Execute an operation that modify the DSQL map
	 * @param operation Operation to execute
	 */
	public void execute(IUndoableOperation operation);
	
	/**
	 * Method to check if it exists an operation that can be undone
	 * @return True if there is an operation to undo, false otherwise
	 */
	public boolean canUndo();
	
	/**
	 * Undo the last operation that modified the DSQL map
	 */
	public void undo();
	
	/**
	 * Method to check if it exists an operation that can be redone
	 * @return True if there is an operation to redo, false otherwise
	 */
	public boolean canRedo();
	
	/**
	 * Redo the last operation that was undone
	 */
	public void redo();
	
	/**
	 * Add the given operation listener to the listeners list
	 * @param operationListener the operation listener to add
	 */
	public void addOperationListener(DsqlMapperOperationListener operationListener);
	
	/**
	 * Remove the given operation listener from the listeners list
	 * @param operationListener the operation listener to remove
	 */
	public void removeOperationListener(DsqlMapperOperationListener operationListener);
	
	/**
	 * Clear the operation history
	 */
	public void clear();
	
	/**
	 * Free memory contained by the operation history
	 */
	public void dispose();
	
}
