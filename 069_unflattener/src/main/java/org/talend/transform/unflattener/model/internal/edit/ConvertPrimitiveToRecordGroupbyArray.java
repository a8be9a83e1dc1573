/*
 * Wraps a node in a new container and turns the node into a plain field inside it. If the node is
 * an array, a new array is created at its position in its parent. Otherwise a new group-by node is
 * created with the node as its key. Four commands are then queued in order: create the container,
 * convert the original to FIELD, restore its original name, and move it under the container.
 * getNode returns the new container.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class ConvertPrimitiveToRecordGroupbyArray extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.convertPrimitiveArrayToRecord.label");
    /**
     * Appended to the container's name only when the node still has its original name, so the two
     * names differ.
     */
    private static final String ARRAY_SUFFIX = "_array";
    private static final String GROUPBY_SUFFIX = "_groupby";

    private UnflatNodeImpl node;

    public ConvertPrimitiveToRecordGroupbyArray(UnflatteningModel model, UnflatNodeFactory nodeFactory, String nodePath) {
        super(model, nodeFactory, LABEL);
        init(nodePath);
    }

    public UnflatNodeImpl getNode() {
        return node;
    }

    private void init(String nodePath) {
        UnflatNode originalNode = getModel().getNodeWithPath(nodePath);

        if (originalNode.isArray()) {
            // All names, parents and indexes are read here, at construction, from the tree as it
            // stands before any of these commands run.
            node = createArrayNode(originalNode);
        } else {
            node = createGroupbyNode(originalNode);
        }
        convertNodeType(originalNode);
        updateName(originalNode);

        // Queued last, so that the original, by then a field with its original name, is the node
        // placed under the new container.
        MoveNodeCommand moveCmd = new MoveNodeCommand(getModel(), getNodeFactory(), originalNode, node);
        addCommand(moveCmd);

    }

    private void convertNodeType(UnflatNode originalNode) {
        ConvertNodeTypeCommand convertCmd =
                new ConvertNodeTypeCommand(getModel(), getNodeFactory(), originalNode.getPath(), UnflatNode.Type.FIELD);
        addCommand(convertCmd);
    }

    private void updateName(UnflatNode originalNode) {
        SetNameCommand setNameCmd =
                new SetNameCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) originalNode, originalNode.getOriginalName());
        addCommand(setNameCmd);
    }

    private UnflatNodeImpl createArrayNode(UnflatNode originalNode) {
        CreateArrayNodeCommand cmd = new CreateArrayNodeCommand(getModel(), getNodeFactory(), getNewName(originalNode),
                (UnflatNodeImpl) originalNode.getParent(), originalNode.getIndexInParent());
        addCommand(cmd);
        return cmd.getArray();
    }

    private UnflatNodeImpl createGroupbyNode(UnflatNode originalNode) {
        CreateGroupByNodeCommand cmd = new CreateGroupByNodeCommand(getModel(), getNodeFactory(), getNewName(originalNode),
                ((UnflatNodeImpl) originalNode));
        addCommand(cmd);
        return cmd.getGroupBy();
    }

    /**
     * For example, an array named "tags" whose original name is "tags" yields "tags_array", while
     * a node renamed "labels" keeps "labels"; the name must not be null.
     */
    private String getNewName(UnflatNode node) {
        String name = node.getName();
        if (name.equals(node.getOriginalName())) {
            String suffix = node.isArray() ? ARRAY_SUFFIX : GROUPBY_SUFFIX;
            name = node.getName() + suffix;
        }
        return name;
    }

}
