// Stand-in for the host's Eclipse GUI helpers: makes a toolbar in a grid-layout composite, filled by its content provider
package com.valtano.gui.eclipse;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class ToolbarBuilder {

    public enum Position {
        LEFT, CENTER, RIGHT
    }

    private final ToolbarContentProvider _contentProvider;

    private final boolean _grabHorizontal;

    private final int _heightHint;

    public ToolbarBuilder(ToolbarContentProvider contentProvider) {
        this(contentProvider, false, SWT.DEFAULT);
    }

    /**
     * A height hint of SWT.DEFAULT (or -1) leaves the height to the toolbar.
     */
    public ToolbarBuilder(ToolbarContentProvider contentProvider, int heightHint) {
        this(contentProvider, false, heightHint);
    }

    public ToolbarBuilder(ToolbarContentProvider contentProvider, boolean grabHorizontal, int heightHint) {
        _contentProvider = contentProvider;
        _grabHorizontal = grabHorizontal;
        _heightHint = heightHint;
    }

    public ToolBarManager createToolBarManager(Composite parent) {
        return createToolBarManager(parent, SWT.FLAT | SWT.HORIZONTAL, Position.LEFT);
    }

    public ToolBarManager createToolBarManager(Composite parent, int style) {
        return createToolBarManager(parent, style, Position.LEFT);
    }

    public ToolBarManager createToolBarManager(Composite parent, Position position) {
        return createToolBarManager(parent, SWT.FLAT | SWT.HORIZONTAL, position);
    }

    public ToolBarManager createToolBarManager(Composite parent, int style, Position position) {
        ToolBarManager manager = new ToolBarManager(style);
        ToolBar toolbar = manager.createControl(parent);
        int align = position == Position.RIGHT ? SWT.END : position == Position.CENTER ? SWT.CENTER : SWT.BEGINNING;
        GridData data = new GridData(align, SWT.CENTER, _grabHorizontal, false);
        data.heightHint = _heightHint;
        toolbar.setLayoutData(data);
        _contentProvider.fillToolBar(manager);
        manager.update(true);
        return manager;
    }
}
