package org.talend.transform.avro.flattener.edit;

import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * Base for commands on a single node, which is fixed at construction. Such a command can always be
 * undone, and redone by running it again.
 */
public abstract class REMNodeCommand extends REMCommand {
    private REMNode node;

    protected REMNodeCommand(RepeatableElementModel rem, REMNode node) {
        super(rem);
        this.node = node;
    }

    protected REMNode getNode() {
        return node;
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public void redo() {
        run();
    }
}
