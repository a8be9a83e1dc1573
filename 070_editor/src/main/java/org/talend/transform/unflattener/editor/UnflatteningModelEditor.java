/*
 * Builds and runs a filtered tree editor that displays an unflattening model and acts as the
 * selection provider for its tree viewer. The setters choose the columns, the context menu,
 * drag-and-drop and the undo/redo buttons, and they take effect when createContorl builds the
 * widgets. The one controller, made by the constructor that takes an EditorUnflattenerImpl, is
 * given to the menu actions, the undo/redo actions, the node label provider and the name editing
 * support. Calls must follow an order: setters first, then createContorl, then setModel, because
 * setModel, refresh and updateToolbar use the viewer and modelTree that createContorl assigns.
 * After each change, refresh re-reads the viewer and re-evaluates the toolbar actions.
 */
package org.talend.transform.unflattener.editor;

import com.valtano.gui.eclipse.CustomFilteredTree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.transform.unflattener.editor.actions.AddArrayAction;
import org.talend.transform.unflattener.editor.actions.AddGroupByAction;
import org.talend.transform.unflattener.editor.actions.AddRecordAction;
import org.talend.transform.unflattener.editor.actions.CollapseAllAction;
import org.talend.transform.unflattener.editor.actions.ConvertGroupbyArrayItemTypeAction;
import org.talend.transform.unflattener.editor.actions.ConvertGroupbyArrayTypeAction;
import org.talend.transform.unflattener.editor.actions.CopyAction;
import org.talend.transform.unflattener.editor.actions.CutAction;
import org.talend.transform.unflattener.editor.actions.DeleteAction;
import org.talend.transform.unflattener.editor.actions.ExpandAllAction;
import org.talend.transform.unflattener.editor.actions.PasteAction;
import org.talend.transform.unflattener.editor.actions.PasteAsSiblingAction;
import org.talend.transform.unflattener.editor.actions.RedoAction;
import org.talend.transform.unflattener.editor.actions.SelectAsGroupbyElementAction;
import org.talend.transform.unflattener.editor.actions.UndoAction;
import org.talend.transform.unflattener.editor.actions.UnflatAction;
import org.talend.transform.unflattener.editor.internal.NewNameEditingSupport;
import org.talend.transform.unflattener.editor.internal.NodeCellLabelProvider;
import org.talend.transform.unflattener.editor.internal.PathCellLabelProvider;
import org.talend.transform.unflattener.editor.internal.UnflatContentProvider;
import org.talend.transform.unflattener.editor.internal.UnflatteningModelDragListener;
import org.talend.transform.unflattener.editor.internal.UnflatteningModelDropListener;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflatteningModelEditor implements ISelectionProvider, IUnflattenerEditor {

    /**
     * Used as the header text of the NODES column, so setName must be called before createContorl
     * to have any effect.
     */
    private String name;
    private Composite composite;
    private TreeViewer viewer;
    private UnflatteningModelController controller;
    private UnflatteningModel model;
    private CustomFilteredTree modelTree;
    private NodeCellLabelProvider nodesLabelProvider;

    /**
     * These flags are read while the widgets are built: the popup and drag-and-drop flags in
     * createContorl and the undo/redo flag when the toolbar is filled, so they must be set before
     * createContorl.
     */
    private boolean enableUndoRedo = false;
    private boolean enablePopupMenu = false;
    private boolean enableDragAndDrop = false;

    public final static Column[] DEFAULT_COLUMNS = { Column.NODES };

    /**
     * Defaults to a single NODES column; setColumns replaces the whole array, and its order
     * becomes the left-to-right column order.
     */
    private Column[] columns = DEFAULT_COLUMNS;

    public enum Column {
        NODES, CURRENT_PATH
    }

    /**
     * With this constructor the controller stays null, so clear skips clearing the cut/copy
     * contents.
     */
    public UnflatteningModelEditor() {
    }

    public UnflatteningModelEditor(EditorUnflattenerImpl unflattener) {
        controller = new UnflatteningModelController(this, unflattener);
    }

    public Control getControl() {
        return composite;
    }

    /**
     * Passing null empties the tree; clear and dispose rely on this. The filter text is also
     * reset, so a stale pattern does not hide nodes of the new model.
     */
    public void setModel(UnflatteningModel model) {
        this.model = model;
        viewer.setInput(model);
        modelTree.clearFilter();
        updateToolbar();
    }

    public UnflatteningModel getModel() {
        return model;
    }

    public UnflatteningModelController getController() {
        return controller;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColumns(Column... columns) {
        this.columns = columns;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /**
     * Besides the context menu, this flag also turns on in-place renaming in the NODES column (see
     * addNodesColumn).
     */
    public void setEnablePopupMeunu(boolean enablePopupMenu) {
        this.enablePopupMenu = enablePopupMenu;
    }

    public void setEnableDragAndDrop(boolean enableDragAndDrop) {
        this.enableDragAndDrop = enableDragAndDrop;
    }

    public void setEnableUndoRedo(boolean enableUndoRedo) {
        this.enableUndoRedo = enableUndoRedo;
    }

    public Control createContorl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        modelTree = new CustomFilteredTree(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.MULTI, new PatternFilter()) {

            // The filtered tree calls back here to fill its own toolbar, so the editor decides
            // which actions the toolbar holds.
            @Override
            protected void fillFilteredTreeToolbar(ToolBarManager toolbarManager) {
                UnflatteningModelEditor.this.fillEditorToolBar(toolbarManager);
            }

            // Before the standard toolbar update, each action's state is re-evaluated against the
            // current selection and model; setModel and refresh reach this through updateToolbar.
            @Override
            public void updateToolbar() {
                UnflatAction.updateActions(modelTree.getToolBarManager());
                super.updateToolbar();
            }
        };
        viewer = modelTree.getViewer();
        // setup tree
        viewer.getTree().setLinesVisible(true);
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new UnflatContentProvider());

        // Columns are created in array order. If NODES is absent, nodesLabelProvider stays null.
        for (Column column : columns) {
            addColumn(column);
        }

        if (enablePopupMenu) {
            configurePopupMenu();
        }
        if (enableDragAndDrop) {
            configureDragAndDrop();
        }
        return composite;
    }

    private void addColumn(Column column) {
        switch (column) {
        case NODES:
            addNodesColumn();
            break;
        case CURRENT_PATH:
            addPathColumn();
            break;
        }
    }

    private TreeViewerColumn addNodesColumn() {
        // Width 450 pixels, left aligned, resizable; the header is the editor name, or empty text
        // if setName was never called.
        final TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, name, 450, true, SWT.LEFT);
        // The label provider receives the controller, and it also keeps the deleted-node
        // registrations that registerDeletedNode and unregisterDeletedNode update.
        nodesLabelProvider = new NodeCellLabelProvider(controller);
        viewerColumn.setLabelProvider(nodesLabelProvider);
        // Renaming is bound to the popup-menu flag, so an editor without a context menu shows
        // names as read-only.
        if (enablePopupMenu) {
            viewerColumn.setEditingSupport(new NewNameEditingSupport(viewer, controller));
        }
        return viewerColumn;
    }

    private TreeViewerColumn addPathColumn() {
        // A resizable 200-pixel column showing each node's path through PathCellLabelProvider.
        final TreeViewerColumn viewerColumn = createTreeViewerColumn(viewer, Messages.getMessage("unflattener.editor.column.label.paths"), //$NON-NLS-1$
                200, true, SWT.LEFT);
        viewerColumn.setLabelProvider(new PathCellLabelProvider());
        return viewerColumn;
    }

    private TreeViewerColumn createTreeViewerColumn(TreeViewer treeViewer, String title, int width, boolean resizable,
            int style) {
        final TreeViewerColumn column = new TreeViewerColumn(treeViewer, style);
        column.getColumn().setText(title);
        column.getColumn().setResizable(resizable);
        column.getColumn().setWidth(width);
        return column;
    }

    private void configurePopupMenu() {
        MenuManager mgr = new MenuManager();
        // Each time the menu opens it is emptied and refilled by the listener below, so new action
        // instances are built and updated for the selection at that moment.
        mgr.setRemoveAllWhenShown(true);

        mgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                fillEditorPopupMenu(manager);
            }
        });
        Menu menu = mgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
    }

    private void fillEditorPopupMenu(IMenuManager manager) {
        manager.add(new AddGroupByAction(controller));
        manager.add(new AddArrayAction(controller));
        manager.add(new AddRecordAction(controller));
        manager.add(new ConvertGroupbyArrayItemTypeAction(controller));
        manager.add(new ConvertGroupbyArrayTypeAction(controller));
        manager.add(new SelectAsGroupbyElementAction(controller));
        manager.add(new CutAction(controller));
        manager.add(new CopyAction(controller));
        manager.add(new PasteAction(controller));
        manager.add(new PasteAsSiblingAction(controller));
        manager.add(new DeleteAction(controller));
        // Evaluates the enabled state of the actions just added, so menu entries that do not fit
        // the current selection show as disabled.
        UnflatAction.updateActions(manager);
    }

    /**
     * Undo and redo come first, followed by a separator, but only when enabled; expand and
     * collapse are always present.
     */
    protected void fillEditorToolBar(ToolBarManager toolbarManager) {
        if (enableUndoRedo) {
            toolbarManager.add(new UndoAction(controller));
            toolbarManager.add(new RedoAction(controller));
            toolbarManager.add(new Separator());
        }
        toolbarManager.add(new ExpandAllAction(this));
        toolbarManager.add(new CollapseAllAction(this));
        UnflatAction.updateActions(toolbarManager);
    }

    private void configureDragAndDrop() {
        // Only in-process selection transfer is registered, so a drag carries the viewer's
        // selection objects rather than serialized data, and only moves are allowed.
        Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
        int operations = DND.DROP_MOVE;
        DropTarget target = new DropTarget(viewer.getControl(), operations);
        target.setTransfer(transferTypes);
        // The drop listener gets the editor itself, while the drag listener only needs the viewer.
        target.addDropListener(new UnflatteningModelDropListener(this));
        viewer.addDragSupport(operations, transferTypes, new UnflatteningModelDragListener(viewer));
    }

    @Override
    public void expandAll() {
        expandAllNoRedraw(viewer);
    }

    /**
     * Redraw is switched off so a large tree repaints once and not per expanded node; the finally
     * block turns redraw back on even if expanding throws. Display.getCurrent requires a call from
     * the UI thread.
     */
    private void expandAllNoRedraw(final TreeViewer treeViewer) {
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

            @Override
            public void run() {
                try {
                    treeViewer.getTree().setRedraw(false);
                    treeViewer.expandAll();
                } finally {
                    treeViewer.getTree().setRedraw(true);
                }

            }
        });

    }

    @Override
    public void collapseAll() {
        collapseAllNoRedraw(viewer);
    }

    /**
     * Works the same way as expandAllNoRedraw, but collapses the tree.
     */
    private void collapseAllNoRedraw(final TreeViewer treeViewer) {
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

            @Override
            public void run() {
                try {
                    treeViewer.getTree().setRedraw(false);
                    treeViewer.collapseAll();
                } finally {
                    treeViewer.getTree().setRedraw(true);
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////
    // ISelectionProvider implementations
    //
    public ISelection getSelection() {
        return viewer.getSelection();
    }

    /**
     * Each selected element is then expanded one level, so its direct children are visible next to
     * it.
     */
    public void setSelection(ISelection selection) {
        viewer.setSelection(selection);
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toArray()) {
                viewer.expandToLevel(element, 1);
            }
        }
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    /**
     * Each selected element is cast to UnflatNode, which depends on the content provider supplying
     * only such nodes; an empty selection gives an empty list.
     */
    public List<UnflatNode> getSelectedNodes() {
        ITreeSelection structuredSelection = viewer.getStructuredSelection();
        List<UnflatNode> selectedNodes = new ArrayList<UnflatNode>();
        for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
            selectedNodes.add((UnflatNode) iter.next());
        }
        return selectedNodes;
    }

    @Override
    public void clear() {
        // setModel(null) also clears the filter and updates the toolbar. Deleted nodes are cleared
        // only if the NODES column was created, because nodesLabelProvider is set only there.
        setModel(null);
        // The controller is null when the no-argument constructor was used.
        if (controller != null) {
            controller.clearCutCopyContents();
        }
        if (nodesLabelProvider != null) {
            nodesLabelProvider.clearDeletedNodes();
        }
    }

    @Override
    public void refresh() {
        viewer.refresh();
        updateToolbar();
    }

    /**
     * Unlike clear, this leaves the cut/copy contents in the shared transfer as they are.
     */
    @Override
    public void dispose() {
        setModel(null);
        if (nodesLabelProvider != null) {
            nodesLabelProvider.clearDeletedNodes();
        }
    }

    /**
     * Uses modelTree, so it must not run before createContorl.
     */
    public void updateToolbar() {
        modelTree.updateToolbar();
    }

    /**
     * Marks a node path as deleted for display in the NODES column's label provider; this needs
     * that column to exist, since the provider is created only in addNodesColumn.
     */
    public void registerDeletedNode(String originalPaths) {
        nodesLabelProvider.registerDeletedNode(originalPaths);
    }

    /**
     * Reverses registerDeletedNode for the same path, with the same need for the NODES column.
     */
    public void unregisterDeletedNode(String originalPaths) {
        nodesLabelProvider.unregisterDeletedNode(originalPaths);
    }
}
