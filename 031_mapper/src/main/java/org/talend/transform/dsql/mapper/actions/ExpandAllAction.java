/*
 * Expands one side of the tree mapper, starting from a given element or from the viewer's input.
 * While it works it turns off tree redraw and switches the content provider's auto-expand flag,
 * and finally blocks restore both. run does a full expansion inside a progress dialog and can be
 * cancelled; expandToLevel does the same on the calling thread down to a given depth, without
 * progress. Both walk the tree through expandRecursively, which expands one level at a time on the
 * display thread. It follows unexpanded references only when auto-expand is on, and a stack of
 * reference ids on the current path stops it at cycles.
 */
package org.talend.transform.dsql.mapper.actions;

import com.valtano.transform.runtime.monitor.SimpleProgressMonitor;

import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.common.ui.dialog.TimeTriggeredProgressMonitorDialog;
import org.talend.transform.dsql.mapper.DsqlMapperActivator;
import org.talend.transform.dsql.mapper.DsqlMapperImages;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.mapper.tree.IDsqlTreeContentProvider;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.treemapper.TreeMapper;

public class ExpandAllAction extends DsqlMapperAction {
    
    private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.expandAll");

    private TreeMapper.Side side;
    /**
     * Null means the expansion starts from the viewer's input.
     */
    private Object element;
    

    private boolean autoExpand = false;
    
	public ExpandAllAction(DsqlMapperServices editor, TreeMapper.Side side, Object element) {
		super(LABEL, IAction.AS_PUSH_BUTTON, editor);
		this.side = side;
		this.element = element;
		setToolTipText(LABEL);
	}

