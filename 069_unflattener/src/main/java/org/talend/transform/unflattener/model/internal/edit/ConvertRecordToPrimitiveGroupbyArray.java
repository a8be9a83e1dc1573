/*
 * Collapses a container node into its first child. The child is given the container's type and
 * name, moved into the container's parent at the container's index, and the container is deleted.
 * All four commands are queued in the constructor, with every value read then, before any of them
 * runs.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class ConvertRecordToPrimitiveGroupbyArray extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.convertRecordToPrimitiveArray.label");

    public ConvertRecordToPrimitiveGroupbyArray(UnflatteningModel model, UnflatNodeFactory nodeFactory, String nodePath) {
        super(model, nodeFactory, LABEL);
        init(nodePath);
    }

    private void init(String nodePath) {
        UnflatNode node = getModel().getNodeWithPath(nodePath);
        // Precondition: the node has at least one child; only the first child is promoted.
        UnflatNode child = node.getChild(0);

        convertNodeType(child, node.getType());
        unpdateName(child, node.getName());
        // The move is queued before the removal, so the child has left the container by the time
        // the container is deleted.
        moveNode(child, node.getParent(), node.getIndexInParent());
        removeNode(node);
    }

    private void removeNode(UnflatNode node) {
        DeleteNodeCommand removeCmd = new DeleteNodeCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) node);
        addCommand(removeCmd);
    }

    private void moveNode(UnflatNode movedNode, UnflatNode targetParentNode, int targetIndex) {
        MoveNodeCommand moveCmd = new MoveNodeCommand(getModel(), getNodeFactory(), movedNode, targetParentNode, targetIndex);
        addCommand(moveCmd);
    }

    private void convertNodeType(UnflatNode node, UnflatNode.Type type) {
        // Passing the container's type means the child takes the container's type, for example an
        // array of records becomes an array of primitives.
        ConvertNodeTypeCommand convertCmd = new ConvertNodeTypeCommand(getModel(), getNodeFactory(), node.getPath(), type);
        addCommand(convertCmd);
    }

    private void unpdateName(UnflatNode node, String name) {
        SetNameCommand setNameCmd = new SetNameCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) node, name);
        addCommand(setNameCmd);

    }
}
