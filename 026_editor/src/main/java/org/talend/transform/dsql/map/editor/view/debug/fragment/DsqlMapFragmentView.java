/*
 * Shows a tree of mapping elements on one side of a sash and a fragment viewer on the other, and
 * wires the tree's selection to the viewer. The tree uses the model content provider for the right
 * mapper side. Selecting exactly one element pushes it into the viewer, and any other selection
 * clears it. The fragment viewer is built in createRightPart, so it must exist before setEditor
 * forwards the editor to it.
 */
package org.talend.transform.dsql.map.editor.view.debug.fragment;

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

/**
 * This view displays the fragments of a mapping element
 * 
 */

public class DsqlMapFragmentView extends DsqlMapDebugTreeView {

    // ui
    private DsqlMapFragmentViewer fragmentViewer;

    @Override
    public String getTitle() {
        return "Fragments";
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
        // Created here rather than at construction, so fragmentViewer stays null until this runs;
        // setEditor and the selection listener both depend on it.
        fragmentViewer = new DsqlMapFragmentViewer();
        fragmentViewer.createControl(sashForm);
    }

    @Override
    protected void configureTreeViewer(final TreeViewer treeViewer) {
        super.configureTreeViewer(treeViewer);
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection structuredSelection = event.getStructuredSelection();
                // Only a single selection has one element to show; no selection or several rows
                // (size 2, say) clear the viewer instead.
                if (structuredSelection.size() == 1) {
                    // The cast is unchecked, so every element the content provider returns must be
                    // a DSQLMapElem.
                    DSQLMapElem mapElem = (DSQLMapElem) structuredSelection.getFirstElement();
                    fragmentViewer.setInput(mapElem);
                } else {
                    fragmentViewer.setInput(null);
                }
            }
        });
    }

    @Override
    public void setEditor(DsqlMapEditorApi editor) {
        super.setEditor(editor);
        fragmentViewer.setEditor(editor);
    }

    @Override
    protected int[] getSashFormWeights() {
        // Splits the sash one part to two in child order: of 900 pixels, the first child gets 300
        // and the second 600.
        return new int[] { 1, 2 };
    }
}
