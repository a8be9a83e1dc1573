package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperActivator;

/**
 * Jump to next search toolbar action.
 */
public class NextSearchAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.nextSearch");

    /** the side of the tree mapper. */
    private Side side;

    /**
     * Default NextSearchAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     */
    public NextSearchAction(TreeMapper treeMapper, Side side) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // The enabled state comes from the search service, while run goes through the search
        // control.
        setEnabled(treeMapper.getSearchService(side).hasNext());
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        // Image used while enabled; getDisabledImageDescriptor supplies the disabled one.
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.down");
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.actions.TreeMapperAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        // Rechecked from the search service on each update, because moving through results changes
        // it.
        return getTreeMapper().getSearchService(side).hasNext();
    }

    @Override
    public void run() {
        // Moves to the next result through the search control.
        getTreeMapper().getSearchControl(side).showNext();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getDisabledImageDescriptor()
     */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.downdisabled");
    }
}
