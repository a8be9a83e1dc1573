/*
 * Keeps undo and redo history for DSQL operations in two local stacks and reports each completed
 * step to listeners. execute checks the undo context, runs the operation, and then register pushes
 * it onto the undo stack. undo moves the top operation to the redo stack, and redo moves it back.
 * A newly executed operation empties the redo stack, and an operation that cannot be undone
 * empties the undo stack, so history never reaches past it.
 */
package org.talend.transform.dsql.map.services.operations;

import java.util.Stack;

import org.eclipse.core.commands.ExecutionException;
import org.talend.transform.dsql.map.services.Messages;

/**
 * {@link DsqlOperationHistory} implementation with local undo and redo stacks.
 * 
 */
public class LocalDsqlOperationHistory extends AbstractDsqlOperationHistory {

    /**
     * Operations that can be undone, with the most recent on top; redo pushes operations back onto
     * this stack.
     */
    private Stack<DsqlOperation> undoableOperationStack;

    private Stack<DsqlOperation> redoableOperationStack;

    public LocalDsqlOperationHistory() {
        undoableOperationStack = new Stack<DsqlOperation>();
        redoableOperationStack = new Stack<DsqlOperation>();
    }

    /**
     * Called only after a successful execute. Example: execute A and B, then undo B, so redo holds
     * B; executing C clears redo, leaving C and A to undo.
     */
    protected void register(DsqlOperation operation) {
        // if done or redone, clear redo
        if (!redoableOperationStack.empty()) {
            redoableOperationStack.clear();
        }
        if (operation.canUndo()) {
            undoableOperationStack.push(operation);
        } else {
            // A non-undoable operation drops every earlier entry, since undoing them would step
            // over it.
            undoableOperationStack.clear();
        }
    }

    public void execute(DsqlOperation operation) {
        // An operation whose undo context is not the history's current one is refused before
        // anything runs.
        if (!hasCurrentUndoContext(operation)) {
            throw new DsqlOperationException(Messages.getMessage("DsqlOperations.invalidContext", operation.getLabel()));
        }
        try {
            // Monitor and info are passed as null, so operations run through this history must not
            // rely on them.
            operation.execute(null, null);
            register(operation);
            // executed
            notifyDsqlOperationListeners(operation, OperationEventType.DONE);
        } catch (ExecutionException e) {
            throw new DsqlOperationException(Messages.getMessage("DsqlOperations.cannotExecute", operation.getLabel()), e);
        }
    }

    public boolean canUndo() {
        return !undoableOperationStack.empty() && undoableOperationStack.lastElement() != null
                && undoableOperationStack.lastElement().canUndo();
    }

    public void undo() {
        if (!undoableOperationStack.empty()) {
            // The operation is popped before the canUndo check, so one that cannot be undone is
            // discarded in either branch.
            DsqlOperation operation = undoableOperationStack.pop();
            if (operation.canUndo()) {
                try {
                    operation.undo(null, null);
                    redoableOperationStack.push(operation);
                    // undone
                    notifyDsqlOperationListeners(operation, OperationEventType.UNDONE);
                } catch (ExecutionException e) {
                    // When undo fails, the rest of the undo history is discarded and the failed
                    // operation is not moved to the redo stack.
                    undoableOperationStack.clear();
                    throw new DsqlOperationException(Messages.getMessage("DsqlOperations.cannotUndo"), e);
                }
            } else {
                undoableOperationStack.clear();
            }
        }
    }

    public boolean canRedo() {
        return !redoableOperationStack.empty() && redoableOperationStack.lastElement() != null
                && redoableOperationStack.lastElement().canRedo();
    }

    public void redo() {
        if (!redoableOperationStack.empty()) {
            DsqlOperation operation = redoableOperationStack.pop();
            if (operation.canRedo()) {
                try {
                    operation.redo(null, null);
                    undoableOperationStack.push(operation);
                    // redone
                    notifyDsqlOperationListeners(operation, OperationEventType.REDONE);
                } catch (ExecutionException e) {
                    // When redo fails, the remaining redo history is discarded and the failed
                    // operation does not return to the undo stack.
                    redoableOperationStack.clear();
                    throw new DsqlOperationException(Messages.getMessage("DsqlOperations.cannotRedo"), e);
                }
            } else {
                redoableOperationStack.clear();
            }
        }
    }

    @Override
    public void clear() {
        redoableOperationStack.clear();
        undoableOperationStack.clear();
    }

    @Override
    public void dispose() {
        redoableOperationStack.clear();
        undoableOperationStack.clear();
        super.dispose();
    }
}
