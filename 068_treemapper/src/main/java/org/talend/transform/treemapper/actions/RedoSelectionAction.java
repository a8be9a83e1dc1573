package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperActivator;

/**
 * Redo selected element in tree toolbar action.
 */
public class RedoSelectionAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.redoSelection");

    /** the side of the tree mapper. */
    private Side side;

    /**
     * Default RedoSelectionAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     */
    public RedoSelectionAction(TreeMapper treeMapper, Side side) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // Enabled only when the selection service can redo a selection for this side.
        setEnabled(treeMapper.getSelectionService().canRedoSelection(side));
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        // Image used while enabled; getDisabledImageDescriptor supplies the disabled one.
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.forward");
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.actions.TreeMapperAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        // Rechecked on each update, because every redo or new selection can change it.
        return getTreeMapper().getSelectionService().canRedoSelection(side);
    }

    @Override
    public void run() {
        // The redo applies only to this action's side.
        getTreeMapper().getSelectionService().redoSelection(side);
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
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.forwarddisabled");
    }
}
