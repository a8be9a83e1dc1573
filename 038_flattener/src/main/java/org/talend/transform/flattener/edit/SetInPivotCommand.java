/*
 * Undoable command that puts a node of a repeatable element model into the pivot or takes it out.
 * It keeps the node's previous flag from construction so undo can put it back, and its label picks
 * an add or remove message for the node's location.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class SetInPivotCommand extends REMNodeCommand {

    private boolean oldInPivot;
    private boolean newInPivot;

    public SetInPivotCommand(RepeatableElementModel rem, FlattenNode node, boolean inPivot) {
        super(rem, node);
        newInPivot = inPivot;
        // This is read at construction, not in run, so undo restores the state seen when the
        // command was built.
        oldInPivot = node.isInPivot();
    }

    @Override
    public void run() {
        getNode().setInPivot(newInPivot);
    }

    @Override
    public void undo() {
        getNode().setInPivot(oldInPivot);
    }

    @Override
    public String getLabel() {
        String msgKey = newInPivot ? "AvroFlattener.edit.setInPivotCmd.addLabel"
                : "AvroFlattener.edit.setInPivotCmd.removeLabel";
        return Messages.getMessage(msgKey, getNode().getAvroLoc());
    }

    @Override
    public String toString() {
        return new StringBuilder("SetInPivotCmd(").append(getNode().getAvroLoc()).append(",").append(oldInPivot).append(",")
                .append(newInPivot).append(")").toString();
    }

}
