/*
 * Builds a batch deletion from node paths. Each path is resolved in the model and gets its own
 * DeleteNodeCommand, added in the order the paths were given.
 */
package org.talend.transform.unflattener.model.internal.edit;

import java.util.Arrays;
import java.util.List;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class DeleteNodesCommand extends AbstractMoveOrDeleteElementsCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.deleteNodes.label");

    private List<String> elementPaths;

    public DeleteNodesCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String... elemPaths) {
        super(model, nodeFactory, LABEL);
        this.elementPaths = Arrays.asList(elemPaths);
        init();
    }

    private void init() {
        for (String elemPath : elementPaths) {
            UnflatNodeImpl deletedNode = (UnflatNodeImpl) getModel().getNodeWithPath(elemPath);
            DeleteNodeCommand cmd = new DeleteNodeCommand(getModel(), getNodeFactory(), deletedNode);
            addCommand(cmd);

            // When one deleted node is the parent of another, only the outer node's parent is
            // registered. The inner node's parent is itself being deleted, so it is skipped.
            if (!elementPaths.contains(deletedNode.getParent().getPath())) {
                // We must collect the node parent only if it is not itself deleted
                registerOriginalParentsToUpdate(deletedNode.getParent());
            }
        }
    }

}
