package org.talend.transform.avro.flattener.edit;

import java.util.List;

import org.talend.transform.avro.flattener.AvroFlattenerConstants;
import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.REMNodeCollector;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;

/**
 * <p>
 * The {@link REMCommandFactory} is responsible of generating low level {@link REMCommand}s which will modify a {@link RepeatableElementModel}. The factory allows to
 * obtain single or composite commands. A composite command (which merge several command) is generated for more complex command like update the pivot or automatically
 * select the Repeatable elements childs of the pivot.
 * </p>
 * <p>
 * The {@link #createSetMaxOccursCommand(REMNode, int, boolean)} method might be used in two different ways. The <code>applyOnChild</code> argument of the method
 * provides the user with the flexibility to either :
 * <ul>
 * <li>create a command which set the maxOccurs on each child of the selected node and each child of all its children</li>
 * <li>or create a command which set the maxOccurs on the selected node only</li>
 * </ul>
 * </p>
 */
public class REMCommandFactory {

    /**
     * May be null until setModel is called; every create method calls checkModel first and throws
     * IllegalStateException without a model.
     */
    private RepeatableElementModel rem;

    public REMCommandFactory() {
        this(null);
    }

    public REMCommandFactory(RepeatableElementModel rem) {
        this.rem = rem;
    }

    /**
     * set the model of the factory.
     * 
     * @param model
     *            a model
     */
    public void setModel(RepeatableElementModel model) {
        this.rem = model;
    }

    private void checkModel() {
        if (rem == null) {
            throw new IllegalStateException(Messages.getMessage("AvroFlattener.edit.cmdFactory.missingModel"));
        }
    }

    /**
     * Returns a <code>REMCommand</code> instance allowing to set the <code>maxOccurs</code> on a given <code>node</code>. The <code>applyOnChild</code> argument
     * expects a boolean value allowing to choose the behavior of the command :
     * <ul>
     * <li>create a command which set the maxOccurs on each child of the selected node and each child of all its children</li>
     * <li>or create a command which set the maxOccurs on the selected node only</li>
     * </ul>
     * 
     * @param node
     *            a <code>REMNode</code>, should be a node containing arrays or maps
     * @param limit
     *            a <code>limit</code> value
     * @param applyOnChild
     *            <code>true</code> if we want to apply the limit to the children
     * @return a <code>REMCommand</code> instance
     */
    public REMCommand createSetMaxOccursCommand(REMNode node, int limit, boolean applyOnChild) {
        // With applyOnChild the composite can end up empty, for example when the node and all its
        // descendants are in the pivot or already at the limit. An empty composite is not
        // runnable.
        checkModel();
        if (applyOnChild) {
            REMCompositeCommand command = new REMCompositeCommand(rem, Messages.getMessage(
                    "AvroFlattener.edit.cmdFactory.SetRepeatableLimitCmdLabel", limit, node.getAvroLoc()));
            populateSetMaxOccursCommand(command, node, limit);
            return command;
        } else {
            // No filtering happens here; SetRepeatableLimitCommand.isRunnable still rejects
            // non-repeatable nodes, nodes in the pivot and unchanged limits.
            return new SetRepeatableLimitCommand(rem, node, limit);
        }
    }

    /**
     * Depth-first over the whole subtree, node before children. Recursion does not stop at pivot
     * nodes, so their descendants are still checked.
     */
    private void populateSetMaxOccursCommand(REMCompositeCommand command, REMNode node, int limit) {
        // we apply only set limit if in repeatable element, currently not flagged in pivot
        // and only if different
        // from current limit (to avoid creating not necessary commands)
        if (node.isRepeatableElement() && !(node.isInPivot()) && node.getMaxOccurs() != limit) {
            SetRepeatableLimitCommand cmd = new SetRepeatableLimitCommand(rem, node, limit);
            command.addCommand(cmd);
        }
        // recursive call for each children
        for (int i = 0; i < node.getChildrenSize(); i++)
            populateSetMaxOccursCommand(command, node.getChild(i), limit);
    }

