package org.talend.transform.avro.flattener.edit;

import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * Interface representing a low level command which acts directly on the {@link RepeatableElementModel} nodes.  
 */
public abstract class REMCommand {
    private RepeatableElementModel rem;

    /**
     * A command stays bound to one model. Composites run a child only when isRunnable is true, but
     * REMCommandExecutor.execute runs without that check. The executor calls undo and redo only
     * after canUndo or canRedo.
     */
    protected REMCommand(RepeatableElementModel rem) {
        this.rem = rem;
    }

    protected RepeatableElementModel getREM(){
        return rem;
    }
    /**
     * checks if the command can be ran.
     * 
     * @return <code>true</code> if the model can be modified by the command
     */
    public abstract boolean isRunnable();

    /**
     * run the command.
     */
    public abstract void run();

    /**
     * can this command be undo
     * 
     * @return <code>true</code> if it can be undo
     */
    public abstract boolean canUndo();

    /**
     * undo of this command if possible.
     */
    public abstract void undo();

    /**
     * can be redo
     * 
     * @return <code>true</code> if it can be redo (if different of undo)
     */
    public abstract boolean canRedo();

    /**
     * redo if different of undeo
     */
    public abstract void redo();

    /**
     * text description of the command.
     * 
     * @return the text label of the command
     */
    public abstract String getLabel();
}
