/*
 * Undoable command that marks or unmarks a node of a repeatable element model as an output,
 * keeping the previous flag from construction for undo.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

public class SetOutputCommand extends REMNodeCommand {

    private boolean oldOutput;
    private boolean newOutput;

    public SetOutputCommand(RepeatableElementModel rem, REMNode node, boolean output) {
        super(rem, node);
        newOutput = output;
        // This is read before any change and is the value undo writes back.
        oldOutput = node.isOutput();
    }

    @Override
    public void run() {
        ((REMNode) getNode()).setOutput(newOutput);
        // Revalidation follows every change, in run and undo alike, so the model's output checks
        // see the flag just written.
        getREM().validateOutputs();
    }

    @Override
    public void undo() {
        ((REMNode) getNode()).setOutput(oldOutput);
        getREM().validateOutputs();
    }

    @Override
    public String getLabel() {
        String msgKey = newOutput ? "AvroFlattener.edit.setOutputCmd.addLabel"
                : "AvroFlattener.edit.setOutputCmd.removeLabel";
        return Messages.getMessage(msgKey, getNode().getAvroLoc());
    }

    @Override
    public String toString() {
        return new StringBuilder("SetOutputCmd(").append(getNode().getAvroLoc()).append(",").append(oldOutput).append(",")
                .append(newOutput).append(")").toString();
    }

}
