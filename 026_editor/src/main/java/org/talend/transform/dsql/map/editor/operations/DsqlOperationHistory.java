package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.operations.IUndoContext;

/**
 * DsqlOperationHistory : keeps a history of operations
 * 
 */
public interface DsqlOperationHistory {
	/**
	 * setup : initialize the history
	 * 
	 * @param undoContext
	 *            IUndoContext
	 * @param limit
	 *            the history capacity
	 */
	void setup(IUndoContext undoContext, int limit);

	/**
	 * execute : adds an operation to the history and requests the execution of
	 * the operation
	 * 
	 * @param operation
	 *            DsqlOperation
	 */
	void execute(DsqlOperation operation);

	/**
	 * canUndo : operation can currently be undone
	 * 
	 * @return boolean
	 */
	boolean canUndo();

	/**
	 * undo : undo the current operation
	 */
	void undo();

	/**
	 * canRedo : operation can currently be redone
	 * 
	 * @return boolean
	 */
	boolean canRedo();

	/**
	 * redo : redo the current operation
	 */
	void redo();

	/**
	 * addOperationListener : adds a DsqlOperationListener
	 * 
	 * @param listener
	 *            DsqlOperationListener
	 */
	void addOperationListener(DsqlOperations.DsqlOperationListener listener);

	/**
	 * removeOperationListener : removes a DsqlOperationListener
	 * 
	 * @param listener
	 *            DsqlOperationListener
	 */
	void removeOperationListener(DsqlOperations.DsqlOperationListener listener);

	/**
	 * dispose : dispose the history manager
	 */
	void dispose();
}
