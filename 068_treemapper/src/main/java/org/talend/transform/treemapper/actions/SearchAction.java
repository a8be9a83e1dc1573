/*
 * Toolbar button that runs a search on one tree side using the pattern already typed in that
 * side's search control. It is enabled only while a pattern is defined and has its own disabled
 * image.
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
 * Search text toolbar action.
 */
public class SearchAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.search");

    /** the side of the tree mapper. */
    private Side side;

    /**
     * Default SearchAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     */
    public SearchAction(TreeMapper treeMapper, Side side) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // Set from the same condition getEnabledState reports, so the button is usable from the
        // start when a pattern already exists.
        setEnabled(treeMapper.getSearchControl(side).hasDefinedPattern());
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.search");
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.actions.TreeMapperAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        return getTreeMapper().getSearchControl(side).hasDefinedPattern();
    }

    @Override
    public void run() {
        // Runs synchronously with a busy cursor on the default display, so the UI shows work in
        // progress until search returns.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            
            @Override
            public void run() {
                // The pattern is fetched from the control and handed straight back to it, so the
                // search uses the text currently in the field rather than a copy kept by the
                // action.
                String pattern = getTreeMapper().getSearchControl(side).getPattern();
                getTreeMapper().getSearchControl(side).search(pattern);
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
        // Disabled image, shown while no pattern is defined.
        return TreeMapperActivator.getImageDescriptor("org.talend.transform.treemapper.images.searchdisabled");
    }
}
