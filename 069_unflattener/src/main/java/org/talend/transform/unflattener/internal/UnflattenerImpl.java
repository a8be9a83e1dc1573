/*
 * Implements the unflattening editor. setInputSchema turns an Avro schema into two node trees: an
 * input model that nothing here edits after it is built, and an output model that the editing
 * methods change. Most public edits first check their arguments against the output model
 * (non-empty paths, legal names, no sibling name clash). Edits that are not rejected or found to
 * be no-ops go through execute, which clears the cached output schema, runs an UnflatCommand and
 * notifies registered listeners. getOutputSchema rebuilds the Avro schema from the output model
 * only when that cache has been cleared, and edits need setInputSchema to have been called with a
 * non-null schema first.
 */
package org.talend.transform.unflattener.internal;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.Unflattener;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;
import org.talend.transform.unflattener.model.internal.UnflatNodeBuilder;
import org.talend.transform.unflattener.model.internal.UnflatNodeFactory;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;
import org.talend.transform.unflattener.model.internal.UnflatteningModelImpl;
import org.talend.transform.unflattener.model.internal.edit.AddArrayCommand;
import org.talend.transform.unflattener.model.internal.edit.AddGroupByCommand;
import org.talend.transform.unflattener.model.internal.edit.AddRecordCommand;
import org.talend.transform.unflattener.model.internal.edit.ConvertNodeTypeCommand;
import org.talend.transform.unflattener.model.internal.edit.ConvertPrimitiveToRecordGroupbyArray;
import org.talend.transform.unflattener.model.internal.edit.ConvertRecordToPrimitiveGroupbyArray;
import org.talend.transform.unflattener.model.internal.edit.CopyNodesCommand;
import org.talend.transform.unflattener.model.internal.edit.DeleteNodesCommand;
import org.talend.transform.unflattener.model.internal.edit.MoveNodesCommand;
import org.talend.transform.unflattener.model.internal.edit.SelectAsGroupbyElementCommand;
import org.talend.transform.unflattener.model.internal.edit.SetNameCommand;
import org.talend.transform.unflattener.model.internal.edit.UnflatCommand;
import org.talend.transform.unflattener.model.internal.edit.UnflatteningModelListener;
import org.talend.transform.unflattener.schema.UnflatSchemaBuilder;

public class UnflattenerImpl implements Unflattener {

    /**
     * Allowed first characters of a name: ASCII letters, ':' and '_'. Digits, '.' and '-' are
     * accepted only after the first character (see checkNameChars).
     */
    public static final String VALID_NAME_START = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ:_"; //$NON-NLS-1$

    /**
     * Array form of VALID_NAME_START, scanned linearly by checkNameChars.
     */
    public static final char[] VALID_NAME_START_CHARS = VALID_NAME_START.toCharArray();

    private Schema inputSchema;

    private UnflatteningModelImpl inputModel;

    /**
     * Cached schema of outputModel; null means stale, and getOutputSchema rebuilds it on its next
     * call.
     */
    private Schema outputSchema;

    /**
     * Tree that all editing commands operate on; null until setInputSchema gets a non-null schema,
     * and null again after reset.
     */
    private UnflatteningModelImpl outputModel;

    /**
     * Shared by both node builders and by every command created here.
     */
    private UnflatNodeFactory nodeFactory = new UnflatNodeFactory();

    /**
     * Also holds the custom properties set through updateCustomProp; reset keeps this builder, so
     * those properties outlive a reset.
     */
    private UnflatSchemaBuilder schemaBuilder = new UnflatSchemaBuilder();

    /**
     * Notified in insertion order after each command that completes; reset does not clear it.
     */
    private ArrayList<UnflatteningModelListener> listeners = new ArrayList<>();

