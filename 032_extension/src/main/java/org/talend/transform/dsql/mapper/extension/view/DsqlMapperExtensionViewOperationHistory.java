/*
 * Keeps a linear undo/redo history of Eclipse undoable operations for the DSQL mapper extension
 * view, backed by two stacks. setup must run before execute, since execute checks each operation's
 * contexts against the stored undo context. A successful execute pushes onto the undo stack and
 * empties the redo stack; undo moves the top operation to the redo stack and redo moves it back.
 * Each successful execute, undo or redo then notifies the registered listeners with the matching
 * operation type.
 */
package org.talend.transform.dsql.mapper.extension.view;

import java.util.Stack;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.talend.transform.dsql.mapper.extension.DsqlMapperExtensionOperationHistory;

public class DsqlMapperExtensionViewOperationHistory implements DsqlMapperExtensionOperationHistory {

  /**
   * Context that an operation must match to be accepted by execute; it is null until setup and
   * again after dispose.
   */
  private IUndoContext undoContext;

  /**
   * Maximum undo depth. The default of -1, like any negative value, keeps every operation, and 0
   * keeps none.
   */
  private int undoLimit = -1;

  private ListenerList<DsqlMapperOperationListener> operationListeners;

  private Stack<IUndoableOperation> undoableOperationStack = new Stack<IUndoableOperation>();
  private Stack<IUndoableOperation> redoableOperationStack = new Stack<IUndoableOperation>();

  @Override
  public void setup(IUndoContext undoContext, int limit) {
    this.undoContext = undoContext;
    this.undoLimit = limit;
  }

  /**
   * Drops every redo entry, because they no longer follow from the current state. An operation
   * that cannot be undone wipes the undo history. With a limit of 3 and three entries, pushing a
   * fourth gives size 4, so the loop removes index 0 once and the oldest entry is lost.
   */
  protected void register(IUndoableOperation operation) {
    if (!redoableOperationStack.empty()) {
      redoableOperationStack.clear();
    }
    if (operation.canUndo()) {
      undoableOperationStack.push(operation);
      while (undoLimit >= 0 && undoableOperationStack.size() > undoLimit) {
        undoableOperationStack.remove(0);
      }
    } else {
      undoableOperationStack.clear();
    }
  }

  @Override
  public void execute(IUndoableOperation operation) {
    if (!hasCurrentUndoContext(operation)) {
      throw new DsqlMapperExtensionViewOperationException("Invalid context");
    }
    try {
      // No progress monitor or info is passed. An ERROR or CANCEL status leaves both stacks and
      // the listeners untouched, as if the operation never ran.
      IStatus status = operation.execute(null, null);
      if (status != null && status.matches(IStatus.ERROR | IStatus.CANCEL)) {
        return;
      }
      register(operation);
      notifyDsqlOperationListeners(operation, DsqlMapperOperationType.EXECUTE);
    } catch (ExecutionException e) {
      throw new DsqlMapperExtensionViewOperationException("Cannot execute");
    }
  }

  @Override
  public boolean canUndo() {
    if (!undoableOperationStack.empty()) {
      IUndoableOperation lastOperation = undoableOperationStack.lastElement();
      if (lastOperation != null) {
        return lastOperation.canUndo();
      }
    }
    return false;
  }

  @Override
  public void undo() {
    if (!undoableOperationStack.empty()) {
      // The operation is popped before the check. One that can no longer be undone is therefore
      // discarded along with the rest of the undo stack. On failure the remaining history is
      // dropped before the exception propagates.
      IUndoableOperation operation = undoableOperationStack.pop();
      if (operation.canUndo()) {
        try {
          operation.undo(null, null);
          redoableOperationStack.push(operation);
          notifyDsqlOperationListeners(operation, DsqlMapperOperationType.UNDO);
        } catch (ExecutionException e) {
          undoableOperationStack.clear();
          throw new DsqlMapperExtensionViewOperationException("Cannot undo");
        }
      } else {
        undoableOperationStack.clear();
      }
    }
  }

  @Override
  public boolean canRedo() {
    if (!redoableOperationStack.empty()) {
      IUndoableOperation lastOperation = redoableOperationStack.lastElement();
      if (lastOperation != null) {
        return lastOperation.canRedo();
      }
    }
    return false;
  }

  @Override
  public void redo() {
    if (!redoableOperationStack.empty()) {
      // Mirrors undo: a redone operation returns to the undo stack, while one that cannot be
      // redone, or fails, empties the redo stack.
      IUndoableOperation operation = redoableOperationStack.pop();
      if (operation.canRedo()) {
        try {
          operation.redo(null, null);
          undoableOperationStack.push(operation);
          notifyDsqlOperationListeners(operation, DsqlMapperOperationType.REDO);
        } catch (ExecutionException e) {
          redoableOperationStack.clear();
          throw new DsqlMapperExtensionViewOperationException("Cannot redo");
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

  /**
   * Accepts the operation when any of its contexts matches the stored one, so an operation with no
   * contexts is rejected.
   */
  protected boolean hasCurrentUndoContext(IUndoableOperation operation) {
    boolean currentUndoContext = false;
    for (IUndoContext context : operation.getContexts()) {
      if (undoContext.matches(context)) {
        currentUndoContext = true;
        break;
      }
    }
    return currentUndoContext;
  }

  @Override
  public void addOperationListener(DsqlMapperOperationListener listener) {
    if (operationListeners == null) {
      operationListeners = new ListenerList<>();
    }
    // ListenerList ignores a listener already present, so adding one twice still gives a single
    // call per event.
    operationListeners.add(listener);
  }

  protected void notifyDsqlOperationListeners(IUndoableOperation operation, DsqlMapperOperationType type) {
    // the listener list is created lazily on the first registration
    if (operationListeners == null) {
      return;
    }
    for (Object listener : operationListeners.getListeners()) {
      ((DsqlMapperOperationListener) listener).onOperationExecuted(operation, type);
    }
  }

  @Override
  public void removeOperationListener(DsqlMapperOperationListener listener) {
    if (operationListeners != null) {
      operationListeners.remove(listener);
    }
  }

  @Override
  public void dispose() {
    if (operationListeners != null) {
      operationListeners.clear();
    }
    redoableOperationStack.clear();
    undoableOperationStack.clear();
    undoContext = null;
  }

}
