package org.talend.transform.treemapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Go into folder toolbar action.
 */
public class GoIntoAction extends TreeMapperAction {

    /** Label for action. */
    private static final String LABEL = Messages.getMessage("treemapper.action.goInto");

    private Side side;

    private Object element;

    /**
     * Default GoIntoAction constructor.
     * 
     * @param treeMapper the tree mapper instance.
     * @param side the side of the tree mapper.
     * @param element the element to be set as input in the specified tree
     *        viewer.
     */
    public GoIntoAction(TreeMapper treeMapper, Side side, Object element) {
        super(LABEL, IAction.AS_PUSH_BUTTON, treeMapper);
        this.side = side;
        this.element = element;
        // A null element leaves the action disabled; the short circuit keeps null away from
        // hasChildren.
        setEnabled((element != null) && canGoInto(treeMapper, side, element));
        setToolTipText(LABEL);
    }

    /**
     * Only elements with children can become the viewer input.
     */
    private boolean canGoInto(TreeMapper treeMapper, Side side, Object element) {
        TreeViewer viewer = treeMapper.getTreeViewer(side);
        ITreeContentProvider contentProvider = (ITreeContentProvider) viewer.getContentProvider();
        return contentProvider.hasChildren(element);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        TreeViewer viewer = getTreeMapper().getTreeViewer(side);
        // After this the viewer input differs from the initial one, which is what enables the
        // back-to-parent and back-to-root actions.
        viewer.setInput(element);
        // The mapper is refreshed so that it follows the new tree root.
        getTreeMapper().refresh(true, false);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }
}
