package org.talend.transform.dsql.map.editor.operations;

import java.util.Stack;

import org.eclipse.core.commands.ExecutionException;
import org.talend.transform.dsql.map.editor.Messages;

/**
 * Two-stack history: undo moves an operation from the undo stack to the redo stack, redo the
 * reverse, and any new execute empties the redo stack.
 */
public class LocalDsqlOperationHistory extends AbstractDsqlOperationHistory {

	private Stack<DsqlOperation> undoableOperationStack;
	private Stack<DsqlOperation> redoableOperationStack;

	public LocalDsqlOperationHistory() {
		undoableOperationStack = new Stack<>();
		redoableOperationStack = new Stack<>();
	}

	protected void register(DsqlOperation operation) {
		// the invalid redoable operation stack is always cleared:
		// - if an operation has been undone without added to the redo stack,
		// then the redo stack (which should contain this
		// operation!) is invalid!
		// - if an operation has been redoed without added to the undo stack,
		// then the undo stack (which should contain this
		// operation!) is also invalid!
		if (!redoableOperationStack.empty()) {
			redoableOperationStack.clear();
		}
		// An operation that cannot be undone ends the undo chain: earlier operations must not be
		// undone across it, so they are discarded rather than skipped.
		if (operation.canUndo()) {
			undoableOperationStack.push(operation);
		} else {
			undoableOperationStack.clear();
		}
	}

	public void execute(DsqlOperation operation) {
		if (!hasCurrentUndoContext(operation)) {
			throw new DsqlOperationException(Messages.getMessage("DsqlOperations.invalidContext", operation.getLabel()));
		}
		try {
			// Monitor and info are always null here; operations must tolerate that.
			operation.execute(null, null);
			// Registered only after a successful execute; a failing operation leaves both stacks
			// untouched.
			register(operation);
			notifyDsqlOperationListeners(operation, OperationEventType.DONE);
		} catch (ExecutionException e) {
			throw new DsqlOperationException(
					Messages.getMessage("DsqlOperations.cannotExecute", operation.getLabel()), e);
		}
	}

	public boolean canUndo() {
		if (!undoableOperationStack.empty()) {
			DsqlOperation lastOperation = undoableOperationStack.lastElement();
			if (lastOperation != null) {
				return lastOperation.canUndo();
			}
		}
		return false;
	}

	public void undo() {
		if (!undoableOperationStack.empty()) {
			// Popped before the check, so an operation that can no longer be undone is dropped
			// along with the rest of the stack.
			DsqlOperation operation = undoableOperationStack.pop();
			if (operation.canUndo()) {
				try {
					operation.undo(null, null);
					// Pushed only once undo succeeded, before listeners are told, so listeners see
					// the updated stacks.
					redoableOperationStack.push(operation);
					notifyDsqlOperationListeners(operation, OperationEventType.UNDONE);
				} catch (ExecutionException e) {
					// fail: clear the invalid undo stack (which should contain
					// the last operation!)
					undoableOperationStack.clear();
					throw new DsqlOperationException(
							Messages.getMessage("DsqlOperations.cannotUndo", operation.getLabel()),
							e);
				}
			} else {
				// invalid undo stack (which should contain the current
				// operation!)
				undoableOperationStack.clear();
			}
		}
	}

	public boolean canRedo() {
		if (!redoableOperationStack.empty()) {
			DsqlOperation lastOperation = redoableOperationStack.lastElement();
			if (lastOperation != null) {
				return lastOperation.canRedo();
			}
		}
		return false;
	}

	public void redo() {
		if (!redoableOperationStack.empty()) {
			DsqlOperation operation = redoableOperationStack.pop();
			if (operation.canRedo()) {
				try {
					operation.redo(null, null);
					undoableOperationStack.push(operation);
					notifyDsqlOperationListeners(operation, OperationEventType.REDONE);
				} catch (ExecutionException e) {
					// fail: clear the invalid redo stack (which should contain
					// the current operation!)
					redoableOperationStack.clear();
					throw new DsqlOperationException(
							Messages.getMessage("DsqlOperations.cannotRedo", operation.getLabel()),
							e);
				}
			} else {
				// invalid redo stack (which should contain the current
				// operation!)
				redoableOperationStack.clear();
			}
		}
	}

	public void dispose() {
		redoableOperationStack.clear();
		undoableOperationStack.clear();
		super.dispose();
	}
}