    @Override
    public void setInputSchema(Schema schema) {
        // Stored before the null test, so a null schema clears this field while inputModel,
        // outputModel and outputSchema keep their earlier values.
        this.inputSchema = schema;
        if (schema == null) {
            return;
        }
        // Each tree gets its own builder and build call on the same schema, so both models start
        // from the same input but are set up independently.
        UnflatNodeBuilder inputNodeBuilder = new UnflatNodeBuilder(nodeFactory);
        UnflatNodeImpl inputRoot = inputNodeBuilder.build(inputSchema);
        this.inputModel = new UnflatteningModelImpl();
        inputModel.setRoot(inputRoot);
        inputModel.setInputRowName(inputNodeBuilder.getInputRowName());

        UnflatNodeBuilder outputNodeBuilder = new UnflatNodeBuilder(nodeFactory);
        UnflatNodeImpl outputRoot = outputNodeBuilder.build(inputSchema);
        this.outputModel = new UnflatteningModelImpl();
        outputModel.setRoot(outputRoot);
        outputModel.setInputRowName(outputNodeBuilder.getInputRowName());

        // Built eagerly so the cached schema matches the fresh, unedited output model.
        this.outputSchema = this.schemaBuilder.build(outputModel);
    }

    @Override
    public UnflatteningModel getInputModel() {
        return this.inputModel;
    }

    @Override
    public UnflatteningModel getOutputModel() {
        return this.outputModel;
    }

    @Override
    public Schema getOutputSchema() {
        // Rebuilt lazily: modelChanged sets the cache to null after every edit or property change,
        // so repeated calls between edits reuse one Schema.
        if (this.outputSchema == null) {
            this.outputSchema = this.schemaBuilder.build(this.outputModel);
        }
        return this.outputSchema;
    }

    @Override
    public void updateCustomProp(String propname, String prop) {
        // Only the cached schema is invalidated; unlike execute, no listener is notified.
        schemaBuilder.updateCustomProp(propname, prop);
        modelChanged();
    }

    /**
     * Invalidation hook used by execute and updateCustomProp; an override must keep clearing
     * outputSchema, or getOutputSchema returns a schema built before the edit.
     */
    protected void modelChanged() {
        outputSchema = null;
    }

    @Override
    public void reset() {
        // Clears schemas and models only; nodeFactory, the schema builder's custom properties and
        // the listeners stay, and no listener is notified. Edits after this need a new
        // setInputSchema call.
        this.inputSchema = null;
        this.outputSchema = null;
        this.inputModel = null;
        this.outputModel = null;
    }

    @Override
    public String addGroupBy(String name, String groupByKeyPath, String... elementPaths) {
        // Checked first because checkDuplicatedNameForGrouby resolves this path in the output
        // model. elementPaths may be empty here, unlike in addArray and addRecord.
        if (groupByKeyPath == null) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.addGroupBy.groupByKeyPathNull")); //$NON-NLS-1$
        }
        checkInvalidName(name);
        checkDuplicatedNameForGrouby(name, groupByKeyPath, elementPaths);

