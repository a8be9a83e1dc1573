/*
 * Push-button action that asks the tree mapper's selection service to undo the selection on one
 * fixed side, and takes its enabled state from the same service.
 */
package org.talend.transform.treemapper.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperActivator;

public class UndoSelectionAction extends TreeMapperAction {

    private static final String LABEL = Messages.getMessage("treemapper.action.undoSelection"); //$NON-NLS-1$

    private Side side;

    public UndoSelectionAction(TreeMapper treeMapper, Side side) {
        super(LABEL, AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // The initial enabled state comes from the same service query that getEnabledState repeats
        // for later updates, so the two must stay in step.
        setEnabled(treeMapper.getSelectionService().canUndoSelection(side));
        setToolTipText(LABEL);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.backward"); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return getTreeMapper().getSelectionService().canUndoSelection(this.side);
    }

    @Override
    public void run() {
        // Uses getTreeMapper rather than the constructor argument, so a mapper set later through
        // setTreeMapper is the one undone.
        getTreeMapper().getSelectionService().undoSelection(this.side);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    /**
     * Greyed variant of the backward icon, shown while the action is disabled.
     */
    public ImageDescriptor getDisabledImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.backwarddisabled"); //$NON-NLS-1$
    }

}
