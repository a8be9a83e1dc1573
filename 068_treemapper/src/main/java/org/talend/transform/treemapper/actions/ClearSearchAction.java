/*
 * Toolbar button that empties the search pattern of one tree side. It is enabled while that side's
 * search control holds a defined pattern, and it has its own disabled image.
 */
package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperActivator;

/**
 * Clear search field toolbar action.
 */
public class ClearSearchAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.clearSearch");
    private Side side;

    /**
     * Default ClearSearchAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     */
    public ClearSearchAction(TreeMapper treeMapper, Side side) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // The same test as getEnabledState, applied once here so the button starts in the right
        // state.
        setEnabled(treeMapper.getSearchControl(side).hasDefinedPattern());
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.clear");
    }
    
    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.actions.TreeMapperAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        return getTreeMapper().getSearchControl(side).hasDefinedPattern();
    }

    /**
     * Clear the search toolbar field.
     */
    @Override
    public void run() {
        // BusyIndicator.showWhile runs the runnable synchronously on this thread and shows the
        // busy cursor until clearPattern returns; nothing runs in the background.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            
            @Override
            public void run() {
                // The side comes from the enclosing action's field, so each instance clears only
                // its own tree's search.
                getTreeMapper().getSearchControl(side).clearPattern();
            }
        });        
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
        // Image shown while the action is disabled, which is when no pattern is defined.
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.cleardisabled");
    }    
}
