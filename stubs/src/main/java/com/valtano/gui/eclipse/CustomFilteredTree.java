// Stand-in for the host's Eclipse GUI helpers: a filtered tree with a toolbar beside its filter text
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class CustomFilteredTree extends FilteredTree {

    private ToolBarManager _toolBarManager;

    public CustomFilteredTree(Composite parent, int treeStyle, PatternFilter filter) {
        super(parent, treeStyle, filter, true, true);
    }

    @Override
    protected Composite createFilterControls(Composite parent) {
        Composite controls = super.createFilterControls(parent);
        _toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
        _toolBarManager.createControl(parent).setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        if (parent.getLayout() instanceof GridLayout) {
            ((GridLayout) parent.getLayout()).numColumns++;
        }
        fillFilteredTreeToolbar(_toolBarManager);
        _toolBarManager.update(true);
        return controls;
    }

    /**
     * Subclasses add their actions to the toolbar.
     */
    protected void fillFilteredTreeToolbar(ToolBarManager toolbarManager) {
    }

    public ToolBarManager getToolBarManager() {
        return _toolBarManager;
    }

    public void updateToolbar() {
        if (_toolBarManager != null) {
            _toolBarManager.update(true);
        }
    }

    public void clearFilter() {
        clearText();
    }
}
