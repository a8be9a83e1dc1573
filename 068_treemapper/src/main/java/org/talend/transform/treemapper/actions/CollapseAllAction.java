package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperActivator;

/**
 * Collapse the whole or a part of the tree branches.
 */
public class CollapseAllAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.collapseAll");

    private TreeMapper.Side side;

    /**
     * A null element means the whole tree.
     */
    private Object element;

    /**
     * Default CollapseAllAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     * @param element the root element where the collapse should be done (can be
     *            null).
     */
    public CollapseAllAction(TreeMapper treeMapper, Side side, Object element) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        this.element = element;
        // Always enabled; there is no check that anything is expanded.
        setEnabled(true);
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.collapseAll");
    }

    @Override
    public void run() {
        TreeViewer viewer = getTreeMapper().getTreeViewer(side);
        // A null element collapses the whole tree; otherwise only the element's subtree is
        // collapsed, at every level.
        if (element == null)
            viewer.collapseAll();
        else
            viewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
        // Collapsing moves or hides items, so the mapping is redrawn afterwards.
        getTreeMapper().redrawMapping();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
