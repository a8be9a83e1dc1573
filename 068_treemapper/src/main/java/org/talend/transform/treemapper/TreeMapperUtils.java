package org.talend.transform.treemapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Various static methods.
 */
public class TreeMapperUtils {

    /**
     * Return the elements currently visible on the tree viewer.
     */
    public static List<Object> getVisibleElements(Tree tree) {
        // An item counts as visible when its top edge lies between 0 and the tree's height, so a
        // partly shown last row is included.
        List<Object> elements = new ArrayList<Object>();
        int lowerY = 0;
        int upperY = tree.getBounds().height;

        TreeItem item = getTopItem(tree);
        // Walks items in display order from the top item and stops at the end of the tree or at a
        // disposed item.
        for (; item != null && !item.isDisposed(); item = nextTreeItem(tree, item)) {
            Rectangle itemRect = item.getBounds();
            // Items come in display order, so once one starts below the tree, all the rest do too.
            if (itemRect.y > upperY)
                break;

            if (itemRect.y >= lowerY)
                elements.add(item.getData());
        }

        return elements;
    }

    /**
     * Return the tree items currently visible on the tree viewer.
     */
    public static List<TreeItem> getVisibleTreeItems(Tree tree) {
        List<TreeItem> treeItems = new ArrayList<TreeItem>();
        int lowerY = 0;
        int upperY = tree.getBounds().height;

        TreeItem item = getTopItem(tree);
        // Same walk as getVisibleElements, but it collects the items rather than their data.
        for (; item != null && !item.isDisposed(); item = nextTreeItem(tree, item)) {
            Rectangle itemRect = item.getBounds();
            if (itemRect.y > upperY)
                break;

            if (itemRect.y >= lowerY)
                treeItems.add(item);
        }

        return treeItems;
    }

    /**
     * The item to start the walk at. On GTK, Tree.getTopItem gives the selected item, wherever it lies, while the tree
     * has not scrolled since its last setTopItem (or ever); one below the top would hide the items above it, so the
     * walk then starts at the first item (items above the tree's top are skipped by the walk).
     */
    private static TreeItem getTopItem(Tree tree) {
        TreeItem item = tree.getTopItem();
        if (item != null && item.getBounds().y > 0 && tree.getItemCount() > 0) {
            return tree.getItem(0);
        }
        return item;
    }

    /**
     * Return the item following the specified one.
     */
    private static TreeItem nextTreeItem(Tree tree, TreeItem item) {
        // Pre-order step: it descends into expanded items that have children; otherwise it climbs
        // until an ancestor has a following sibling.
        if (item == null)
            return null;

        // Expand if possible
        if (item.getExpanded() && item.getItemCount() > 0)
            return item.getItem(0);

        // Else, go into the tree
        TreeItem childItem = item;
        TreeItem parentItem = childItem.getParentItem();
        int index = indexOf(tree, parentItem, childItem);
        int count = getItemCount(tree, parentItem);
        // The loop runs while childItem is the last of its siblings. For example, from the last
        // child of root A's last child it climbs twice to A, then returns A's next sibling.
        while (index + 1 >= count) {
            // A null parent means we are among the top-level items with no next sibling, which is
            // the end of the tree.
            if (parentItem == null)
                return null;

            childItem = parentItem;
            parentItem = childItem.getParentItem();
            index = indexOf(tree, parentItem, childItem);
            count = getItemCount(tree, parentItem);
        }

        return getItem(tree, parentItem, index + 1);
    }

    private static int indexOf(Tree tree, TreeItem parentItem, TreeItem childItem) {
        return (parentItem == null) ? tree.indexOf(childItem) : parentItem.indexOf(childItem);
    }

    private static int getItemCount(Tree tree, TreeItem item) {
        return (item == null) ? tree.getItemCount() : item.getItemCount();
    }

    private static TreeItem getItem(Tree tree, TreeItem item, int index) {
        // An index out of range gives null instead of the exception thrown by SWT.
        try {
            return (item == null) ? tree.getItem(index) : item.getItem(index);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Return the model element currently selected on the specified tree
     * viewer. If several elements are selected, this method returns
     * <code>null</code>.
     */
    public static Object getSingleSelectedElement(TreeViewer viewer) {
        ITreeSelection selection = viewer.getStructuredSelection();
        // An empty selection also gives null.
        if (selection.size() == 1)
            return selection.getFirstElement();

        return null;
    }

    /**
     * Check if a model element is a leaf in a tree viewer.
     */
    public static boolean isLeaf(Object element, TreeViewer viewer) {
        // The viewer's content provider must be an ITreeContentProvider, or the cast fails.
        ITreeContentProvider contentProvider = (ITreeContentProvider) viewer.getContentProvider();
        return !contentProvider.hasChildren(element);
    }

    /**
     * Return true if the tree mapper input is displayed on the specified tree
     * side.
     */
    public static boolean isTreeInput(TreeMapper treeMapper, Side side) {
        Object input = treeMapper.getInput();
        Object initialTreeInput = treeMapper.getContentProvider().getTreeInput(input, side);
        Object currentTreeInput = treeMapper.getTreeViewer(side).getInput();

        // This compares by identity, so an equal but distinct input object counts as not being the
        // tree input.
        if (currentTreeInput == initialTreeInput)
            return true;

        return false;
    }
}
