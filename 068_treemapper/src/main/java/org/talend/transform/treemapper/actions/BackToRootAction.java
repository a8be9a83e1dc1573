/*
 * Returns one tree side of the mapper to its initial input, the one the mapper content provider
 * derives from the mapper input for that side. The action is enabled only while the viewer shows
 * some other input.
 */
package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Go back to root toolbar action.
 */
public class BackToRootAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.goBackToRoot");

    private Side side;

    /**
     * Default BackToRootAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     */
    public BackToRootAction(TreeMapper treeMapper, Side side) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // Computed once at construction; no getEnabledState override here recomputes it.
        setEnabled(canBackToRoot(treeMapper, side));
        setToolTipText(LABEL);
    }

    private boolean canBackToRoot(TreeMapper treeMapper, Side side) {
        Object mapperInput = treeMapper.getInput();
        Object initialTreeViewerInput = treeMapper.getContentProvider().getTreeInput(mapperInput, side);
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object currentTreeViewerInput = treeViewer.getInput();
        
        // Identity check only, with no parent test, so any other input object enables the action.
        if (currentTreeViewerInput != initialTreeViewerInput) {
            return true;
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        TreeMapper treeMapper = getTreeMapper();
        Object mapperInput = treeMapper.getInput();
        // The root is looked up again from the current mapper input rather than stored, so it
        // follows a mapper input set after this action was built.
        Object treeViewerInput = treeMapper.getContentProvider().getTreeInput(mapperInput, side);
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        treeViewer.setInput(treeViewerInput);
        treeMapper.refresh(true, false);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
