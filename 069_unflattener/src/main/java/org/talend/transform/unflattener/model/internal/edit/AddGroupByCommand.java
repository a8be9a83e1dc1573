/*
 * Builds a group-by around a key node. With no element paths, the key node is converted in place
 * to GROUP_BY type and renamed; ConvertNodeTypeCommand gives it its group-by path. Otherwise a new
 * group-by node is created from the key's original path. That node takes the key's place and holds
 * the key as its child. run then moves the listed elements into the new node. The move is created
 * after super.run, so the group-by node's path is read only once it is linked.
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

public class AddGroupByCommand extends UnflatCompositeCommand {

    private static final String LABEL = Messages.getMessage("Unflattener.edit.addGroupby.label");

    private boolean doMove = false;
    private List<UnflatNode> elements;

    /**
     * Either the converted key node or the new group-by node; getGroupPath reads its path.
     */
    private UnflatNode groupbyNode;

    public AddGroupByCommand(UnflatteningModel model, UnflatNodeFactory nodeFactory, String name, String groupByKeyPath, String... elementPaths) {
        super(model, nodeFactory, LABEL);
        elements = UnflattenerUtils.getElements(model, elementPaths);
        init(name, groupByKeyPath, elementPaths);
    }

    private void init(String name, String groupByKeyPath, String... elementPaths) {
        UnflatNode groupByKeyNode = getModel().getNodeWithPath(groupByKeyPath);
        // A null or empty elementPaths means in-place conversion; for example, a name plus key
        // path "a/b" alone turns node a/b itself into the group-by.
        doMove = elementPaths != null && elementPaths.length > 0;
        if (!doMove) {
            ConvertNodeTypeCommand cmd = new ConvertNodeTypeCommand(getModel(), getNodeFactory(), groupByKeyNode.getPath(),
                    UnflatNode.Type.GROUP_BY);
            addCommand(cmd);

            SetNameCommand setNameCmd = new SetNameCommand(getModel(), getNodeFactory(), (UnflatNodeImpl) groupByKeyNode, name);
            addCommand(setNameCmd);

            groupbyNode = groupByKeyNode;
            return;
        }
        CreateGroupByNodeCommand createGroupbyCmd = new CreateGroupByNodeCommand(getModel(), getNodeFactory(), name,
                (UnflatNodeImpl) groupByKeyNode);
        addCommand(createGroupbyCmd);
        groupbyNode = createGroupbyCmd.getGroupBy();
    }

    @Override
    public void run() {
        super.run();
        if (doMove) {
            MoveNodesCommand addElemsCmd =
                    new MoveNodesCommand(getModel(), getNodeFactory(), groupbyNode.getPath(), Unflattener.Position.UPON, elements);
            addCommand(addElemsCmd);
            addElemsCmd.run();
            // Cleared so that running again does not add a second move command.
            doMove = false;
        }
    }

    public String getGroupPath() {
        return groupbyNode.getPath();
    }

}
