/*
 * Detaches one node from its parent, and on undo reattaches it where it was.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class DeleteNodeCommand extends UnflatCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.deleteNode.label");

    private int originalIndex;

    private UnflatNodeImpl deletedNode;

    private UnflatNodeImpl parent;

    protected DeleteNodeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, UnflatNodeImpl deletedNode) {
        super(model, nodeFactory);
        this.deletedNode = deletedNode;
    }

    @Override
    public void run() {
        // Parent and index are read when the command runs, not when it is built, so they reflect
        // the tree as earlier commands left it. Undo puts the node back at that index under that
        // parent.
        parent = (UnflatNodeImpl) deletedNode.getParent();
        originalIndex = unlinkNode(deletedNode);
    }

    @Override
    public void undo() {
        linkNodes(parent, deletedNode, originalIndex);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

}
