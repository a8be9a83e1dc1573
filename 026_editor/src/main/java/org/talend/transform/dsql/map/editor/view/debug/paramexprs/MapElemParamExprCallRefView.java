/*
 * Debug view that pairs a tree built from the RIGHT side of the mapping with a text panel listing
 * the parameterized expression call references of the selected map element. The base tree view
 * gets the tree's content and label providers from here, and createRightPart supplies the right
 * panel, a MapElemParamExprCallRefViewer kept in viewer. A selection in the tree reaches
 * viewer.setInput through the listener added in configureTreeViewer. setEditor hands the editor on
 * to the viewer, which needs it to look the references up.
 */
package org.talend.transform.dsql.map.editor.view.debug.paramexprs;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.SashForm;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugTreeView;
import org.talend.transform.dsql.map.editor.view.debug.DsqlModelTreeContentProvider;
import org.talend.transform.dsql.map.editor.view.debug.DsqlModelTreeLabelProvider;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.treemapper.TreeMapper;

public class MapElemParamExprCallRefView extends DsqlMapDebugTreeView {

	private MapElemParamExprCallRefViewer viewer ;

	@Override
	public String getTitle() {
		return "Param Expr 1";
	}

	@Override
	public String getToolTip() {
		return "Map Elem to Param Expr Call Refs";
	}

	@Override
	protected ITreeContentProvider getTreeContentProvider() {
		return new DsqlModelTreeContentProvider(TreeMapper.Side.RIGHT);
	}

	@Override
	protected LabelProvider getTreeLabelProvider() {
		return new DsqlModelTreeLabelProvider();
	}

	@Override
	protected void createRightPart(SashForm sashForm) {
		viewer = new MapElemParamExprCallRefViewer();
		viewer.createControl(sashForm);
	}

	@Override
	protected void configureTreeViewer(TreeViewer treeViewer) {
		super.configureTreeViewer(treeViewer);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection structuredSelection = event.getStructuredSelection();
				if (structuredSelection.size() == 1) {
					// 1 selected element
					DSQLMapElem mapElem = (DSQLMapElem) structuredSelection.getFirstElement();
					viewer.setInput(mapElem);
				} else {
					// no selected element or multiple selected elements
					viewer.setInput(null);
				}
			}
		});
	}

	@Override
	public void setEditor(DsqlMapEditorApi editor) {
		super.setEditor(editor);
		// viewer is only assigned in createRightPart, so that call must have happened before this
		// one or this line throws NullPointerException.
		viewer.setEditor(editor);
	}

	@Override
	protected int[] getSashFormWeights() {
		// Weights 1 and 2 give the tree one third of the sash and the reference text two thirds.
		return new int[] {1, 2};
	}
}
