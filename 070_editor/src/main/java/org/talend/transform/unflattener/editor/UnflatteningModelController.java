package org.talend.transform.unflattener.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.transform.unflattener.Unflattener;
import org.talend.transform.unflattener.editor.internal.UnflattenerCutCopyTransfer;
import org.talend.transform.unflattener.internal.UnflattenerUtils;
import org.talend.transform.unflattener.model.UnflatNode;

/**
 * Mediates between the tree editor and the unflattener: every call that changes the model ends
 * with refresh(), so the tree and toolbar show the new state. Clipboard state is the selection
 * held by UnflattenerCutCopyTransfer together with mode and clearCutCopyContents.
 */
public class UnflatteningModelController {

    private enum COPY_CUT_MODE {
        NONE, COPY, CUT
    }

    private UnflatteningModelEditor editor;

    private EditorUnflattenerImpl unflattener;

    private Object currentSelectedElement = null;

    /**
     * Starts at construction time, so the rename delay also applies to the first selection.
     */
    private long lastNewSelectionTime = System.currentTimeMillis();

    /**
     * Indicate whether the paste operation should clear the cut/copy related resources. For Cut, this flag should be
     * set true; for copy, it should be set false
     */
    private boolean clearCutCopyContents;

    /**
     * Milliseconds an element must stay selected before isNameEditable returns true, so a click
     * that selects a node does not also start renaming it.
     */
    private static final long EDIT_DELAY = 200;

    /**
     * Indicate whether the nodes stored in the clipboard would be copied or cut.
     */
    private COPY_CUT_MODE mode = COPY_CUT_MODE.NONE;

    /**
     * The constructor to create a UnflatteningModelController with {@link UnflatteningModelEditor} and
     * {@link EditorUnflattenerImpl}.
     * 
     * @param editor The {@link UnflatteningModelEditor} used to show the unflattening model
     * @param unflattener The {@link EditorUnflattenerImpl} to apply the request on the unflattening model
     */
    public UnflatteningModelController(UnflatteningModelEditor editor, EditorUnflattenerImpl unflattener) {
        this.editor = editor;
        this.unflattener = unflattener;
    }

