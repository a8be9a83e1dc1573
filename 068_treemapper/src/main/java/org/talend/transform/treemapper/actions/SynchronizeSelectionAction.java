/*
 * Check-box toolbar action that turns selection synchronization between the two trees on and off.
 * The checked state mirrors the selection service, and the tooltip names what a click will do,
 * which is the opposite of the current state.
 */
package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperActivator;

/**
 * Synchronize the selection of trees toolbar action.
 */
public class SynchronizeSelectionAction extends TreeMapperAction {

    /** Label for toolbar action "Synchronize selection". */
    private static final String LABEL_SYNC = Messages.getMessage("treemapper.action.syncSelection");

    /** Label for toolbar action "Don't synchronize selection". */
    private static final String LABEL_NOT_SYNC = Messages.getMessage("treemapper.action.unsyncSelection");

    /**
     * Default SynchronizeSelectionAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     */
    public SynchronizeSelectionAction(TreeMapper treeMapper) {
        // The AS_CHECK_BOX style gives the action a checked state, which is set just below from
        // the service.
        super(LABEL_SYNC, IAction.AS_CHECK_BOX, treeMapper);
        setToolTipText(LABEL_SYNC);
        setEnabled(true);
        setChecked(treeMapper.getSelectionService().isSelectionSynchronized());
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.sync");
    }

    @Override
    protected boolean getCheckedState() {
        return getTreeMapper().getSelectionService().isSelectionSynchronized();
    }

    @Override
    protected boolean getEnabledState() {
        return true;
    }

    @Override
    protected String getToolTipLabel() {
        // While synchronized, the tooltip offers to stop it; otherwise it offers to start it.
        return getTreeMapper().getSelectionService().isSelectionSynchronized() ? LABEL_NOT_SYNC : LABEL_SYNC;
    }

    @Override
    public void run() {
        boolean selectionSynchronized = getTreeMapper().getSelectionService().isSelectionSynchronized();
        // Toggles the flag held by the selection service, the value that getCheckedState and
        // getToolTipLabel both read.
        getTreeMapper().getSelectionService().setSelectionSynchronized(!selectionSynchronized);
        // Read back from the service rather than set from the local negation, so the box shows
        // what the service holds after the change.
        setChecked(getCheckedState());
    }

    @Override
    public void update() {
        super.update();
        // Resynced after super.update so the box follows the service even when the flag was
        // changed by something other than this action.
        setChecked(getCheckedState());
    }
}
