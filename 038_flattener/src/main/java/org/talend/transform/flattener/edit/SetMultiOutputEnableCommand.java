/*
 * Undoable command that switches a flattening model between multi-output and single-output mode,
 * reading the prior mode at construction and writing the new or old mode in run, redo and undo.
 */
package org.talend.transform.flattener.edit;

import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;

public class SetMultiOutputEnableCommand extends REMCommand {

    private boolean _newState;
    private boolean _oldState;

    protected SetMultiOutputEnableCommand(FlatteningModel model, boolean enable) {
        super(model);
        _newState = enable;
        // The cast requires the passed model to be a MultiOutputModel; any other model fails here
        // with a ClassCastException.
        _oldState = ((MultiOutputModel) model).isMultiOutputEnable();
    }

    public void run() {
        ((MultiOutputModel) getModel()).setMultiOutputEnable(_newState);
    }

    public void undo() {
        ((MultiOutputModel) getModel()).setMultiOutputEnable(_oldState);
    }

    public void redo() {
        ((MultiOutputModel) getModel()).setMultiOutputEnable(_newState);
    }

    public String getLabel() {
        if (_newState)
            return Messages.getMessage("AvroFlattener.edit.setMultiOutputEnableCmd.multioutput.label");
        else
            return Messages.getMessage("AvroFlattener.edit.setMultiOutputEnableCmd.singleoutput.label");
    }

}
