/*
 * Groups child commands into one undoable edit with its own label. Children run and redo in the
 * order they were added and undo in reverse. A child that relies on an earlier child's change is
 * therefore reverted before that change is.
 */
package org.talend.transform.unflattener.model.internal.edit;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;

public class UnflatCompositeCommand extends UnflatCommand {

    private List<UnflatCommand> commands = new ArrayList<>();

    private String label;

    protected UnflatCompositeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String label) {
        super(model, nodeFactory);
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    protected void addCommand(UnflatCommand cmd) {
        commands.add(cmd);
    }

    protected UnflatCommand getCommand(int index) {
        return commands.get(index);
    }

    /**
     * Returns the live list, so commands added through it are also run.
     */
    protected List<UnflatCommand> getCommands() {
        return commands;
    }

    @Override
    public void run() {
        for (UnflatCommand cmd : commands) {
            cmd.run();
        }
    }

    @Override
    public void undo() {
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).undo();
        }
    }

    @Override
    public void redo() {
        // Calls each child's redo rather than run, so a child that overrides redo keeps that
        // behaviour.
        for (UnflatCommand cmd : commands) {
            cmd.redo();
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("UnflatCompoCmd(");
        // Joins the children's toString values with commas and no trailing comma. With no children
        // the result is UnflatCompoCmd().
        for (int i = 0, size = commands.size() ; i < size; i++) {
            buf.append(commands.get(i));
            if (i < size - 1) {
                buf.append(",");
            }
        }
        buf.append(")");
        return buf.toString();
    }
}
