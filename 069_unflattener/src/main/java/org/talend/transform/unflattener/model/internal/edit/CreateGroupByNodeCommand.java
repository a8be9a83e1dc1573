/*
 * Puts a new group-by node in the place of a key node and makes the key its child, with undo and
 * redo. The node is created at construction from the key's original path. run records the key's
 * parent and its index, as returned by unlinkNode, and inserts the group-by node there. undo puts
 * the key back at that index, and redo repeats the relinking with the recorded values.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class CreateGroupByNodeCommand extends UnflatCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.createGroupby.label");

    private String name;
    private int originalGroupByKeyIndex;
    private UnflatNodeImpl groupByNode;
    private UnflatNodeImpl groupByKeyNode;
    private UnflatNodeImpl originalGroupByKeyParentNode;

    public CreateGroupByNodeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String name,
            UnflatNodeImpl groupByKeyNode) {
        super(model, nodeFactory);
        this.name = name;
        this.groupByKeyNode = groupByKeyNode;
        init();
    }

    public void init() {
        groupByNode = getNodeFactory().createGroupBy(name, groupByKeyNode.getOriginalPath());
    }
    
    public UnflatNodeImpl getGroupBy() {
    	return groupByNode;
    }

    @Override
    public void run() {
        originalGroupByKeyParentNode = (UnflatNodeImpl) groupByKeyNode.getParent();
        // The key's own index is reused, so the group-by node takes exactly its place among its
        // siblings.
        originalGroupByKeyIndex = unlinkNode(groupByKeyNode);

        linkNodes(originalGroupByKeyParentNode, groupByNode, originalGroupByKeyIndex);

        // Linked after the group-by node is in the tree, so the key ends up one level lower than
        // before.
        linkNodes(groupByNode, groupByKeyNode);
    }

    @Override
    public void undo() {
        // The key is detached first and then the group-by node, so that the parent can receive the
        // key at its recorded index.
        unlinkNode(groupByKeyNode);
        unlinkNode(groupByNode);
        linkNodes(originalGroupByKeyParentNode, groupByKeyNode, originalGroupByKeyIndex);

    }

    @Override
    public void redo() {
        // Reuses the parent and index recorded by run rather than reading the key's current
        // parent, which at this point is still the original parent after undo.
        unlinkNode(groupByKeyNode);
        linkNodes(originalGroupByKeyParentNode, groupByNode, originalGroupByKeyIndex);
        linkNodes(groupByNode, groupByKeyNode);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

}
