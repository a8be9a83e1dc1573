/*
 * Gathers the selected nodes into an array node. The constructor resolves the element paths and
 * picks one of two strategies. A single field is converted in place to ARRAY type and renamed. In
 * every other case a new array node is created at the first element's position, and run moves all
 * the elements into it. The move is built in run, after super.run, so that the new array is linked
 * and its path resolves.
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

public class AddArrayCommand extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.addArray.label");

    /**
     * True when a new array node must receive the elements; it is cleared after the first run so
     * that a later run does not build a second move command.
     */
    private boolean doMove = false;
    List<UnflatNode> elements;

    private UnflatNode arrayNode;

    public AddArrayCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String name, String... elementPaths) {
        super(model, nodeFactory, LABEL);
        elements = UnflattenerUtils.getElements(model, elementPaths);
        init(name, elementPaths);
    }

    private void init(String name, String... elementPaths) {
        // Precondition: elementPaths holds at least one path, otherwise indexing the first path
        // throws.
        UnflatNode firstElement = getModel().getNodeWithPath(elementPaths[0]);
        UnflatNodeImpl parentNode = (UnflatNodeImpl) firstElement.getParent();
        // For example, one path to a field converts that field in place, while two paths, or one
        // path to a record, create a new array.
        doMove = elementPaths.length > 1 || !firstElement.isField();
        if (!doMove) {
            ConvertNodeTypeCommand cmd = new ConvertNodeTypeCommand(getModel(), getNodeFactory(), firstElement.getPath(),
                    UnflatNode.Type.ARRAY);
            addCommand(cmd);

            SetNameCommand setNameCmd = new SetNameCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) firstElement, name);
            addCommand(setNameCmd);

            arrayNode = firstElement;
            return;
        }
        // The new array is inserted at the first element's index in its parent, so it takes that
        // element's place.
        CreateArrayNodeCommand createArrayCmd =
                new CreateArrayNodeCommand(getModel(), getNodeFactory(), name, parentNode, firstElement.getIndexInParent());
        addCommand(createArrayCmd);
        arrayNode = createArrayCmd.getArray();
    }

    @Override
    public void run() {
        super.run();
        if (doMove) {
            // UPON makes the array the target itself, so the elements become its children rather
            // than its siblings.
            MoveNodesCommand moveCmd =
                    new MoveNodesCommand(getModel(), getNodeFactory(), arrayNode.getPath(), Unflattener.Position.UPON, elements);
            addCommand(moveCmd);
            moveCmd.run();
            doMove = false;
        }
    }

    /**
     * Returns the path of whichever node became the array: the converted field or the newly
     * created node.
     */
    public String getArrayPath() {
        return arrayNode.getPath();
    }

}