    /**
     * Returns a <code>REMCommand</code> instance allowing to set the Repeatable limit for a <code>List</code> of nodes.
     * These nodes are expected to be nodes with an avro representation on an <code>array</code> or a <code>map</code>
     * 
     * @param nodes
     *            a <code>List</code> of <code>REMNode</code>s.
     * @param limit
     *            a <code>limit</code> value
     * @return a <code>REMCommand</code> instance
     */
    public REMCommand createSetMaxOccursCommand(List<REMNode> nodes, int limit, boolean applyOnChild) {
        // Each node gets its own command, single or composite, so undo reverts the nodes in
        // reverse list order. An empty list gives an empty, non-runnable composite.
        checkModel();
        REMCompositeCommand command = new REMCompositeCommand(rem, Messages.getMessage(
                "AvroFlattener.edit.cmdFactory.SetMultiRepeatableLimitCmdLabel", limit));
        for (REMNode node : nodes) {
            REMCommand cmd = createSetMaxOccursCommand(node, limit, applyOnChild);
            command.addCommand(cmd);
        }
        return command;
    }

    /**
     * Returns a <code>REMCommand</code> instance allowing to set all Repeatable limit to the same limit.<br/>
     * The repeatable nodes are detected by visiting the model recursively and using a {@link REMNodeCollector} with the 2 avro types : <code>array</code> and <code>map</code>
     * 
     * @param limit
     *            a <code>limit</code> value
     * @return a <code>REMCommand</code> instance
     */
    public REMCommand createSetMaxOccursCommand(int limit) {
        checkModel();
        // Collects array and map nodes whether or not they are in the pivot. Pivot nodes are
        // filtered later, when the composite checks isRunnable at run time.
        REMNodeCollector collector = new REMNodeCollector(REMNode.AvroType.ARRAY, REMNode.AvroType.MAP);
        rem.accept(collector);
        List<REMNode> nodes = collector.getCollectedNodes();
        REMCompositeCommand command = new REMCompositeCommand(rem, Messages.getMessage(
                "AvroFlattener.edit.cmdFactory.SetRepeatableLimitAllCmdLabel", limit));
        for (REMNode node : nodes) {
            // we do not create "set limit" command on current value
            if (node.getMaxOccurs() != limit) {
                // Single-node commands, since every collected node already gets its own entry.
                command.addCommand(createSetMaxOccursCommand(node, limit, false));
            }
        }
        return command;
    }

    /**
     * Returns a <code>REMCommand</code> instance allowing to reset the pivot to an "empty" selection.<br/>
     * The full pivot means that the complete path from root to the current pivot is removed.
     * 
     * @return a <code>REMCommand</code> instance
     */
    public REMCommand createClearFullPivotCommand() {
        checkModel();
        // Clears the pivot node and each ancestor up to the root. With no pivot the composite is
        // empty and not runnable.
        REMNode pivot = rem.getPivot();
        REMCompositeCommand command = new REMCompositeCommand(rem, Messages.getMessage(
                "AvroFlattener.edit.cmdFactory.clearFullPivotCmdLabel"));
        while (pivot != null) {
            command.addCommand(new SetInPivotCommand(rem, pivot, false));
            pivot = pivot.getParent();
        }
        return command;
    }

