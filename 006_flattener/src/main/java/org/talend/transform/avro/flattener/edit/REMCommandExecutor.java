/*
 * Runs model edit commands and keeps two stacks of history. execute runs a command and then
 * registers it. undo moves the top command from the undo stack to the redo stack, and redo moves
 * it back. Any new execution empties the redo stack. A command that cannot be undone wipes the
 * undo history, because the commands beneath it could no longer be undone in order.
 */
package org.talend.transform.avro.flattener.edit;

import java.util.Stack;

/**
 * The {@link REMCommandExecutor} is responsible of running {@link REMCommand}s, deal with undo/redo and maintain {@link REMCommand}'s stacks.
 */
public class REMCommandExecutor {
    /**
     * The top of each stack, read with lastElement, is the most recent command.
     */
    private Stack<REMCommand> undoableCommandStack = new Stack<REMCommand>();
    private Stack<REMCommand> redoableCommandStack = new Stack<REMCommand>();

    /**
     * A new command invalidates the redo branch. For example, run A, run B, undo B, run C leaves
     * the undo stack as [A, C] and the redo stack empty.
     */
    protected void register(REMCommand command) {
        if (!redoableCommandStack.empty()) {
            redoableCommandStack.clear();
        }
        if (command.canUndo()) {
            // we will only keep undoable commands
            undoableCommandStack.push(command);
        } else {
            // we clear the undoable stack in case
            // a none undoable command has been run
            undoableCommandStack.clear();
        }
    }

    /**
     * The command changes the model before it is registered, so a command that throws in run is
     * never recorded.
     */
    public void execute(REMCommand command) {
        command.run();
        register(command);
    }

    /**
     * False on an empty stack; otherwise the top command's own canUndo decides.
     */
    public boolean canUndo() {
        if (!undoableCommandStack.empty()) {
            REMCommand lastElement = undoableCommandStack.lastElement();
            if (lastElement != null) {
                return lastElement.canUndo();
            }
        }
        return false;
    }

    /**
     * The label of the top command, or null when there is nothing to undo.
     */
    public String getUndoLabel() {
        if (!undoableCommandStack.empty()) {
            REMCommand lastElement = undoableCommandStack.lastElement();
            if (lastElement != null) {
                return lastElement.getLabel();
            }
        }
        return null;
    }

    /**
     * The command is popped before the check, so a command that refuses undo is discarded together
     * with the whole history beneath it.
     */
    public void undo() {
        if (undoableCommandStack.empty()) {
            return;
        }
        REMCommand command = undoableCommandStack.pop();
        if (command.canUndo()) {
            command.undo();
            // undo successful so add to redo stack
            redoableCommandStack.push(command);
        } else {
            // should not happen but in case, avoid
            // trying to undo command that can't
            undoableCommandStack.clear();
        }

    }

    public boolean canRedo() {
        if (!redoableCommandStack.empty()) {
            REMCommand lastElement = redoableCommandStack.lastElement();
            if (lastElement != null) {
                return lastElement.canRedo();
            }
        }
        return false;
    }

    public String getRedoLabel() {
        if (!redoableCommandStack.empty()) {
            REMCommand lastElement = redoableCommandStack.lastElement();
            if (lastElement != null) {
                return lastElement.getLabel();
            }
        }
        return null;
    }

    /**
     * Mirrors undo. A redone command returns to the undo stack so it can be undone again, and a
     * refusal drops the rest of the redo stack.
     */
    public void redo() {
        if (redoableCommandStack.empty()) {
            return;
        }
        REMCommand cmd = redoableCommandStack.pop();
        if (cmd.canRedo()) {
            cmd.redo();
            undoableCommandStack.push(cmd);
        } else {
            // should not happen but in case, avoid
            // trying to redo command that can't
            redoableCommandStack.clear();
        }

    }

    public boolean isUndoableCommandStackEmpty() {
        return undoableCommandStack.isEmpty();
    }

    public boolean isRedoableCommandStackEmpty() {
        return redoableCommandStack.isEmpty();
    }

    /**
     * Forgets all history without touching the model.
     */
    public void clear() {
        redoableCommandStack.clear();
        undoableCommandStack.clear();
    }

    /**
     * Lists commands from the bottom of each stack to the top, for example UNDO[a,b] on one line
     * and REDO[] on the next.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("UNDO[");
        populateBuffer(undoableCommandStack, buf);
        buf.append("]\n");
        buf.append("REDO[");
        populateBuffer(redoableCommandStack, buf);
        buf.append("]");
        return buf.toString();
    }

    private void populateBuffer(Stack<REMCommand> cmds, StringBuilder buf) {
        int size = cmds.size();
        for (int i = 0; i < size; i++) {
            buf.append(cmds.get(i));
            if (i < size - 1) {
                buf.append(",");
            }
        }
    }

}
