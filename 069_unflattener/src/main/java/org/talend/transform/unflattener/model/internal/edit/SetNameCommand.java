/*
 * Renames one node and restores its old name on undo. The old name is read in the constructor, so
 * it is the name the node had when the command was built.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;
import org.talend.transform.unflattener.model.internal.UnflatteningModelImpl;

public class SetNameCommand extends UnflatCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.setName.label");

    private String oldName;

    private String newName;

    private UnflatNodeImpl node;

    public SetNameCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, UnflatNodeImpl node, String name) {
        super(model, nodeFactory);
        this.node = node;
        this.oldName = node.getName();
        this.newName = name;
    }

    @Override
    public void run() {
        // Run and undo both ask the model to reset the node's path right after setName, so the
        // reset sees the current name. The cast requires the model to be an UnflatteningModelImpl.
        node.setName(newName);
        ((UnflatteningModelImpl)getModel()).resetPath(node);
    }

    @Override
    public void undo() {
        node.setName(oldName);
        ((UnflatteningModelImpl)getModel()).resetPath(node);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

}
