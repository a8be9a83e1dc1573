/*
 * A FilteredTree whose control gains a toolbar that subclasses fill through
 * fillFilteredTreeToolbar. updateToolbar refreshes the toolbar's actions and then the toolbar
 * itself, and depends on createControl having built the manager.
 */
package org.talend.transform.flattener.editor.rem;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.transform.flattener.editor.actions.REMAction;

public abstract class REMFilteredTree extends FilteredTree {

    private ToolBarManager toolBarMgr;

    public REMFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {
        super(parent, treeStyle, filter, true);
    }

    public void clearFilter() {
        clearText();
    }

    @Override
    protected void createControl(Composite parent, int treeStyle) {
        // The toolbar is created before the superclass builds its filter and tree controls, so it
        // is the first child of this composite and takes the first cell of the two-column grid;
        // the tree composite then spans both columns.
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            @Override
            public void fillToolBar(ToolBarManager toolbarManager) {
                fillFilteredTreeToolbar(toolbarManager);
            }
        });
        toolBarMgr = toolbarBuilder.createToolBarManager(REMFilteredTree.this);
        super.createControl(parent, treeStyle);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        GridData treeCompoLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeCompoLayoutData.horizontalSpan = 2;
        treeComposite.setLayoutData(treeCompoLayoutData);
    }

    protected abstract void fillFilteredTreeToolbar(ToolBarManager toolbarManager);

    public void updateToolbar() {
        REMAction.updateActions(toolBarMgr);
        // Passing false refreshes only items that are marked dirty.
        toolBarMgr.update(false);
    }
}