    /**
     * <p>
     * Returns a <code>REMCommand</code> instance allowing to set the pivot to the selected node.
     * </p>
     * <p>
     * The resulting command will replace any existing pivot.
     * </p>
     * <p>
     * To create this command, the factory actually creates a suite of low level commands and pack them into a composite command.
     * </p>
     * 
     * @param node
     *            a <code>REMNode</code>, must be an <code>array</code> or a <code>map</code>.
     * @return a <code>REMCommand</code> instance
     */
    public REMCommand createSetPivotCommand(REMNode node) {
        checkModel();
        // Only repeatable nodes may become the pivot.
        if (!node.isRepeatableElement()) {
            throw new IllegalArgumentException(Messages.getMessage("AvroFlattener.edit.cmdFactory.cannotCreateSetPivotCmd",
                    node.getAvroLoc()));
        }
        REMCompositeCommand command = new REMCompositeCommand(rem, Messages.getMessage(
                "AvroFlattener.edit.cmdFactory.setPivotCmdLabel", node.getAvroLoc()));

        // Clearing must come before setting, because both steps touch ancestors. In the reverse
        // order, ancestors shared by the old and new pivot would end up unflagged.
        REMCompositeCommand clearFullPivotCmd = (REMCompositeCommand) createClearFullPivotCommand();
        if (clearFullPivotCmd.isRunnable()) {
            command.addCommand(clearFullPivotCmd);
        }

        command.addCommand(createSetPivotCommandRecursively(node));
       
        return command;
    }

    protected REMCommand createSetPivotCommandRecursively(REMNode node) {
        // Unlabelled because createSetPivotCommand nests it under its own labelled composite.
        REMCompositeCommand command = new REMCompositeCommand(rem, "");
        REMNode pivot = node;
        // Flags the node and every ancestor up to the root, including those already in the pivot.
        while (pivot != null) {
            command.addCommand(new SetInPivotCommand(rem, pivot, true));
            pivot = pivot.getParent();
        }
        return command;
    }

    /**
     * Returns a <code>REMCommand</code> instance allowing to clear the pivot down to the selected node. First a command is created to remove the selected node
     * (setInPivot to false), then same commands are ran for all descendants.
     * 
     * @param node
     *            a <code>REMNode</code>, must be an <code>array</code> or a <code>map</code>.
     * @return a <code>REMCommand</code> instance
     */
    public REMCommand createClearPivotCommand(REMNode node) {
        checkModel();
        // Clearing must start from a node that is in the pivot.
        if (!node.isInPivot()) {
            throw new IllegalArgumentException(Messages.getMessage("AvroFlattener.edit.cmdFactory.cannotCreateClearPivotCmd",
                    node.getAvroLoc()));
        }
        REMCompositeCommand command = new REMCompositeCommand(rem, Messages.getMessage(
                "AvroFlattener.edit.cmdFactory.clearPivotCmdLabel", node.getAvroLoc()));
        REMNode pivot = node;
        while (pivot != null) {
            command.addCommand(new SetInPivotCommand(rem, pivot, false));
            // Follows getChildInPivot downward, so the ancestors of node stay in the pivot and the
            // pivot is cut back to node's parent.
            pivot = pivot.getChildInPivot();
        }

        return command;
    }

    /**
     * Returns a <code>REMCommand</code> instance allowing to reset the pivot <code>and</code> the repeatable elements limits.<br/>
     * First a command allowing to reset the pivot is created. Then a command allowing to set the repetable limit to the {@link AvroFlattenerConstants#DEFAULT_MAX_OCCURS_VALUE default value} is created.
     * 
     * @return a composite command containing the two sub "clear" commands.
     */
    public REMCommand createClearAllCommand() {
        checkModel();
        // Fixed label, not taken from the message bundle. Sub-commands are added only when
        // runnable, so a model that is already clear yields an empty composite.
        REMCompositeCommand command = new REMCompositeCommand(rem, "Clear All");
        REMCompositeCommand clearFullPivotCmd = (REMCompositeCommand) createClearFullPivotCommand();
        // Pivot clearing runs first. When the limit commands later check isRunnable, former pivot
        // nodes are no longer in the pivot and can be reset too.
        if (clearFullPivotCmd.isRunnable()) {
            command.addCommand(clearFullPivotCmd);
        }

        REMCompositeCommand setAllLimitCmd = (REMCompositeCommand) createSetMaxOccursCommand(AvroFlattenerConstants.DEFAULT_MAX_OCCURS_VALUE);
        if (setAllLimitCmd.isRunnable()) {
            command.addCommand(setAllLimitCmd);
        }
        return command;
    }

}