    /**
     * check whether the node is being cut when the contents have been cut in the clipboard
     * 
     * @param node
     * @return true if the node is being cut, otherwise return false
     */
    public boolean isCuttingElement(UnflatNode node) {
        // Copied nodes are never shown as being cut, even though the clipboard holds their paths.
        if (mode != COPY_CUT_MODE.CUT) {
            return false;
        }
        // Paths are rebuilt from the stored selection on each call, so the node's current path is
        // compared, not the path it had when it was cut.
        if (getCutCopyContents() != null && getCutCopyContents().length > 0) {
            String[] elemPaths = getCutCopyContents();
            for (int i = 0; i < elemPaths.length; i++) {
                if (elemPaths[i].equals(node.getPath())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Adds a subNode of type groupBy to the input nodes.
     * 
     * @param name The name of the new groupBy subNode to be added.
     * @param nodes The nodes that will be added under groupBy.
     */
    public void addGroupby(String name, UnflatNode... nodes) {
        // The first node is both the parent of the new groupBy and one of the nodes moved under
        // it; an empty argument list throws ArrayIndexOutOfBoundsException here.
        UnflatNode groupByNode = nodes[0];
        unflattener.addGroupBy(name, groupByNode.getPath(), getElementPath(nodes));
        refresh();
    }

    /**
     * Creates a groupBy subNode in the input nodes that will be the parent of the selected nodes.
     * 
     * @param name The name of the new groupBy subNode to be added.
     * @param input The nodes that will be added under groupBy.
     */
    public void addGroupby(String name, UnflatNode input) {
        // An empty path array creates the groupBy without moving any node under it.
        unflattener.addGroupBy(name, input.getPath(), new String[0]);
        refresh();
    }

    /**
     * Set the current selected node as groupBy element.
     * 
     * @param newGroupbyElemPath
     */
    public void selectAsGroupbyElement(String newGroupbyElemPath) {
        unflattener.selectAsGroupbyElement(newGroupbyElemPath);
        refresh();
    }

    /**
     * Adds an array subNode containing the input nodes to the input nodes.
     * 
     * @param name The name of the new array subNode to be added.
     * @param nodes The subnodes that will be added under the new array.
     */
    public void addArray(String name, UnflatNode... nodes) {
        unflattener.addArray(name, getElementPath(nodes));
        refresh();
    }

    /**
     * Adds an array subNode containing the input node to the input nodes.
     * 
     * @param name The name of the new array subNode to be added.
     * @param input The node that will be added under the new array.
     */
    public void addArray(String name, UnflatNode input) {
        unflattener.addArray(name, new String[] { input.getPath() });
        refresh();
    }

    /**
     * Adds a record subNode to the input nodes.
     * 
     * @param name The name of the new record subNode to be added.
     * @param nodes The node that the record will be added to.
     */
    public void addRecord(String name, UnflatNode... nodes) {
        unflattener.addRecord(name, getElementPath(nodes));
        refresh();
    }

    /**
     * Deletes the element from the tree.
     * 
     * @param nodes The nodes that will be deleted.
     */
    public void delete(UnflatNode... nodes) {
        unflattener.delete(getElementPath(nodes));
        // The clipboard is emptied after a delete, so a later paste cannot use paths of nodes that
        // were removed.
        clearCutCopyContents();
        refresh();
    }

    /**
     * Cut the element from the tree and store it in the clipboard, the content of the clipboard would be cleared after
     * paste finished.
     * 
     */
    public void cut() {
        // The selection object is stored, not paths; paths are resolved only when they are read
        // back, through getSelectedCurrentPaths.
        IStructuredSelection selection = editor.getViewer().getStructuredSelection();
        setCutCopyContents(selection);
        clearCutCopyContents = true;
        mode = COPY_CUT_MODE.CUT;
        refresh();
    }

    /**
     * Copy the element from the tree and store it in the clipboard, the content of the clipboard is kept after paste
     * finished.
     * 
     */
    public void copy() {
        IStructuredSelection selection = editor.getViewer().getStructuredSelection();
        setCutCopyContents(selection);
        clearCutCopyContents = false;
        mode = COPY_CUT_MODE.COPY;
        refresh();
    }

    /**
     * paste the cut or copy element from the tree if possible
     */
    public void paste() {
        // With a selection, the pasted nodes go UPON the selected node.
        UnflatNode targetNode = getSingleSelectedNode();
        Unflattener.Position position = Unflattener.Position.UPON;
        // The fallback needs the root to have at least one child, because it reads index
        // getChildrenSize() - 1.
        if (targetNode == null) {
            //no selection, then the cut or paste operation should be added to the root child's end
            UnflatNode root = editor.getModel().getRoot();
            targetNode = root.getChild(root.getChildrenSize() - 1);
            position = Unflattener.Position.AFTER;
        }
        String[] elemPaths = getCutCopyContents();
        // Every mode other than COPY moves the nodes; canPaste returns false for NONE.
        if (mode == COPY_CUT_MODE.COPY) {
            unflattener.copy(targetNode.getPath(), position, elemPaths);
        } else {
            unflattener.move(targetNode.getPath(), position, elemPaths);
        }

        // Only a cut empties the clipboard, so copied nodes can be pasted again.
        if (clearCutCopyContents) {
            clearCutCopyContents();
        }
        refresh();
    }

    /**
     * paste the cut or copy element from the tree as target element's sibling if possible
     */
    public void pasteAsSibling() {
        // Differs from paste() only in placing the nodes BEFORE the selected node instead of UPON
        // it.
        Unflattener.Position position = Unflattener.Position.BEFORE;
        UnflatNode targetNode = getSingleSelectedNode();
        if (targetNode == null) {
            //no selection, then the cut or paste operation should be added to the root child's end
            UnflatNode root = editor.getModel().getRoot();
            targetNode = root.getChild(root.getChildrenSize() - 1);
            position = Unflattener.Position.AFTER;
        }
        String[] elemPaths = getCutCopyContents();
        if (mode == COPY_CUT_MODE.COPY) {
            unflattener.copy(targetNode.getPath(), position, elemPaths);
        } else {
            unflattener.move(targetNode.getPath(), position, elemPaths);
        }
        if (clearCutCopyContents) {
            clearCutCopyContents();
        }
        refresh();
    }

    /**
     * clear the contents in the clipboard
     */
    public void clearCutCopyContents() {
        // Resetting mode to NONE makes canPaste and isCuttingElement return false until the next
        // cut or copy.
        clearCutCopyContents = false;
        UnflattenerCutCopyTransfer.getTransfer().setSelection(null);
        mode = COPY_CUT_MODE.NONE;
    }

    /**
     * Move elements under the targetPath at the position specified.
     * 
     * @param targetPath
     * @param position
     * @param elemPaths
     */
    public void move(String targetPath, Unflattener.Position position, String[] elemPaths) {
        // A pending cut is dropped after any move, while copied contents survive it.
        unflattener.move(targetPath, position, elemPaths);
        if (mode == COPY_CUT_MODE.CUT) {
            clearCutCopyContents();
        }
        refresh();
    }

    /**
     * converts the groupBy array item type to be either the entire tree or subtree rooted at the element given.
     * 
     * @param elementPath The path of the groupBy array to be converted.
     */
    public void convertGroupbyArrayItemType(String elementPath) {
        unflattener.convertGroupbyArrayItemType(elementPath);
        refresh();
    }

    /**
     * converts the groupBy array subNodes to be either records or records attributes.
     * 
     * @param elementPath The path of the groupBy array to be converted.
     * @param newType The selected type of the groupBy map node to be switched.
     */
    public void convertNodeType(String elementPath, UnflatNode.Type newType) {
        unflattener.convertNodeType(elementPath, newType);
        refresh();
    }

    /**
     * Modify the name of the node
     * 
     * @param nodePath
     * @param name
     */
    public void setName(String nodePath, String name) {
        unflattener.setName(nodePath, name);
        refresh();
    }

    /**
     * The list comes from the editor and follows the viewer's selection order.
     */
    public List<UnflatNode> getSelectedNodes() {
        return editor.getSelectedNodes();
    }

    /**
     * Update the Current selection in the clipboard
     * 
     */
    public void setCutCopyContents(IStructuredSelection selectedNodes) {
        UnflattenerCutCopyTransfer.getTransfer().setSelection(selectedNodes);
    }

    /**
     * Gets the contents in the clipboard
     * 
     * @return the array of path
     */
    public String[] getCutCopyContents() {
        // Returns null when nothing was cut or copied, and an empty array when the stored
        // selection has no usable node; callers check both.
        String[] elemPaths = null;
        IStructuredSelection selection = (IStructuredSelection) UnflattenerCutCopyTransfer.getTransfer().getSelection();
        if (selection != null) {
            elemPaths = getSelectedCurrentPaths(selection);
        }
        return elemPaths;
    }

    /**
     * Gets the current path of the selected nodes
     * <p>
     * 
     * Note that only nodes which have a parent are included.
     * 
     * @param selection
     * @return
     */
    public String[] getSelectedCurrentPaths(IStructuredSelection selection) {
        List<String> paths = new ArrayList<String>();
        for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            if (element instanceof UnflatNode) {
                UnflatNode selectedNode = (UnflatNode) element;
                // The root has no parent and is never included, so the result can be shorter than
                // the selection or empty. Elements that are not UnflatNode are skipped.
                if (selectedNode.getParent() != null) {
                    paths.add(selectedNode.getPath());
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * can the paste operation be done
     * 
     * @return the paste operation status
     */
    public boolean canPaste() {
        String[] contents = getCutCopyContents();
        if (contents == null || contents.length == 0 || mode == COPY_CUT_MODE.NONE) {
            return false;
        }
        // A cut needs a selected target, while a copy can fall back to the root's last child in
        // paste().
        if (mode == COPY_CUT_MODE.CUT) {
            UnflatNode targetNode = getSingleSelectedNode();
            if (targetNode == null) {
                return false;
            }
            for (String content : contents) {
                // Refuses to move a node onto itself or under one of its own descendants.
                if (UnflattenerUtils.isAncestorOf(content, targetNode.getPath())
                        || content.equals(targetNode.getPath())) {
                    return false;
                }
            }
        }
        if (contents.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * can the paste as sibling operation be done
     * 
     * @return the paste operation status
     */
    public boolean canPasteAsSibling() {
        // Pasting as a sibling always needs a selected target, even for a copy.
        if (canPaste()) {
            UnflatNode targetNode = getSingleSelectedNode();
            if (targetNode == null) {
                return false;
            }
            // Siblings are allowed only next to arrays, records and groupBy nodes other than the
            // root.
            return targetNode.isArray() || targetNode.isRecord()
                    || (targetNode.isGroupBy() && !targetNode.isRoot());
        }
        return false;
    }

    /**
     * Checks whether the unflattening model can be undone.
     * 
     */
    public boolean canUndo() {
        return unflattener.canUndo();
    }

    /**
     * Undo the last applied transformation.
     * 
     */
    public void undo() {
        unflattener.undo();
        refresh();
    }

    /**
     * Checks whether the unflattening model can be redone.
     * 
     */
    public boolean canRedo() {
        return unflattener.canRedo();
    }

    /**
     * Redo the last undone transformation.
     * 
     */
    public void redo() {
        unflattener.redo();
        refresh();
    }

    /**
     * Gets the label of the undo operation in the undo stack.
     * 
     */
    public String getUndoLabel() {
        return unflattener.getUndoLabel();
    }

    /**
     * Gets the label of the redo operation in the redo stack.
     * 
     */
    public String getRedoLabel() {
        return unflattener.getRedoLabel();
    }

    /**
     * Refresh the editor
     * 
     */
    public void refresh() {
        editor.refresh();
    }

    /**
     * check that whether one node be selected, no matter which node
     * 
     * @return
     */
    public boolean hasSingleSelectedNode() {
        IStructuredSelection selection = (IStructuredSelection) editor.getSelection();
        // True only for exactly one selected element; none or several return false.
        if (selection.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Gets the first selected node in the editor, or null if nothing is selected.
     * <p>
     * 
     * Note: Please use {@link #getSelectedNodes()} to get the current selected nodes.
     * 
     * @return the first selected node.
     */
    public UnflatNode getSingleSelectedNode() {
        // Returns the first element even when several are selected; null only when the selection
        // is empty. A non-UnflatNode element throws ClassCastException.
        IStructuredSelection selection = (IStructuredSelection) editor.getSelection();
        return (UnflatNode) selection.getFirstElement();
    }

    /**
     * Is any node selected
     * 
     * @return
     */
    public boolean hasSelection() {
        // A null or empty selection both count as no selection.
        if (editor.getSelection() != null && !((IStructuredSelection) editor.getSelection()).isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean isNameEditable(Object element) {
        // Identity comparison: the same node object must be the current selection.
        if (currentSelectedElement == element) {
            long currentTimeMillis = System.currentTimeMillis();
            // Strictly more than EDIT_DELAY; at exactly 200 ms the name is not yet editable.
            if (currentTimeMillis > lastNewSelectionTime + EDIT_DELAY) {
                return true;
            }
        }
        return false;
    }

    /**
     * The timer restarts only when the first selected element changes, so selecting the same node
     * again keeps the earlier time and allows editing.
     */
    public void updateCurrentSelectedElement() {
        IStructuredSelection structuredSelection = (IStructuredSelection) editor.getViewer().getSelection();
        // Clearing the selection resets the time only if something was selected before.
        if (structuredSelection.isEmpty() && currentSelectedElement != null) {
            currentSelectedElement = null;
            lastNewSelectionTime = System.currentTimeMillis();

        } else {
            Object newSelectedElement = structuredSelection.getFirstElement();
            if (newSelectedElement != currentSelectedElement) {
                currentSelectedElement = newSelectedElement;
                lastNewSelectionTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Paths keep the order of the given nodes; an empty argument gives an empty array.
     */
    private String[] getElementPath(UnflatNode... nodes) {
        String[] elementPaths = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            elementPaths[i] = nodes[i].getPath();
        }
        return elementPaths;
    }

    /**
     * 
     * @return the selected nodes type, but only when all selected nodes have same node, otherwise null
     */
    public UnflatNode.Type getSeletedNodesType() {
        // Returns null for an empty selection or mixed types. For example, three selected nodes of
        // one type give that type, while two of one type and one of another give null.
        UnflatNode.Type type = null;
        List<UnflatNode> selectedNodes = getSelectedNodes();
        for (UnflatNode selectedNode : selectedNodes) {
            UnflatNode.Type nodeType = selectedNode.getType();
            if (type == null) {
                type = nodeType;
            } else {
                if (type != nodeType) {
                    type = null;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Are the root nodes selected
     * 
     * @return
     */
    public boolean isRootSelected() {
        if (hasSelection()) {
            List<UnflatNode> selectedNodes = getSelectedNodes();
            for (UnflatNode selectedNode : selectedNodes) {
                if (selectedNode.isRoot()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the name of the element in the source schema, which will be used to create records in the target model
     * 
     * @return
     */
    public String getInputRowName() {
        return unflattener.getInputModel().getInputRowName();
    }

    /**
     * Gets the name of the root node of the source schema
     * 
     * @return
     */
    public String getInputRootName() {
        // Uses the original name, not the name as edited in the model.
        return unflattener.getInputModel().getRoot().getOriginalName();
    }
}
