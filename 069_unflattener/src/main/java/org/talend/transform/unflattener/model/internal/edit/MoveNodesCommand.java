package org.talend.transform.unflattener.model.internal.edit;

import java.util.List;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.Unflattener;
import org.talend.transform.unflattener.internal.UnflattenerUtils;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;

/**
 * Moves several nodes UPON a target node, or BEFORE/AFTER it into the target's parent.
 */
public class MoveNodesCommand extends AbstractMoveOrDeleteElementsCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.moveNodes.label");

    private Unflattener.Position position;

    private UnflatNode targetNode;

    private List<UnflatNode> elements;

    public MoveNodesCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String targetPath, Unflattener.Position position, List<UnflatNode> elements) {
        super(model, nodeFactory, LABEL);
        this.position = position;
        this.elements = elements;
        this.targetNode = getModel().getNodeWithPath(targetPath);
        init();
    }

    /**
     * Only child commands are built here; no node moves until run, so every parent and index read
     * below is still the original tree state.
     */
    private void init() {
        UnflatNode moveTargetNode = targetNode;
        // The conversion command is added first so it runs before the moves that use the node it
        // returns.
        if (position == Unflattener.Position.UPON && (targetNode.isPrimitiveArray() || targetNode.isPrimitiveGroupby())) {
            // If we want to drop a PRIMITVE in a primitive array (or groupby elem), we must create an intermediate record
            moveTargetNode = convertPrimitiveToRecord();
        }

        int targetIndex = 0;
        int previousTargetIndex = 0;
        for (int i = 0; i< elements.size(); i++) {
            UnflatNode movedNode = elements.get(i);
            // A node whose ancestor is also in the list is skipped, since it moves with that
            // ancestor.
            if (UnflattenerUtils.containsParentNode(movedNode, elements)) {
                continue;
            }
            if (position == Unflattener.Position.UPON) {
                actionUpon(moveTargetNode, movedNode);
            } else {
                // Worked case: nodes from another parent with a first index of 3 get 3, 4, 5.
                if (i == 0) {
                    targetIndex = UnflattenerUtils.getMoveNodeTargetIndex(targetNode, elements.get(0), position);
                    previousTargetIndex = targetIndex;
                } else {
                    // We must deal with the fact that the previous moved nodes will be deleted
                    if (targetNode.getParent() != movedNode.getParent() || movedNode.getIndexInParent() > targetNode.getIndexInParent()) {
                        // The moved node is in another part of the tree OR at least behind in index in the same part => index no longer changes
                        targetIndex = previousTargetIndex + 1;
                    }
                    // Otherwise the moved node is located upper in index in the same part => the target index stays the same due to the disappearing preceding drag'n'dropped elem
                }

                actionBeforeAfter(moveTargetNode, movedNode, targetIndex);
                previousTargetIndex = targetIndex;
            }

            // Only parents other than the target's parent are registered for update.
            if (targetNode.getParent() != movedNode.getParent()) {
                registerOriginalParentsToUpdate(movedNode.getParent());
            }
        }
    }

    private UnflatNode convertPrimitiveToRecord() {
        ConvertPrimitiveToRecordGroupbyArray convertCmd = new ConvertPrimitiveToRecordGroupbyArray(getModel(), getNodeFactory(), this.targetNode.getPath());
        addCommand(convertCmd);
        return convertCmd.getNode();
    }

    private void actionUpon(UnflatNode targetNode, UnflatNode movedNode) {
        // A node already directly under the target is left where it is.
        if (movedNode.getParent() == targetNode) {
            return; // Nothing to do
        }
        MoveNodeCommand moveCmd = new MoveNodeCommand(getModel(), getNodeFactory(), movedNode, targetNode);
        addCommand(moveCmd);
    }

    private  void actionBeforeAfter(UnflatNode targetNode, UnflatNode movedNode, int targetIndex) {
        // BEFORE and AFTER both insert into the target's parent at the computed index.
        MoveNodeCommand moveCmd = new MoveNodeCommand(getModel(), getNodeFactory(), movedNode, targetNode.getParent(), targetIndex);
        addCommand(moveCmd);
    }

}
