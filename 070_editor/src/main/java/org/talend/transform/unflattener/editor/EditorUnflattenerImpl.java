/*
 * Adds undo and redo history to the unflattener. Each command that goes through execute is pushed
 * on an undo stack. Undo moves the newest command to a redo stack, and redo moves it back. Running
 * a new command throws away the redo history, and reset empties both stacks before the base reset
 * runs. Undo and redo call modelChanged before applying the command and notifiyListener after it,
 * so listeners see each step.
 */
package org.talend.transform.unflattener.editor;

import java.util.Stack;

import org.talend.transform.unflattener.internal.UnflattenerImpl;
import org.talend.transform.unflattener.model.internal.edit.UnflatCommand;

public class EditorUnflattenerImpl extends UnflattenerImpl {
    
    /**
     * Executed commands, newest on top; undo pops from here and redo pushes back here.
     */
    private Stack<UnflatCommand> undoableCommandStack = new Stack<>();
    
    /**
     * Commands that were undone and not yet redone; emptied whenever a new command is registered.
     */
    private Stack<UnflatCommand> redoableCommandStack = new Stack<>();
    
    public EditorUnflattenerImpl() {
        super();
    }
    
    public boolean canUndo() {
        return !undoableCommandStack.isEmpty();
    }
    
    public void undo() {
        if (!undoableCommandStack.empty()) {
            modelChanged();
            UnflatCommand command = undoableCommandStack.pop();
            command.undo();
            notifiyListener();
            redoableCommandStack.push(command);
        }
    }
    
    public String getUndoLabel() {
        if (!undoableCommandStack.empty()) {
            UnflatCommand cmd = undoableCommandStack.peek();
            return cmd.getLabel();
        }
        // An empty label when there is nothing to undo lets callers show it without a null check.
        return "";
    }
    
    public boolean canRedo() {
        return !redoableCommandStack.isEmpty();
    }
    
    public void redo() {
        if (!redoableCommandStack.empty()) {
            modelChanged();
            UnflatCommand command = redoableCommandStack.pop();
            command.redo();
            notifiyListener();
            undoableCommandStack.push(command);
        }
    }
    
    public String getRedoLabel() {
        if (!redoableCommandStack.empty()) {
            UnflatCommand cmd = redoableCommandStack.peek();
            return cmd.getLabel();
        }
        return "";
    }
    
    /**
     * A new command makes the redo history invalid: execute A and B, undo B, then execute C, and
     * the redo stack (B) is cleared while the undo stack holds A then C.
     */
    private void register(UnflatCommand command) {
        if (!redoableCommandStack.empty()) {
            redoableCommandStack.clear();
        }
        undoableCommandStack.push(command);
    }
    
    @Override
    protected void execute(UnflatCommand command) {
        // The command is recorded only after the base execute returns, so a command whose
        // execution throws never reaches the history.
        super.execute(command);
        register(command);
    }

    @Override
    public void reset() {
        redoableCommandStack.clear();
        undoableCommandStack.clear();
        super.reset();
    }
}
