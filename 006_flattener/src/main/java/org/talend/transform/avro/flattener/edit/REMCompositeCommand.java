package org.talend.transform.avro.flattener.edit;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * <p>A composite command which contains several sub-commands which are run one by one in the list order.
 * The <code>undo</code> method runs them in reverse order.
 * </p>
 * <p>If the composite command contains more than one sub command, it will be undoable only if all the sub commands are undoable.</p>
 */
public class REMCompositeCommand extends REMCommand {
    /**
     * List order is run order. Undo walks it backwards so that later steps, which may depend on
     * earlier ones, are reverted first.
     */
    private List<REMCommand> commands = new ArrayList<REMCommand>();
    private String label;

    protected REMCompositeCommand(RepeatableElementModel rem,String label) {
        super(rem);
        this.label = label;
    }
    
    @Override
    public String getLabel(){
        return label;
    }

    protected void addCommand(REMCommand cmd) {
        commands.add(cmd);
    }

    @Override
    public boolean isRunnable() {
        // Runnable if any child is; an empty composite is never runnable.
        for (REMCommand cmd : commands) {
            if (cmd.isRunnable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        for (REMCommand cmd : commands) {
            // Each child is checked just before it runs, so earlier steps can change whether a
            // later one runs.
            if (cmd.isRunnable()) {
                cmd.run();
            }
        }
    }

    @Override
    public boolean canUndo() {
        // An empty composite reports true.
        for (REMCommand cmd : commands) {
            if (!cmd.canUndo()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void undo() {
        // Reaches every child, including those that run skipped as not runnable. The children
        // shown restore values captured when they were built.
        for (int i = commands.size() - 1; i >= 0; i--) {
            commands.get(i).undo();
        }
    }
    
    @Override
    public boolean canRedo() {
        for (REMCommand cmd : commands) {
            if (!cmd.canRedo()) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void redo() {
        // Unlike run, redo applies no isRunnable check to the children.
        for (REMCommand cmd : commands) {
            // should be already checked by
            // the command executor so no
            // rerun
            cmd.redo();
        }
    }

    @Override
    public String toString(){
        StringBuilder buf = new StringBuilder();
        buf.append("CompoCmd(");
        int size = commands.size();
        for (int i = 0; i < size; i++) {
            buf.append(commands.get(i));
            if (i < size - 1) {
                buf.append(",");
            }
        }
        buf.append(")");
        return buf.toString();
    }
}
