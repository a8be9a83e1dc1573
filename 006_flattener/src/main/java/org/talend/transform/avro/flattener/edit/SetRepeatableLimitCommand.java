package org.talend.transform.avro.flattener.edit;

import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * A command that will change the max occurs value of a {@link REMNode}. It cannot be run if old and new values are the same. 
 * 
 * @see REMNode#setMaxOccurs(int)
 */
public class SetRepeatableLimitCommand extends REMNodeCommand {
    private int oldLimit;
    private int newLimit;

    /**
     * oldLimit is read at construction. isRunnable compares the captured values, not the node's
     * current limit, and undo restores the captured value.
     */
    protected SetRepeatableLimitCommand(RepeatableElementModel rem, REMNode node, int limit) {
        super(rem, node);
        this.newLimit = limit;
        this.oldLimit = node.getMaxOccurs();
    }

    @Override
    public boolean isRunnable() {
        // the node is runnable only if the node represent a repeatable element
        // and that node is not in pivot
        // and that this new limit is different from current oine
        if (getNode().isRepeatableElement() && !(getNode().isInPivot()) && oldLimit != newLimit) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // Applied as given; this command does no range check against the min and max constants.
        getNode().setMaxOccurs(newLimit);
    }

    @Override
    public void undo() {
        getNode().setMaxOccurs(oldLimit);
    }

    @Override
    public String getLabel() {
        return Messages.getMessage("AvroFlattener.edit.setRepeatLimitCmd.label", newLimit, getNode().getAvroLoc());
    }

    @Override
    public String toString() {
        return new StringBuilder("SetRepeatLimitCmd(").append(getNode().getAvroLoc()).append(",").append(oldLimit)
                .append(",").append(newLimit).append(")").toString();
    }
}
