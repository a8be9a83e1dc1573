/*
 * Collapses one side of the tree mapper, either entirely or below a given element, as a
 * push-button action whose text, tooltip and tooltip label all use one fixed label.
 */
package org.talend.transform.dsql.mapper.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.dsql.mapper.DsqlMapperActivator;
import org.talend.transform.dsql.mapper.DsqlMapperImages;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.treemapper.TreeMapper;

public class CollapseAllAction extends DsqlMapperAction {
    
	private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.collapseAll");

	/**
	 * Selects which of the tree mapper's viewers run acts on; it is only read in run.
	 */
	private TreeMapper.Side side;
	private Object element;
	
	/**
	 * Side and element are fixed at construction, so each collapse target needs its own instance.
	 */
	public CollapseAllAction(DsqlMapperServices editor, TreeMapper.Side side, Object element) {
		super(LABEL, IAction.AS_PUSH_BUTTON, editor);
		this.side = side;
		this.element = element;
		setToolTipText(LABEL);
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		// Overridden rather than set in the constructor, so the icon is looked up from the
		// activator each time it is requested.
		return DsqlMapperActivator.getImageDescriptor(DsqlMapperImages.COLLAPSE_KEY);
	}
	
	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

	/**
	 * A null element collapses the whole tree on this side; otherwise only the subtree under
	 * element collapses. The mapping lines are redrawn afterwards because row positions have
	 * changed.
	 */
	@Override
	public void run() {
		final TreeViewer treeViewer = getEditor().getTreeMapper().getTreeViewer(side);
		if (element == null) {
		    treeViewer.collapseAll();
		} else {
		    treeViewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
		}
		getEditor().getTreeMapper().redrawMapping();
	}
}