        AddGroupByCommand cmd = new AddGroupByCommand(outputModel, nodeFactory, name, groupByKeyPath, elementPaths);
        execute(cmd);
        // Read from the command after it has run, so it is the path of the node the command
        // created.
        return cmd.getGroupPath();
    }

    @Override
    public String addArray(String name, String... elementPaths) {
        // checkDuplicatedNameInParent depends on this non-empty check, because it takes the parent
        // from the first element.
        checkElementPathsNotNullEmpty(elementPaths);
        checkInvalidName(name);
        checkDuplicatedNameInParent(name, elementPaths);
        AddArrayCommand cmd = new AddArrayCommand(outputModel, nodeFactory, name, elementPaths);
        execute(cmd);
        return cmd.getArrayPath();
    }

    @Override
    public String addRecord(String name, String... elementPaths) {
        // Same validation order as addArray; the parent of the first path is where a name clash
        // counts.
        checkElementPathsNotNullEmpty(elementPaths);
        checkInvalidName(name);
        checkDuplicatedNameInParent(name, elementPaths);
        AddRecordCommand cmd = new AddRecordCommand(outputModel, nodeFactory, name, elementPaths);
        execute(cmd);
        return cmd.getRecordPath();
    }

    @Override
    public void move(String targetPath, Position position, String... elementPaths) {
        checkTargetPathNotNullEmpty(targetPath, Messages.getMessage("Unflattener.api.move.targetPathNull")); //$NON-NLS-1$
        checkElementPathsNotNullEmpty(elementPaths);

        UnflatNode targetNode = getOutputModel().getNodeWithPath(targetPath);
        // A root target has no siblings, so BEFORE or AFTER the root is ignored without error;
        // only UPON the root goes on.
        if (targetNode.isRoot() && position != Position.UPON) {
            return;
        }
        // Runs with the caller's position, before the field adjustment below; it already treats a
        // field target as its parent, so the result is the same either way.
        checkDuplicatedNameForMove(targetNode, position, elementPaths);

        // UPON a field is turned into BEFORE it, so the moved elements become its preceding
        // siblings.
        if (targetNode.isField() && (position == Position.UPON)) {
            position = Position.BEFORE;
        }
        List<UnflatNode> elements = UnflattenerUtils.getElements(this.outputModel, elementPaths);
        // Skips the command, and with it cache clearing and listener notification, when the
        // elements would end up where they already are.
        if (!isPositionChanged(position, targetNode, elements)) {
            return;
        }

        // The nodes are looked up again rather than reusing elements; both lookups read the same
        // unchanged model.
        MoveNodesCommand cmd = new MoveNodesCommand(outputModel, nodeFactory, targetPath, position,
                UnflattenerUtils.getElements(this.outputModel, elementPaths));
        execute(cmd);
    }

    @Override
    public void delete(String... elementPaths) {
        // Only the array is checked; the paths themselves go to the command unresolved.
        checkElementPathsNotNullEmpty(elementPaths);
        DeleteNodesCommand cmd = new DeleteNodesCommand(outputModel, nodeFactory, elementPaths);
        execute(cmd);
    }

    @Override
    public void copy(String targetPath, Position position, String... elementPaths) {
        checkTargetPathNotNullEmpty(targetPath, Messages.getMessage("Unflattener.api.copy.targetPathNull")); //$NON-NLS-1$
        checkElementPathsNotNullEmpty(elementPaths);
        // Same UPON-to-BEFORE rule as move, but no root test, name-clash check or no-op check runs
        // before the command.
        if (outputModel.getNodeWithPath(targetPath).isField() && position == Position.UPON) {
            position = Position.BEFORE;
        }
        CopyNodesCommand cmd = new CopyNodesCommand(outputModel, nodeFactory, targetPath, position, elementPaths);
        execute(cmd);
    }

    @Override
    public void setName(String nodePath, String newName) {
        checkTargetPathNotNullEmpty(nodePath, Messages.getMessage("Unflattener.api.setName.nodePathNull")); //$NON-NLS-1$
        checkInvalidName(newName);
        UnflatNode node = outputModel.getNodeWithPath(nodePath);
        // The root has no parent, so no sibling clash is checked for it. The node's own path is
        // passed as the element list, so its parent is the one searched.
        if (!node.isRoot()) {
            checkDuplicatedNameInParent(newName, nodePath);
        }

        // The cast requires the resolved node to be an UnflatNodeImpl; a node of another class
        // throws ClassCastException here.
        SetNameCommand cmd = new SetNameCommand(outputModel, nodeFactory, (UnflatNodeImpl) node, newName);
        execute(cmd);
    }

    @Override
    public void convertGroupbyArrayItemType(String elementPath) {
        UnflatNode node = getOutputModel().getNodeWithPath(elementPath);
        // Only array and group-by nodes have an item type to convert; any other node is rejected,
        // with its type in the message.
        if (!node.isArray() && !node.isGroupBy()) {
            throw new UnflattenerException(
                    Messages.getMessage("Unflattener.api.convertGroupbyArrayType.unsupportedType", node.getType())); //$NON-NLS-1$
        }
        // Primitive item to record item; no child-count rule applies in this direction.
        if (node.isPrimitiveArray() || node.isPrimitiveGroupby()) {
            ConvertPrimitiveToRecordGroupbyArray primitiveToRecordCmd = new ConvertPrimitiveToRecordGroupbyArray(outputModel,
                    nodeFactory, elementPath);
            execute(primitiveToRecordCmd);
        } else {
            // A record item can become primitive only with at most one child: a record array
            // holding fields a and b is rejected, while one holding only a is converted.
            if (node.getChildrenSize() > 1) {
                throw new UnflattenerException(Messages.getMessage(
                        "Unflattener.api.convertGroupbyArrayType.invalidChildrenNumber", node.getName())); //$NON-NLS-1$
            }
            ConvertRecordToPrimitiveGroupbyArray recordToPrimitiveCmd = new ConvertRecordToPrimitiveGroupbyArray(outputModel,
                    nodeFactory, elementPath);
            execute(recordToPrimitiveCmd);
        }
    }

    @Override
    public void convertNodeType(String nodePath, UnflatNode.Type newType) {
        // No argument checks run here; nodePath and newType go straight to the command.
        ConvertNodeTypeCommand convertTypeCmd = new ConvertNodeTypeCommand(outputModel, nodeFactory, nodePath, newType);
        execute(convertTypeCmd);
    }

    @Override
    public void selectAsGroupbyElement(String groupbyElemPath) {
        // Cast to UnflatNodeImpl to reach getGroupByTypeParent; a node of another class throws
        // ClassCastException.
        UnflatNodeImpl keyNode = (UnflatNodeImpl) getOutputModel().getNodeWithPath(groupbyElemPath);
        UnflatNode groupby = keyNode.getGroupByTypeParent();
        // With no group-by above the key node there is nothing to update, so the call fails,
        // naming the key.
        if (groupby == null) {
            throw new UnflattenerException(Messages//
                    .getMessage("Unflattener.api.selectAsGroupbyElem.noAncestorGroupby", keyNode.getName())); //$NON-NLS-1$
        }
        // The command receives the key's original path, not groupbyElemPath, the path it was
        // looked up by.
        SelectAsGroupbyElementCommand updateGroupby = new SelectAsGroupbyElementCommand(outputModel,nodeFactory,groupby,keyNode.getOriginalPath());
        execute(updateGroupby);
    }

    /**
     * Order matters: the cache is cleared before run, so even a command that throws leaves
     * getOutputSchema rebuilding from the current model. Listeners are called only when run
     * returns normally, because an exception skips notifiyListener.
     */
    protected void execute(UnflatCommand command) {
        modelChanged();
        command.run();
        notifiyListener();
    }

    private void checkTargetPathNotNullEmpty(String targetPath, String msg) {
        // Null and "" are rejected; a blank path such as " " passes this test.
        if (targetPath == null || targetPath.isEmpty()) {
            throw new UnflattenerException(msg);
        }
    }

    private void checkElementPathsNotNullEmpty(String... elementPaths) {
        // A null array or a call with no paths fails; null entries inside the array are not
        // checked here.
        if (elementPaths == null || elementPaths.length == 0) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.elementPathNullOrEmpty")); //$NON-NLS-1$
        }
    }

    private void checkInvalidName(String name) {
        // Blank names fail here. The untrimmed name is checked next, so " a" passes this test but
        // fails the first-character test.
        if (name == null || name.trim().isEmpty()) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.nameNullOrEmpty")); //$NON-NLS-1$
        }
        checkNameChars(name);
    }

    private void checkNameChars(String name) {
        // charAt(0) cannot fail here because checkInvalidName has already rejected empty names.
        char first = name.charAt(0);
        boolean found = false;
        for (int i = 0; i < VALID_NAME_START_CHARS.length; i++) {
            if (VALID_NAME_START_CHARS[i] == first) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.nameFirstCharacter", name)); //$NON-NLS-1$
        }
        // Whole-name test after the first-character test: "a.b-c:1" passes both, "1abc" fails the
        // first, and "a b" passes the first but fails here.
        boolean match = name.matches("^[A-Za-z0-9_.:-]+$"); //$NON-NLS-1$
        if (!match) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.nameIllegalCharacter", name)); //$NON-NLS-1$
        }
    }

    private void checkDuplicatedNameForGrouby(String name, String groupbyKey, String... elementPaths) {
        List<String> elementNames = new ArrayList<>();
        // The key node decides which parent the clash is checked in; its name is listed first,
        // followed by each element's name.
        UnflatNode firstElement = getOutputModel().getNodeWithPath(groupbyKey);
        elementNames.add(firstElement.getName());

        for (int i = 0; i < elementPaths.length; i++) {
            UnflatNode element = getOutputModel().getNodeWithPath(elementPaths[i]);
            elementNames.add(element.getName());
        }
        if (UnflattenerUtils.isDuplicatedNameInNodeParent(name, firstElement, elementNames)) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.duplicatedName", name)); //$NON-NLS-1$
        }

    }

    private void checkDuplicatedNameInParent(String name, String... elementPaths) {
        List<String> elementNames = new ArrayList<>();
        // Stays null only for an empty elementPaths; addArray and addRecord check for that first,
        // and setName passes one path.
        UnflatNode firstElement = null;
        for (int i = 0; i < elementPaths.length; i++) {
            UnflatNode element = getOutputModel().getNodeWithPath(elementPaths[i]);
            if (i == 0) {
                firstElement = element;
            }
            elementNames.add(element.getName());
        }
        if (UnflattenerUtils.isDuplicatedNameInNodeParent(name, firstElement, elementNames)) {
            throw new UnflattenerException(Messages.getMessage("Unflattener.api.duplicatedName", name)); //$NON-NLS-1$
        }

    }

    private void checkDuplicatedNameForMove(UnflatNode node, Position position, String... elementPaths) {
        // Destination container: for BEFORE or AFTER, or for a field target, it is the target's
        // parent; only UPON a non-field uses the target itself. For example, UPON record /r/b
        // searches /r/b's children, while AFTER /r/b searches those of /r.
        if (node.isField() || position != Position.UPON) {
            node = node.getParent();
        }

        List<String> registredElementPath = new ArrayList<>();
        for (String elementPath : elementPaths) {
            // Paths are '/'-separated and the name is the last segment, e.g. "x" for "/r/a/x".
            String elementName = elementPath.substring(elementPath.lastIndexOf("/") + 1);//$NON-NLS-1$
            // Two moved paths that end in the same name would clash in the destination, unless one
            // path lies inside the other (see duplicatedNameInList).
            if (duplicatedNameInList(elementPath, registredElementPath)) {
                throw new UnflattenerException(Messages.getMessage("Unflattener.api.duplicatedName", elementName)); //$NON-NLS-1$
            }
            registredElementPath.add(elementPath);
            // Each element path must contain '/'; otherwise lastIndexOf gives -1 and substring(0,
            // -1) throws.
            String elementParentPath = elementPath.substring(0, elementPath.lastIndexOf("/"));//$NON-NLS-1$
            // Elements already under the destination are only reordered, so their names are not
            // compared with the siblings there.
            if (!elementParentPath.equals(node.getPath())) {
                for (UnflatNode sibling : node.getChildren()) {
                    if (elementName.equals(sibling.getName())) {
                        // A same-named child is tolerated when
                        // UnflattenerUtils.containsAllDescendants accepts it against the moved
                        // paths; otherwise the move fails. For example, moving /r/a/x AFTER /r/b
                        // fails when /r already has a child x.
                        if (UnflattenerUtils.containsAllDescendants(sibling, elementPaths)) {
                            continue;
                        }
                        throw new UnflattenerException(Messages.getMessage("Unflattener.api.duplicatedName", elementName)); //$NON-NLS-1$
                    }
                }
            }
        }

    }

    /**
     * A checked path whose parent is registered gives false: that node moves inside its parent,
     * as MoveNodesCommand does. Otherwise a registered path that is an ancestor or descendant of
     * the checked path is skipped. Later registered paths are still compared.
     */
    private boolean duplicatedNameInList(String elemetPathToCheck, List<String> registredElementPath) {
        String elementName = elemetPathToCheck.substring(elemetPathToCheck.lastIndexOf("/") + 1);//$NON-NLS-1$
        if (registredElementPath.contains(elemetPathToCheck.substring(0, elemetPathToCheck.lastIndexOf("/")))) {//$NON-NLS-1$
            return false;
        }
        for (String elementPath : registredElementPath) {
            String registredElementName = elementPath.substring(elementPath.lastIndexOf("/") + 1);//$NON-NLS-1$
            if (UnflattenerUtils.isAncestorOf(elementPath, elemetPathToCheck)
                    || UnflattenerUtils.isAncestorOf(elemetPathToCheck, elementPath)) {
                continue;
            }
            // Example: with "/r/a/n" registered, checking "/r/b/n" finds neither path above the
            // other and the same name "n", so the method returns true.
            if (registredElementName.equals(elementName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPositionChanged(Position position, UnflatNode targetNode, List<UnflatNode> elements) {
        // For UPON, the move changes something only if some element is not yet a direct child of
        // the target; the order among the children is not considered.
        if (position == Position.UPON) {
            for (UnflatNode element : elements) {
                if (targetNode == element.getParent()) {
                    continue;
                }
                return true;
            }
            return false;
        } else {
            // For BEFORE or AFTER, the move is a no-op only when the elements are consecutive
            // siblings in order and the first one's computed slot equals where it already is. Any
            // gap or mix of parents counts as a change.
            if (isNeighbours(elements) && !isPositionChanged(position, targetNode, elements.get(0), elements.size())) {
                return false;
            }
            return true;
        }
    }

    private boolean isPositionChanged(Position position, UnflatNode targetNode, UnflatNode element, int size) {
        // Placing an element before or after itself leaves it where it is.
        if (targetNode == element) {
            return false;
        }
        // The index that UnflattenerUtils.getMoveNodeTargetIndex gives the first element is
        // compared with its current index.
        int targetIndex = UnflattenerUtils.getMoveNodeTargetIndex(targetNode, element, position);
        int index = element.getIndexInParent();
        // A different parent is always treated as a change.
        if (targetNode.getParent() == element.getParent()) {
            if (position == Position.AFTER) {
                if (targetIndex != index) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Here the position is BEFORE, since the caller settles UPON first, and the
                // comparison uses the last moved element's index, index + size - 1. For example,
                // three elements at indices 2, 3 and 4 count as unmoved when the target index is
                // 4.
                if (targetIndex != element.getIndexInParent() + size - 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    private boolean isNeighbours(List<UnflatNode> elements) {
        // An empty or one-element list counts as neighbours. Indices 2, 3, 4 under one parent
        // pass; 2, 4, or nodes under different parents, fail.
        for (int i = 0; i < elements.size() - 1; i++) {
            UnflatNode current = elements.get(i);
            UnflatNode next = elements.get(i + 1);
            if (current.getParent() == next.getParent() && current.getIndexInParent() + 1 == next.getIndexInParent()) {
                continue;
            }
            return false;
        }
        return true;
    }

    public UnflatNodeFactory getNodeFactory() {
        // Exposes the factory shared by both trees and every command.
        return this.nodeFactory;
    }

    public void addUnflatteningModelListener(UnflatteningModelListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per edit.
        this.listeners.add(listener);
    }

    public void removeUnflatteningModelListener(UnflatteningModelListener listener) {
        // Removes only the first occurrence, matched by equals.
        this.listeners.remove(listener);
    }

    protected void notifiyListener() {
        // Reached only through execute; updateCustomProp, reset and setInputSchema notify no one.
        for (UnflatteningModelListener listener : listeners) {
            listener.onModelChanged();
        }
    }

}
