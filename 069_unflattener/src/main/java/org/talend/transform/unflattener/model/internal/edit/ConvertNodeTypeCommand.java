/*
 * Changes one node's type and can be undone. The node and its current type are captured at
 * construction, so undo restores that exact type even if other edits happen in between. run and
 * undo both call setGroupByPathIfNeed, which keeps the group-by path in step with the type. A
 * GROUP_BY node gets a group-by path, and any other type has it cleared to null. The label embeds
 * the old and the new type.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class ConvertNodeTypeCommand extends UnflatCommand {

    private UnflatNodeImpl node;
    private UnflatNode.Type currentType;
    private UnflatNode.Type newType;

    public ConvertNodeTypeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String nodePath, UnflatNode.Type newType) {
        super(model, nodeFactory);
        // The node is resolved once from its path here, so later renames or moves do not change
        // which node is converted.
        node = (UnflatNodeImpl) getModel().getNodeWithPath(nodePath);
        currentType = node.getType();
        this.newType = newType;
    }

    @Override
    public void run() {
        node.setType(newType);
        setGroupByPathIfNeed(node, newType);
    }

    @Override
    public void undo() {
        node.setType(currentType);
        setGroupByPathIfNeed(node, currentType);
    }

    @Override
    public String getLabel() {
        return Messages.getMessage("Unflattener.edit.convertNodeType.label", currentType, newType);
    }

    private void setGroupByPathIfNeed(UnflatNodeImpl node, UnflatNode.Type newType) {
        if (newType == UnflatNode.Type.GROUP_BY) {
            // A field or a primitive group-by groups by its own original path; any other node
            // groups by a field found among its descendants.
            if (node.isField() || node.isPrimitiveGroupby()) {
                node.setGroupByPath(node.getOriginalPath());
            } else {
                String groupbyPath = getGroupbyPath(node);
                // When no descendant field exists, for example in a record with no children, the
                // conversion fails with an UnflattenerException that names the node.
                if (groupbyPath == null || groupbyPath.isEmpty()) {
                    throw new UnflattenerException(Messages.getMessage("Unflattener.edit.convertNodeType.error", node.getName()));
                }
                node.setGroupByPath(groupbyPath);
            }
        } else {
            // Any non-group-by type, including the type restored by undo, leaves the node with no
            // group-by path.
            node.setGroupByPath(null);
        }
    }

    // Uses the first field child; otherwise descends into the children in order.
    private String getGroupbyPath(UnflatNode node) {
        // Direct children are checked before any descent, so a node with record child S (holding
        // field x) followed by field y returns y's original path.
        for (UnflatNode child : node.getChildren()) {
            if (child.isField()) {
                return child.getOriginalPath();
            }
        }
        // Returns the first path found among the children, in order.
        for (UnflatNode child : node.getChildren()) {
            String path = getGroupbyPath(child);
            if (path != null && !path.isEmpty()) {
                return path;
            }
        }
        // Null only when no field exists anywhere below the node.
        return null;
    }

}
