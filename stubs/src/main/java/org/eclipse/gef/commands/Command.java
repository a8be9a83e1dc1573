// Stand-in for GEF's Command (org.eclipse.gef.commands), which no registry serves: an undoable change.
package org.eclipse.gef.commands;

/**
 * Unlike GEF's Command, this stub has no chain or debug label methods.
 */
public abstract class Command {

    private String label;

    public Command() {
    }

    public Command(String label) {
        this.label = label;
    }

    public boolean canExecute() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }

    public boolean canRedo() {
        return canExecute();
    }

    public void execute() {
    }

    public void undo() {
    }

    public void redo() {
        execute();
    }

    public void dispose() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
