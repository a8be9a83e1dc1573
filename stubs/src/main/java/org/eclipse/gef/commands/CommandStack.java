// Stand-in for GEF's CommandStack (org.eclipse.gef.commands), which no registry serves: runs commands and keeps
// them for undo and redo, telling its listeners before and after each change.
package org.eclipse.gef.commands;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommandStack {

    public static final int PRE_EXECUTE = 1;

    public static final int PRE_REDO = 2;

    public static final int PRE_UNDO = 4;

    public static final int POST_EXECUTE = 8;

    public static final int POST_REDO = 16;

    public static final int POST_UNDO = 32;

    public static final int PRE_MASK = PRE_EXECUTE | PRE_REDO | PRE_UNDO;

    public static final int POST_MASK = POST_EXECUTE | POST_REDO | POST_UNDO;

    private final Deque<Command> undoable = new ArrayDeque<>();

    private final Deque<Command> redoable = new ArrayDeque<>();

    private final List<CommandStackEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Unlike GEF, which caps the undo history at its undo limit and sends POST_EXECUTE in a
     * finally block, this stub keeps every command and skips POST_EXECUTE when execute throws.
     */
    public void execute(Command command) {
        if (command == null || !command.canExecute()) {
            return;
        }
        notifyListeners(command, PRE_EXECUTE);
        command.execute();
        redoable.forEach(Command::dispose);
        redoable.clear();
        undoable.push(command);
        notifyListeners(command, POST_EXECUTE);
    }

    public boolean canUndo() {
        return !undoable.isEmpty() && undoable.peek().canUndo();
    }

    /**
     * As in execute, a throwing undo or redo gets no POST event here, unlike GEF.
     */
    public void undo() {
        Command command = undoable.pop();
        notifyListeners(command, PRE_UNDO);
        command.undo();
        redoable.push(command);
        notifyListeners(command, POST_UNDO);
    }

    public boolean canRedo() {
        return !redoable.isEmpty() && redoable.peek().canRedo();
    }

    public void redo() {
        Command command = redoable.pop();
        notifyListeners(command, PRE_REDO);
        command.redo();
        undoable.push(command);
        notifyListeners(command, POST_REDO);
    }

    /** The commands that can be undone, oldest first. */
    public Object[] getCommands() {
        Object[] commands = undoable.toArray();
        for (int i = 0, j = commands.length - 1; i < j; i++, j--) {
            Object command = commands[i];
            commands[i] = commands[j];
            commands[j] = command;
        }
        return commands;
    }

    public void flush() {
        undoable.forEach(Command::dispose);
        redoable.forEach(Command::dispose);
        undoable.clear();
        redoable.clear();
    }

    public void addCommandStackEventListener(CommandStackEventListener listener) {
        listeners.add(listener);
    }

    public void removeCommandStackEventListener(CommandStackEventListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(Command command, int detail) {
        CommandStackEvent event = new CommandStackEvent(this, command, detail);
        for (CommandStackEventListener listener : listeners) {
            listener.stackChanged(event);
        }
    }
}
