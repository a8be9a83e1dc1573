package org.talend.transform.treemapper;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.actions.BackToParentAction;
import org.talend.transform.treemapper.actions.BackToRootAction;
import org.talend.transform.treemapper.actions.CollapseAllAction;
import org.talend.transform.treemapper.actions.ExpandAllAction;
import org.talend.transform.treemapper.actions.GoIntoAction;

/**
 * Default {@link TreeMapperPopupMenuConfig} implementation.
 * <p>
 * Popup menu with:
 * <ul>
 * <li>Expand All/Collapse All</li>
 * <li>Go Into/Back To</li>
 * </ul>
 *
 */
public class DefaultTreeMapperPopupMenuConfig implements TreeMapperPopupMenuConfig {

    /**
     * Set by init(); every other method uses it, so init must run before the menu is filled.
     */
    private TreeMapper treeMapper;

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasPopupMenu(Side side) {
        return true;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Add to the given {@code menuManager}:
     * <ul>
     * <li>the Navigation actions, see {@link #addNavActions(Side, IMenuManager, Object)}</li>
     * <li>a separator</li>
     * <li>the Expand/Collapse actions, see {@link #addExpandCollapseActions(Side, IMenuManager, Object)}</li>
     * </ul>
     */
    @Override
    public void fillPopupMenu(Side side, IMenuManager menuManager) {
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object selectedElement = TreeMapperUtils.getSingleSelectedElement(treeViewer);
        // Navigation actions come first, and the separator is added only if they added something,
        // so the menu never starts with a separator.
        boolean addSeparator = addNavActions(side, menuManager, selectedElement);
        if (addSeparator) {
            menuManager.add(new Separator());
        }
        // A null selection is not a leaf here, so Expand All/Collapse All are still added, with a
        // null element.
        if (!isLeafElement(selectedElement, treeViewer)) {
            addExpandCollapseActions(side, menuManager, selectedElement);
        }
    }

    /**
     * Return true if the selected element is a leaf.
     *
     * @param selectedElement the current selection.
     * @param treeViewer his {@link TreeViewer}.
     * @return true if the current selection is a leaf, based on {@link TreeMapperUtils#isLeaf(Object, TreeViewer)}.
     */
    protected boolean isLeafElement(Object selectedElement, TreeViewer treeViewer) {
        // Null is never a leaf; TreeMapperUtils.isLeaf is consulted only for a real element.
        if(selectedElement != null) {
            if(TreeMapperUtils.isLeaf(selectedElement, treeViewer)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Add the Navigation actions to the given {@code menuManager} ({@link #addGoIntoAction(Side, IMenuManager, Object)},
     * {@link #addBackToActions(Side, IMenuManager)}).
     *
     * @param side the side
     * @param menuManager the popup menu
     * @return true if any element has been added to the popup menu, false otherwise.
     */
    protected boolean addNavActions(Side side, IMenuManager menuManager, Object selectedElement) {
        boolean added = false;
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        boolean treeInput = TreeMapperUtils.isTreeInput(treeMapper, side);
        // Go Into needs an element with children to enter, so null and leaf selections skip it.
        if(selectedElement != null && !isLeafElement(selectedElement, treeViewer)) {
            added = addGoIntoAction(side, menuManager, selectedElement);
        }
        // Back To actions are offered only while isTreeInput is false for this side. Each add
        // method returns true, so added ends true whenever either branch ran.
        if(!treeInput) {
            added = addBackToActions(side, menuManager);
        }
        return added;
    }

    /**
     * Add the Go Into action to the given {@code menuManager}.
     *
     * @param side
     * @param menuManager
     * @return true
     */
    protected boolean addGoIntoAction(Side side, IMenuManager menuManager, Object selectedElement) {
        // Always returns true; an override that adds nothing should return false so no separator
        // follows.
        menuManager.add(new GoIntoAction(treeMapper, side, selectedElement));
        return true;
    }

    /**
     * Add the Back To Parent and Back To Root actions to the given {@code menuManager}.
     *
     * @param side
     * @param menuManager
     * @return true
     */
    protected boolean addBackToActions(Side side, IMenuManager menuManager) {
        menuManager.add(new BackToParentAction(treeMapper, side));
        menuManager.add(new BackToRootAction(treeMapper, side));
        return true;
    }

    /**
     * Add the Expand All and Collapse All actions to the given {@code menuManager}.
     *
     * @param side the side
     * @param menuManager the popup menu
     * @return true
     */
    protected boolean addExpandCollapseActions(Side side, IMenuManager menuManager, Object selectedElement) {
        menuManager.add(new ExpandAllAction(treeMapper, side, selectedElement));
        menuManager.add(new CollapseAllAction(treeMapper, side, selectedElement));
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // empty for default implementation
    }
}
