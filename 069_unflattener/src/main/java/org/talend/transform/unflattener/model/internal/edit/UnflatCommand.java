/*
 * Base for undoable edits on the unflattening model: subclasses implement run and undo, and redo
 * replays run by default. The shared helpers attach and detach nodes, updating the parent's child
 * list, the child's parent link and the model's path reset together.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;
import org.talend.transform.unflattener.model.internal.UnflatteningModelImpl;

public abstract class UnflatCommand {

    private UnflatNodeFactory nodeFactory;

    private UnflatteningModel model;

    protected UnflatCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory) {
        this.model = model;
        this.nodeFactory = nodeFactory;
    }

    public UnflatteningModel getModel() {
        return this.model;
    }

    protected UnflatNodeFactory getNodeFactory() {
        return this.nodeFactory;
    }

    public abstract void run();

    public abstract void undo();

    public void redo() {
        run();
    }

    public abstract String getLabel();

    /**
     * Both link helpers reset the child's path last, once its parent is set. The cast fails unless
     * the model is an UnflatteningModelImpl.
     */
    protected void linkNodes(UnflatNodeImpl parent, UnflatNodeImpl child) {
        parent.addChild(child);
        child.setParent(parent);
        ((UnflatteningModelImpl)model).resetPath(child);
    }

    protected void linkNodes(UnflatNodeImpl parent, UnflatNodeImpl child, int index) {
        parent.addChild(child, index);
        child.setParent(parent);
        ((UnflatteningModelImpl)model).resetPath(child);
    }

    /**
     * The node must have a parent, since removeChild is called on it. The index removeChild
     * returns is passed back so callers can store it for undo.
     */
    protected int unlinkNode(UnflatNodeImpl node) {
        UnflatNodeImpl parent = (UnflatNodeImpl)node.getParent();
        int index = parent.removeChild(node);
        node.setParent(null);
        ((UnflatteningModelImpl)model).resetPath(node);
        return index;
    }
}
