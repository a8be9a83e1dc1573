/*
 * Always wraps the selected nodes in a newly created record node; unlike the array and group-by
 * commands, there is no in-place conversion. The constructor queues creation of the record at the
 * first element's position in its parent. run lets super.run link the record, then builds a move
 * of all elements UPON it, so they become its children. The move is built once: moveNodesCmd stays
 * null only until the first run.
 */
package org.talend.transform.unflattener.model.internal.edit;

import java.util.List;

import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.Unflattener;
import org.talend.transform.unflattener.internal.UnflattenerUtils;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class AddRecordCommand extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.addRecord.label");

    private List<UnflatNode> elements;

    private UnflatNodeImpl recordNode;

    /**
     * Null until the first run; afterwards it is part of the composite, so later runs do not build
     * another move.
     */
    private MoveNodesCommand moveNodesCmd;

    public AddRecordCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String name, String... elementPaths) {
        super(model, nodeFactory, LABEL);
        elements = UnflattenerUtils.getElements(model, elementPaths);
        init(name, elementPaths);
    }

    private void init(String name, String... elementPaths) {
        // Precondition: at least one element path; the first element fixes the parent and the
        // index of the new record.
        UnflatNode firstElem = getModel().getNodeWithPath(elementPaths[0]);
        UnflatNodeImpl parentNode = (UnflatNodeImpl) firstElem.getParent();
        CreateRecordNodeCommand createRecordCmd =
                new CreateRecordNodeCommand(getModel(), getNodeFactory(), name, parentNode, firstElem.getIndexInParent());
        addCommand(createRecordCmd);
        recordNode = createRecordCmd.getRecord();
    }

    @Override
    public void run() {
        super.run();
        if (moveNodesCmd == null) {
            // Built after super.run because the record's path only leads to it once the create
            // command has linked it.
            moveNodesCmd =
                    new MoveNodesCommand(getModel(), getNodeFactory(), recordNode.getPath(), Unflattener.Position.UPON, elements);
            moveNodesCmd.run();
            addCommand(moveNodesCmd);
        }
    }

    public String getRecordPath() {
        return recordNode.getPath();
    }

}
