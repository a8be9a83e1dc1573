/*
 * Brings up the workbench properties view from the DSQL map editor and makes it show the current
 * tree mapper selection.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.treemapper.TreeMapper;

/**
 * Show properties view action in the DSQL Map Editor
 *
 */
public class ShowPropertiesAction extends DsqlMapEditorAction {

	/**
	 * Label for action
	 */
	public static final String LABEL = Messages.getMessage("DsqlMapEditorAction.properties");

	/**
	 * Constructor
	 *
	 * @param editor
	 *            : DSQL map editor
	 */
	public ShowPropertiesAction(DsqlMapEditorApi editor) {
		super(LABEL, AS_PUSH_BUTTON, editor);
		setToolTipText(LABEL);
	}

	/**
	 * Open the properties view if closed
	 */
	@Override
	public void run() {
		try {
			// Opening with VIEW_ACTIVATE moves focus to the properties view, so focus is handed
			// back to the tree mapper afterwards.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROP_SHEET, null,
					IWorkbenchPage.VIEW_ACTIVATE);
			TreeMapper treeMapper = getEditor().getTreeMapper();
			treeMapper.setFocus();
			StructuredSelection selection = (StructuredSelection) treeMapper.getSelection();
			// The selection is re-announced only when its first element is a map element, so the
			// newly opened view picks it up. The cast expects the tree mapper to report a
			// StructuredSelection.
			if (selection.getFirstElement() instanceof DSQLMapElem) {
				treeMapper.notifySelectionChanged();
			}
		} catch (PartInitException e) {
			// The checked PartInitException becomes an unchecked DsqlMapEditorException whose
			// message names the properties view id.
			throw new DsqlMapEditorException(
					Messages.getMessage("DsqlMapEditorView.openViewFailed", IPageLayout.ID_PROP_SHEET));
		}

	}

}
