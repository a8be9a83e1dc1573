/*
 * Contract for the undo history: it executes DsqlOperation objects within an Eclipse IUndoContext,
 * offers undo and redo with capability checks, notifies operation listeners, and can be cleared or
 * disposed.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;

public interface DsqlOperationHistory {
	void setup(IUndoContext undoContext, int undoLimit);

	void execute(DsqlOperation operation);

	boolean canUndo();
	
	void undo();
	
	boolean canRedo();
	
	void redo();

	void addOperationListener(DsqlOperations.DsqlOperationListener listener);
	 
	void removeOperationListener(DsqlOperations.DsqlOperationListener listener);

	/**
	 * Forgets the operations to undo and to redo.
	 */
	void clear();

	void dispose();

}
