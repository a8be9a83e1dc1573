/*
 * Moves one node under a target parent, either at a chosen child index or appended at the end, and
 * puts it back under its former parent on undo.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class MoveNodeCommand extends UnflatCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.moveNode.label");

    private int originalIndex;

    /**
     * -1 means no index was given, as with the four-argument constructor, so run appends.
     */
    private int targetIndex = -1;

    private UnflatNodeImpl targetParentNode;

    private UnflatNodeImpl movedNode;

    private UnflatNodeImpl originalParent;

    public MoveNodeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, UnflatNode movedNode, UnflatNode targetParentNode) {
        super(model, nodeFactory);
        this.movedNode = (UnflatNodeImpl) movedNode;
        this.targetParentNode = (UnflatNodeImpl) targetParentNode;
    }

    public MoveNodeCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, UnflatNode movedNode, UnflatNode targetParentNode, int targetIndex) {
        super(model, nodeFactory);
        this.movedNode = (UnflatNodeImpl) movedNode;
        this.targetParentNode = (UnflatNodeImpl) targetParentNode;
        this.targetIndex = targetIndex;
    }

    @Override
    public void run() {
        originalParent = (UnflatNodeImpl) movedNode.getParent();
        // A node with no parent is only linked, never unlinked, and undo then leaves it detached.
        if (originalParent != null) {
            originalIndex = unlinkNode(movedNode);
        }

        // The size is read after the unlink, so a move within the same parent sees one child
        // fewer. With children a, b, c, moving a to index 2 finds size 2, so a is appended, giving
        // b, c, a.
        if (targetIndex > -1 && targetParentNode.getChildrenSize() > targetIndex) {
            linkNodes(targetParentNode, movedNode, targetIndex);
        } else {
            linkNodes(targetParentNode, movedNode);
        }
    }

    @Override
    public void undo() {
        // restore move
        unlinkNode(movedNode);
        if (originalParent != null) {
            linkNodes(originalParent, movedNode, originalIndex);
        }
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

}
