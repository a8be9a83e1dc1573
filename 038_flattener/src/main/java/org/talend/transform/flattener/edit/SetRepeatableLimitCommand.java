/*
 * Undoable command that changes the max occurrence limit of a repeatable node, keeping the old
 * limit from construction for undo.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class SetRepeatableLimitCommand extends REMNodeCommand {

    private int oldLimit;
    private int newLimit;

    public SetRepeatableLimitCommand(RepeatableElementModel rem, FlattenNode node, int limit) {

        super(rem, node);
        newLimit = limit;
        oldLimit = node.getMaxOccurs();
    }

    /**
     * Only a repeatable element outside the pivot whose limit actually changes is runnable; for
     * example, an old limit of 3 and a new limit of 3 gives false, as does any node already in the
     * pivot.
     */
    public boolean isRunnable() {
        if (getNode().isRepeatableElement() && !getNode().isInPivot() && oldLimit != newLimit) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        ((REMNode) getNode()).setMaxOccurs(newLimit);
    }

    @Override
    public void undo() {
        ((REMNode) getNode()).setMaxOccurs(oldLimit);
    }

    @Override
    public String getLabel() {
        // The new limit and the node location are passed as message arguments in that order.
        return Messages.getMessage("AvroFlattener.edit.setRepeatLimitCmd.label", newLimit, getNode().getAvroLoc());
    }

    @Override
    public String toString() {
        return new StringBuilder("SetRepeatLimitCmd(").append(getNode().getAvroLoc()).append(",").append(oldLimit).append(",")
                .append(newLimit).append(")").toString();
    }

}
