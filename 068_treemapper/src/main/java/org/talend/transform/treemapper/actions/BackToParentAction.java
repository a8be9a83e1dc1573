/*
 * Steps one tree side of the mapper up one level. The action is enabled only after that side's
 * viewer has been moved below its initial tree input, and running it replaces the viewer input
 * with the content provider's parent of the current input, then refreshes the mapper.
 */
package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.TreeMapperContentProvider;

/**
 * Go back to parent toolbar action.
 */
public class BackToParentAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.goBackToParent");
    private Side side;

    /**
     * Default BackToParentAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     */
    public BackToParentAction(TreeMapper treeMapper, Side side) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        // Enablement is decided once here, from the state at construction; this class does not
        // override getEnabledState.
        setEnabled(canBackToParent(treeMapper, side));
        setToolTipText(LABEL);
    }

    /**
     * Example: with initial input R, going into A and then into its child B leaves B as input; B
     * is not R and its parent A is non-null, so the result is true, and run makes A the input.
     */
    private boolean canBackToParent(TreeMapper treeMapper, Side side) {
        TreeMapperContentProvider mapperContentProvider = treeMapper.getContentProvider();
        Object initialTreeViewerInput = mapperContentProvider.getTreeInput(treeMapper.getInput(), side);
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object currentTreeViewerInput = treeViewer.getInput();
        
        // Compared by identity, so an input that is equal to the initial one but is a different
        // object still counts as moved.
        if (currentTreeViewerInput != initialTreeViewerInput) {
            ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
            // A null parent means there is no level above to return to, so the action stays
            // disabled.
            if (contentProvider.getParent(currentTreeViewerInput) != null) {
                return true;
            }
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        TreeMapper treeMapper = getTreeMapper();
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object currentTreeViewerInput = treeViewer.getInput();
        ITreeContentProvider contentProvider = (ITreeContentProvider) treeViewer.getContentProvider();
        Object newInput = contentProvider.getParent(currentTreeViewerInput);
        treeViewer.setInput(newInput);
        treeMapper.refresh(true, false);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
