/*
 * Deep-copies the selected nodes and places the copies relative to a target with one
 * MoveNodesCommand. The constructor resolves the target first, because naming depends on it. It
 * then skips any selected node that UnflattenerUtils.containsParent matches against the selected
 * paths. It copies each remaining node under a name unique in the destination parent and among the
 * copies already made. The copies are fresh nodes from the factory, so the move only relocates
 * copies.
 */
package org.talend.transform.unflattener.model.internal.edit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.Unflattener;
import org.talend.transform.unflattener.internal.UnflattenerUtils;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class CopyNodesCommand extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.copyNodes.label");
    private List<String> elementPaths;
    private Unflattener.Position position;

    private UnflatNode targetNode;
    /**
     * Filled during init; getName passes it to getUniqueName, so it must exist before the first
     * copy is named.
     */
    private List<UnflatNode> copiedNodes;

    public CopyNodesCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String targetPath, Unflattener.Position position,
            String... elementPaths) {
        super(model, nodeFactory, LABEL);
        this.elementPaths = Arrays.asList(elementPaths);
        this.position = position;
        init(targetPath);
    }

    private void init(String targetPath) {
        targetNode = getModel().getNodeWithPath(targetPath);
        copiedNodes = new ArrayList<UnflatNode>();
        for (int i = 0; i < elementPaths.size(); i++) {
            UnflatNode nodeToCopy = getModel().getNodeWithPath(elementPaths.get(i));
            // Skipped nodes still appear in the result when a selected node above them is
            // deep-copied.
            if (!UnflattenerUtils.containsParent(nodeToCopy, elementPaths)) {
                UnflatNodeImpl copiedNode = copyNode(nodeToCopy);
                copiedNodes.add(copiedNode);
            }
        }

        // Queued only after every copy exists, so that one move places all copies together at the
        // given position.
        MoveNodesCommand moveCmd = new MoveNodesCommand(getModel(), getNodeFactory(), targetPath, position, copiedNodes);
        addCommand(moveCmd);
    }

    private UnflatNodeImpl copyNode(UnflatNode nodeToCopy) {
        return copyNode(nodeToCopy, getName(nodeToCopy));
    }

    /**
     * Only the top copy receives a uniquified name; the children keep their names because they
     * live inside the new copy. Both setParent and addChild are called, so the link is set from
     * the child's side and from the parent's side.
     */
    private UnflatNodeImpl copyNode(UnflatNode nodeToCopy, String name) {
        UnflatNodeImpl node = getNodeFactory().copy(name, nodeToCopy);
        for (UnflatNode originalChild : nodeToCopy.getChildren()) {
            UnflatNodeImpl child = copyNode(originalChild, originalChild.getName());
            child.setParent(node);
            node.addChild(child);
        }
        return node;
    }

    private String getName(UnflatNode nodeToCopy) {
        // With UPON the copies become children of the target, so names are checked against the
        // target; for any other position they become siblings and are checked against the target's
        // parent. For example, with target a/b, UPON checks b's children, and other positions
        // check a's.
        UnflatNode parent = targetNode.getParent();
        if (position == Unflattener.Position.UPON) {
            parent = targetNode;
        }
        return UnflattenerUtils.getUniqueName(nodeToCopy.getName(), parent, copiedNodes);
    }

}
