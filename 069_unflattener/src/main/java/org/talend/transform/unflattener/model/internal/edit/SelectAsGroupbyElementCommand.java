/*
 * Sets the group-by path of a given node to a new value on run, and restores the former value on
 * undo.
 */
package org.talend.transform.unflattener.model.internal.edit;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;

/**
 * Extends the composite command but adds no child commands. Run and undo act on the node directly.
 */
public class SelectAsGroupbyElementCommand extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.selectAsGroupByElem.label");

    private String newGroupByPath;

    private String oldGrouByPath;

    private UnflatNode groupBy;

    public SelectAsGroupbyElementCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, UnflatNode groupBy, String newGroupByPath) {
        super(model, nodeFactory, LABEL);
        this.groupBy = groupBy;
        this.newGroupByPath = newGroupByPath;
        // Undo restores the value groupBy.getGroupByPath() returned at construction, not at run time.
        this.oldGrouByPath = groupBy.getGroupByPath();
    }

    @Override
    public void run() {
        // The path is stored as given, without checking that it names an existing node.
        groupBy.setGroupByPath(newGroupByPath);
    }

    @Override
    public void undo() {
        groupBy.setGroupByPath(oldGrouByPath);
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

}
