/*
 * Builds a JFace toolbar in a parent composite and fills it from a ToolbarContentProvider:
 * createToolBarManager creates the control with GridData layout, lets the provider add items, then
 * forces an update so the items appear. The style's SWT.BEGINNING bit picks the alignment, and
 * heightHint sets the row height.
 */
package org.talend.transform.flattener.editor.rem;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Creates Toolbar
 */
public class ToolbarBuilder {

    private ToolbarContentProvider contentProvider;

    /**
     * Height hint used by the one-argument constructor.
     */
    public static final int DEFAULT_HEIGHT = 25;

    private int heightHint;

    public ToolbarBuilder(ToolbarContentProvider contentProvider) {
        this(contentProvider, DEFAULT_HEIGHT);
    }

    public ToolbarBuilder(ToolbarContentProvider contentProvider, int heightHint) {
        this.contentProvider = contentProvider;
        this.heightHint = heightHint;
    }

    public ToolBarManager createToolBarManager(Composite parent) {
        return createToolBarManager(parent, SWT.FLAT | SWT.HORIZONTAL | SWT.BEGINNING);
    }

    public ToolBarManager createToolBarManager(Composite parent, int style) {
        ToolBarManager toolbarManager = createToolBar(parent, style);
        contentProvider.fillToolBar(toolbarManager);
        // The forced update creates the widgets for all items the provider just added.
        toolbarManager.update(true);
        return toolbarManager;
    }

    private boolean isBeginningStyle(int style) {
        if ((style & SWT.BEGINNING) != 0) {
            return true;
        }
        return false;
    }

    private ToolBarManager createToolBar(Composite parent, int style) {
        ToolBarManager toolbarManager = new ToolBarManager(style);
        // For example, the default style includes SWT.BEGINNING and aligns at the beginning, while
        // SWT.FLAT alone gives HORIZONTAL_ALIGN_END.
        int gridDataStyle = isBeginningStyle(style) ? GridData.HORIZONTAL_ALIGN_BEGINNING : GridData.HORIZONTAL_ALIGN_END;
        ToolBar toolbar = toolbarManager.createControl(parent);
        GridData toolbarLayoutdata = new GridData(gridDataStyle);
        toolbarLayoutdata.heightHint = heightHint;
        toolbar.setLayoutData(toolbarLayoutdata);
        return toolbarManager;
    }
}
