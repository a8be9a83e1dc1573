/*
 * Deletes ancestor nodes that a move or delete has left without children. Subclasses call
 * registerOriginalParentsToUpdate for each node's original parent before run. run lets super.run
 * handle the queued child commands, then deletes every registered ancestor that is now empty. It
 * then climbs from the parents of those deleted nodes and removes any further non-root ancestors
 * that became empty. Each deletion is both executed at once and added to the composite, so it
 * stays with this command's other commands.
 */
package org.talend.transform.unflattener.model.internal.edit;

import java.util.HashSet;
import java.util.Set;

import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class AbstractMoveOrDeleteElementsCommand extends UnflatCompositeCommand {

    /**
     * A HashSet, so ancestors shared by several registered chains are stored once; the order in
     * which they are iterated is not defined.
     */
    private Set<UnflatNode> parentsToUpdate = new HashSet<UnflatNode>();

    protected AbstractMoveOrDeleteElementsCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String label) {
        super(model, nodeFactory, label);
    }

    @Override
    public void run() {
        super.run();
        // Must follow super.run, because a parent is only empty after the child commands have
        // moved or deleted its children.
        addDeleteParentNodesCommands();
    }

    /**
     * Adds the node and every ancestor above it, stopping at the root or at null; for example,
     * registering c in a/b/c adds c, b and a, but never the root.
     */
    protected void registerOriginalParentsToUpdate(UnflatNode originalParent) {
        if ((originalParent != null) && !originalParent.isRoot()) {
            parentsToUpdate.add(originalParent);
            registerOriginalParentsToUpdate(originalParent.getParent());
        }
    }

    private void addDeleteParentNodesCommands() {
        Set<UnflatNode> grandParents = new HashSet<UnflatNode>();
        for (UnflatNode parentNode : parentsToUpdate) {
            if (parentNode != null && !parentNode.hasChildren()) {
                DeleteNodeCommand deleteCommand = new DeleteNodeCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) parentNode);
                // The parent is read before the delete runs, so it is taken from the tree as it
                // stands before the delete.
                grandParents.add(parentNode.getParent());
                deleteCommand.run();
                addCommand(deleteCommand);
            }
        }
        // Second pass: grandparents of deleted nodes may only now be empty, and they may not have
        // been registered.
        for (UnflatNode grandParent : grandParents) {
            removeChildlessParent(grandParent);
        }
    }

    /**
     * Recursive: deletes a non-root childless node, then checks its parent, which is read before
     * the delete runs; the climb stops at the first node that still has children.
     */
    private void removeChildlessParent(UnflatNode parentNode) {
        if (parentNode != null && !parentNode.isRoot() && !parentNode.hasChildren()) {
            DeleteNodeCommand deleteCommand = new DeleteNodeCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) parentNode);
            addCommand(deleteCommand);

            UnflatNode parent = parentNode.getParent();
            deleteCommand.run();
            removeChildlessParent(parent);
        }
    }

}