    public boolean isAutoExpand() {
        return autoExpand;
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlMapperActivator.getImageDescriptor(DsqlMapperImages.EXPAND_KEY);
	}
	
	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
	    final TreeViewer treeViewer = getEditor().getTreeMapper().getTreeViewer(side);
	    final IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) treeViewer.getContentProvider();
	    Object elemToExpand = element != null ? element : treeViewer.getInput();
	    
	    DsqlMapElementRef elemRefToExpand = getDsqlMapElementRef(elemToExpand, contentProvider);
        // Reference following is turned on only when the start resolves to a reference that is not
        // yet expanded. For a plain element or an already expanded reference it stays off, and
        // expandRecursively then stops at any unexpanded reference below.
        final boolean localAutoExpand = elemRefToExpand == null ? false : !elemRefToExpand.isExpanded();
        
        final Stack<String> expandedRefIdStack = new Stack<>(); 
        // Copied into a final local so that the anonymous runnable can capture it.
        final Object elemToExpand_ = elemToExpand;
        // Saved so that finally can restore the provider's own setting, whatever the walk does.
        boolean autoExpandInContentProvider = contentProvider.isAutoExpand();
        
        try {
            // Redraw is suspended so that each one-level expansion does not repaint the tree;
            // finally turns it back on even if the dialog throws.
            treeViewer.getTree().setRedraw(false);
            contentProvider.setAutoExpand(localAutoExpand);
            TimeTriggeredProgressMonitorDialog dialog = new TimeTriggeredProgressMonitorDialog(Display.getDefault().getActiveShell(), 1000);
            // With fork set to true, JFace runs the walk on a worker thread, which is why every
            // viewer call inside the walk goes through syncExpandToLevel. Cancel is allowed.
            dialog.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    ProgressMonitor pm = new SimpleProgressMonitor(monitor);
                    expandAll(treeViewer, contentProvider, localAutoExpand, elemToExpand_, expandedRefIdStack, pm);
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // ignore
        } finally {
            contentProvider.setAutoExpand(autoExpandInContentProvider);
            treeViewer.getTree().setRedraw(true);
        }
		// The mapping is redrawn after the tree is restored because expanding moves the items the
		// mapping is drawn against.
		getEditor().getTreeMapper().redrawMapping();
	}
	
    protected void expandAll(TreeViewer treeViewer, IDsqlTreeContentProvider contentProvider,
                          boolean localAutoExpand, Object elemToExpand, Stack<String> expandedRefIdStack, ProgressMonitor monitor) {
        // The total is unknown, so progress shows activity only; each visited node reports one
        // unit of work.
        monitor.beginTask("Expand All", ProgressMonitor.UNKNOWN);
        expandRecursively(treeViewer, contentProvider, elemToExpand, expandedRefIdStack, 0, TreeViewer.ALL_LEVELS, localAutoExpand, monitor);
    }
    
    /**
     * Runs on the caller's thread with a no-op monitor. For example, level 2 from the root expands
     * the root and its direct children, since a child at level 1 meets the check (1+1) >= 2 and
     * stops.
     */
    public void expandToLevel(TreeViewer treeViewer, Object element, int level) {
        IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) treeViewer.getContentProvider();
        Object elemToExpand = element != null ? element : treeViewer.getInput();
        DsqlMapElementRef elemRefToExpand = getDsqlMapElementRef(elemToExpand, contentProvider);
        boolean localAutoExpand = elemRefToExpand == null ? false : !elemRefToExpand.isExpanded();
        Stack<String> expandedRefIdStack = new Stack<>(); 
        boolean autoExpandInContentProvider = contentProvider.isAutoExpand();
        
        try {
            treeViewer.getTree().setRedraw(false);
            contentProvider.setAutoExpand(localAutoExpand);
            expandRecursively(treeViewer, contentProvider, elemToExpand, expandedRefIdStack, 0, level, localAutoExpand, new NullProgressMonitor());
        } finally {
            contentProvider.setAutoExpand(autoExpandInContentProvider);
            treeViewer.getTree().setRedraw(true);
        }
    }
	
    protected void expandRecursively(TreeViewer treeViewer, IDsqlTreeContentProvider contentProvider, Object element, Stack<String> expandedRefIdStack, 
            int currentLevel, int maxLevel, boolean autoExpand, ProgressMonitor monitor) {
        // Cancellation is checked on entry to each node, so it stops the walk at the next node and
        // leaves the nodes already expanded open.
        if (monitor.isCanceled()) {
            return;
        }
        monitor.worked(1);
        String refId = null;
        DsqlMapElementRef mapElementRef = getDsqlMapElementRef(element, contentProvider);
        // An unexpanded reference is entered only when auto-expand is on; its id then feeds the
        // cycle check and the path stack.
        if (mapElementRef != null && !mapElementRef.isExpanded()) {
            if (!autoExpand) {
                return;
            }
            refId = mapElementRef.getMapElemRef().getRefId();
            // The same reference id is already on the path to this node, so following it again
            // would recurse forever; this branch stops here.
            if (wasAlreadyExpanded(expandedRefIdStack, refId)) {
                return;
            }
        }
        if (contentProvider.hasChildren(element)) {
            syncExpandToLevel(treeViewer, element, 1);
            // ALL_LEVELS is negative, so this test never stops a full expansion; a non-negative
            // maxLevel stops the walk after the node at depth maxLevel - 1 has been opened.
            if (maxLevel >= 0 && (currentLevel + 1) >= maxLevel) {
                return;
            }
            // refId is set only for references being followed, and the pops below match these
            // pushes under the same tests, so the stack holds only the references on the path
            // above the current node.
            if (refId != null) {
                expandedRefIdStack.push(refId);
                if (mapElementRef.isExpanded()) {
                    expandedRefIdStack.push(mapElementRef.getExpandedMapElemRef().getId());
                }
            }
            Object[] children = contentProvider.getDsqlChildren(element);
            for (Object child : children) {
                expandRecursively(treeViewer, contentProvider, child, expandedRefIdStack, currentLevel + 1, maxLevel, autoExpand, monitor);
            }
            if (refId != null) {
                if (mapElementRef.isExpanded()) {
                    expandedRefIdStack.pop();
                }
                expandedRefIdStack.pop();
            }
        }
    }

    /**
     * The level argument is ignored and exactly one level is expanded, because expandRecursively
     * handles depth. syncExec runs the expansion on the UI thread and waits for it, which the
     * worker thread used by run needs.
     */
    protected void syncExpandToLevel(final TreeViewer treeViewer, 
            final Object element, @SuppressWarnings("unused") int level) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                treeViewer.expandToLevel(element, 1);
            }
        });

    }

    /**
     * Resolves the reference behind a node. A reference node is returned as itself; for an array
     * whose items are references, the item is returned directly or through the content provider.
     * Any other node gives null, which turns off reference handling for it.
     */
    protected DsqlMapElementRef getDsqlMapElementRef(Object element, IDsqlTreeContentProvider contentProvider) {
        if (element instanceof DsqlMapElementRef) {
            return (DsqlMapElementRef) element;
        } else if (element instanceof DSQLMapElem) {
            if (DsqlMapServicesUtils.isArrayOfMapElemRef((DSQLMapElem)element)) {
                DSQLMapElem arrayItem = ((DSQLMapArray)element).getItem();
                if (arrayItem instanceof DsqlMapElementRef) {
                    return (DsqlMapElementRef) arrayItem;
                } else {
                    return contentProvider.getMapElementRef(arrayItem);
                }
            }
        }
        return null;
    }

    protected boolean wasAlreadyExpanded(Stack<String> expandedRefIdStack, String refId) {
        // Scans the whole stack from the bottom and compares ids with equals, so the cost grows
        // with the depth of nested references.
        for (int i = 0; i < expandedRefIdStack.size(); i++) {
            if (expandedRefIdStack.get(i).equals(refId)) {
                return true;
            }
        }
        return false;
    }
    
}
