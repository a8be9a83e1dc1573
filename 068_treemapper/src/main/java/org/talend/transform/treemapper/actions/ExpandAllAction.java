package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperActivator;

/**
 * Expand the whole or a part of the tree branches.
 */
public class ExpandAllAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.expandAll");

    private TreeMapper.Side side;

    /**
     * A null element means the whole tree.
     */
    private Object element;

    /**
     * Default ExpandAllAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     * @param element the root element where the expansion should be done (can be
     *            null).
     */
    public ExpandAllAction(TreeMapper treeMapper, Side side, Object element) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);

        this.side = side;
        this.element = element;

        // Always enabled; there is no check that anything is collapsed.
        setEnabled(true);
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.expandAll");
    }

    @Override
    public void run() {
        TreeViewer viewer = getTreeMapper().getTreeViewer(side);
        // A null element expands the whole tree; otherwise only the element's subtree is expanded,
        // at every level.
        if (element == null)
            viewer.expandAll();
        else
            viewer.expandToLevel(element, TreeViewer.ALL_LEVELS);
        // Expanding moves or reveals items, so the mapping is redrawn afterwards.
        getTreeMapper().redrawMapping();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
