/*
 * Sets or clears the in-pivot flag of a single node, and restores the earlier flag on undo. The
 * earlier value is captured when the command is built, not when it runs.
 */
package org.talend.transform.avro.flattener.edit;

import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * A command that will change the in pivot status of a {@link REMNode}. 
 */
public class SetInPivotCommand extends REMNodeCommand {
    private boolean oldInPivot;
    private boolean newInPivot;

    protected SetInPivotCommand(RepeatableElementModel rem, REMNode node, boolean inPivot) {
        super(rem, node);
        this.newInPivot = inPivot;
        this.oldInPivot = node.isInPivot();
    }

    @Override
    public boolean isRunnable() {
        // Always runnable, even when the flag already has the target value, so a composite never
        // skips it.
        return true;
    }

    @Override
    public void run() {
        getNode().setInPivot(newInPivot);
    }

    @Override
    public void undo() {
        // Restores the flag captured at construction, whatever other commands have done to the
        // node since.
        getNode().setInPivot(oldInPivot);
    }

    @Override
    public String getLabel() {
        // The label key depends on the direction of the change, adding to or removing from the
        // pivot, and the node's Avro location fills the message.
        String msgKey = newInPivot ?"AvroFlattener.edit.setInPivotCmd.addLabel":"AvroFlattener.edit.setInPivotCmd.removeLabel"; 
        return Messages.getMessage(msgKey,getNode().getAvroLoc());
    }
    
    @Override
    public String toString(){
        return new StringBuilder("SetInPivotCmd(").append(getNode().getAvroLoc()).append(",")
            .append(oldInPivot).append(",").append(newInPivot).append(")").toString();
    }
}
