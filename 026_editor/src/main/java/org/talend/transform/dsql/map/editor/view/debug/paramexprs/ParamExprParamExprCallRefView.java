/*
 * Debug view that pairs a tree of parameterized expression definitions with a text panel listing
 * the call references for the selected definition. The base tree view builds the tree from the
 * content and label providers returned here, and createRightPart supplies the right panel, a
 * ParamExprParamExprCallRefViewer kept in viewer. Selection changes reach viewer.setInput through
 * the listener added in configureTreeViewer: exactly one selected node is shown, and anything else
 * clears the panel. setEditor passes the editor on to the viewer, which uses it for the lookup.
 */
package org.talend.transform.dsql.map.editor.view.debug.paramexprs;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.SashForm;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprTreeContentProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugTreeView;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class ParamExprParamExprCallRefView extends DsqlMapDebugTreeView {

	private ParamExprParamExprCallRefViewer viewer ;

	@Override
	public String getTitle() {
		return "Param Expr 2";
	}

	@Override
	public String getToolTip() {
		return "Param Expr to Param Expr Call Refs";
	}

	@Override
	protected ITreeContentProvider getTreeContentProvider() {
		return new DsqlParamExprTreeContentProvider();
	}

	@Override
	protected LabelProvider getTreeLabelProvider() {
		// Each node is cast to DSQLParamExprDefinition and labelled by its name, so the tree must
		// hold only such definitions.
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DSQLParamExprDefinition) element).getName();
			}
		};
	}

	@Override
	protected void createRightPart(SashForm sashForm) {
		viewer = new ParamExprParamExprCallRefViewer();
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
					DSQLParamExprDefinition paramExprDef = (DSQLParamExprDefinition) structuredSelection.getFirstElement();
					viewer.setInput(paramExprDef);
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
		// viewer exists only after createRightPart, so this needs that call to have run first or
		// it throws NullPointerException.
		viewer.setEditor(editor);
	}

	@Override
	protected int[] getSashFormWeights() {
		// The tree gets one share and the reference text two shares of the sash, that is one third
		// and two thirds.
		return new int[] {1, 2};
	}
}
