/*
 * Shows a repeatable element model in a filtered check-box tree and sends each user edit through a
 * REMController, so check boxes, max-occurs cells and menu actions become undoable commands on the
 * shared executor. When the executor reports a model change, the listener registered in the
 * constructor refreshes the tree and the toolbar. setModel replaces the tree input and clears the
 * filter text. The columns must be chosen before createControl, because columns are created only
 * there, while the display flags can change at any time because each setter refreshes. A
 * multi-output model is edited through its main model.
 */
package org.talend.transform.flattener.editor.rem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PatternFilter;
import org.talend.transform.flattener.edit.REMCommandExecutor;
import org.talend.transform.flattener.edit.REMListener;
import org.talend.transform.flattener.editor.FlatteningEditor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.actions.ClearAllAction;
import org.talend.transform.flattener.editor.actions.ClearPivotAction;
import org.talend.transform.flattener.editor.actions.CollapseAllAction;
import org.talend.transform.flattener.editor.actions.ExpandAllAction;
import org.talend.transform.flattener.editor.actions.FilterPrimitiveNodeAction;
import org.talend.transform.flattener.editor.actions.RedoAction;
import org.talend.transform.flattener.editor.actions.RemoveFromPivotAction;
import org.talend.transform.flattener.editor.actions.RemoveOutputAction;
import org.talend.transform.flattener.editor.actions.SelectNodesAction;
import org.talend.transform.flattener.editor.actions.SelectPivotAction;
import org.talend.transform.flattener.editor.actions.SetMaxOccursAction;
import org.talend.transform.flattener.editor.actions.SetMaxOccursForAllAction;
import org.talend.transform.flattener.editor.actions.SetOutputAction;
import org.talend.transform.flattener.editor.actions.SetPivotAction;
import org.talend.transform.flattener.editor.actions.UndoAction;
import org.talend.transform.flattener.editor.actions.UnselectNodesAction;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.PrimitiveNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;

/**
 * The tree editor of a repeatable element model: the nodes with the check box of their selection,
 * the maximum occurrences of the repeatable elements and the outputs. Pivot, limits, outputs and
 * selection are changed through the controller, as undoable commands.
 */
public class REMEditor implements FlatteningEditor {

    /**
     * The columns an editor may show, in this order.
     */
    public static enum Column {
        NODES, MAX_OCCURS, OUTPUT
    }

    private final REMController controller;

    private final REMCommandExecutor executor;

    /**
     * Registered on the executor in the constructor, so this editor also refreshes on changes made
     * by any other controller that shares the executor.
     */
    private final REMListener refreshListener = model -> onModelChanged(model);

    private RepeatableElementModel model;

    /**
     * By default only the node tree is shown. createControl creates the columns in the order of
     * this list, so setColumns has an effect only if it is called before createControl.
     */
    private List<Column> columns = Arrays.asList(Column.NODES);

    private REMFilteredTree filteredTree;

    private CheckboxTreeViewer viewer;

    /**
     * The three display flags are read only by the node label provider when it builds a row's
     * text; each setter refreshes the viewer.
     */
    private boolean displayTypes;

    private boolean displayOutputs;

    private boolean displayNbrOfPrim;

    /**
     * When set, the tool tip shows the node's full readable export instead of its original path;
     * its setter does not refresh the viewer.
     */
    private boolean tooltipDebugEnabled;

    /**
     * Read by fillToolbar when the toolbar is first built, and by setUndoRedoEnabled to add or
     * remove the buttons afterwards.
     */
    private boolean undoRedoEnabled;

    /**
     * True by default, so filter text starts out matching the names of primitive fields as well as
     * repeatable elements.
     */
    private boolean filterPrimitives = true;

    /**
     * Taken from the filtered tree's toolbar callback, so it is null until createControl has run.
     */
    private ToolBarManager toolBarManager;

    public REMEditor(REMCommandExecutor executor) {
        this.executor = executor;
        this.controller = new REMController(this, executor);
        // The listener is registered before any control exists, which is why onModelChanged checks
        // for a missing or disposed viewer.
        executor.addREMListener(refreshListener);
    }

    public REMController getController() {
        return controller;
    }

    public void setColumns(Column... columns) {
        this.columns = Arrays.asList(columns);
    }

    public Control createControl(Composite parent) {
        // SWT.CHECK gives every row a check box, and MULTI lets several nodes be selected for the
        // context menu actions. The anonymous subclass supplies a CheckboxTreeViewer and takes the
        // toolbar that the filtered tree offers.
        filteredTree = new REMFilteredTree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER | SWT.CHECK, new NodePatternFilter()) {

            @Override
            protected TreeViewer doCreateTreeViewer(Composite treeParent, int style) {
                return new CheckboxTreeViewer(treeParent, style);
            }

            @Override
            protected void fillFilteredTreeToolbar(ToolBarManager toolbarManager) {
                // Kept so that the undo, redo and filter buttons can be changed after the toolbar
                // has been built.
                toolBarManager = toolbarManager;
                fillToolbar(toolbarManager);
            }
        };
        // The cast holds because doCreateTreeViewer above returns a CheckboxTreeViewer.
        viewer = (CheckboxTreeViewer) filteredTree.getViewer();
        // Headers are shown only when there is more than one column; a lone node column needs no
        // title.
        viewer.getTree().setHeaderVisible(columns.size() > 1);
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isChecked(Object element) {
                // The check mark comes straight from the model: a node is checked when it is
                // selected.
                return ((FlattenNode) element).isSelected();
            }

            @Override
            public boolean isGrayed(Object element) {
                FlattenNode node = (FlattenNode) element;
                // A node is grayed only while it is selected, so an unselected node shows an empty
                // box even if it reports itself as grayed.
                return node.isSelected() && node.isGrayed();
            }
        });
        viewer.addCheckStateListener(event -> {
            FlattenNode node = (FlattenNode) event.getElement();
            // The click is not applied to the model directly: it becomes a set-selected command
            // for this one node, and the tree then refreshes from the model.
            controller.setSelected(Collections.singletonList(node), event.getChecked());
        });
        for (Column column : columns) {
            createColumn(column);
        }
        ColumnViewerToolTipSupport.enableFor(viewer);
        // Toolbar enablement follows the tree selection, because several actions depend on which
        // nodes are selected.
        viewer.addSelectionChangedListener(event -> filteredTree.updateToolbar());

        MenuManager menuManager = new MenuManager();
        // The menu is emptied and rebuilt each time it opens, so each action is created fresh
        // against the current selection.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(manager -> fillContextMenu(manager));
        viewer.getTree().setMenu(menuManager.createContextMenu(viewer.getTree()));

        // The model may still be null here, in which case the content provider returns no
        // elements.
        viewer.setInput(model);
        return filteredTree;
    }

    private void createColumn(Column column) {
        TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer, SWT.LEFT);
        switch (column) {
        case NODES:
            viewerColumn.getColumn().setText(Messages.getMessage("editor.rem.column.nodes")); //$NON-NLS-1$
            viewerColumn.getColumn().setWidth(300);
            viewerColumn.setLabelProvider(new NodeLabelProvider());
            break;
        case MAX_OCCURS:
            viewerColumn.getColumn().setText(Messages.getMessage("editor.rem.column.maxOccurs")); //$NON-NLS-1$
            viewerColumn.getColumn().setWidth(90);
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {

                @Override
                public String getText(Object element) {
                    FlattenNode node = (FlattenNode) element;
                    // Only repeatable elements show a limit; every other row is blank in this
                    // column.
                    return node.isRepeatableElement() ? String.valueOf(node.getMaxOccurs()) : ""; //$NON-NLS-1$
                }
            });
            viewerColumn.setEditingSupport(new MaxOccursEditingSupport());
            break;
        // Reached for OUTPUT, the only column value left after NODES and MAX_OCCURS.
        default:
            viewerColumn.getColumn().setText(Messages.getMessage("editor.rem.column.output")); //$NON-NLS-1$
            viewerColumn.getColumn().setWidth(70);
            viewerColumn.setLabelProvider(new ColumnLabelProvider() {

                @Override
                public String getText(Object element) {
                    FlattenNode node = (FlattenNode) element;
                    if (!node.isOutput()) {
                        return ""; //$NON-NLS-1$
                    }
                    // Output indexes are shown counting from one, so index 2 shows "3"; a negative
                    // index shows an asterisk.
                    int index = ((REMNode) node).getOutputIndex();
                    return index >= 0 ? String.valueOf(index + 1) : "*"; //$NON-NLS-1$
                }
            });
        }
    }

    protected void fillToolbar(ToolBarManager toolbarManager) {
        // Checked only while the toolbar is filled; later changes go through setUndoRedoEnabled.
        if (undoRedoEnabled) {
            toolbarManager.add(new UndoAction(controller));
            toolbarManager.add(new RedoAction(controller));
        }
        toolbarManager.add(new ExpandAllAction(controller));
        toolbarManager.add(new CollapseAllAction(controller));
        toolbarManager.add(new FilterPrimitiveNodeAction(controller, this));
        toolbarManager.add(new SelectPivotAction(controller));
        toolbarManager.add(new ClearAllAction(controller));
        toolbarManager.add(new SetMaxOccursForAllAction(controller));
    }

    protected void fillContextMenu(IMenuManager manager) {
        manager.add(new SetPivotAction(controller));
        manager.add(new RemoveFromPivotAction(controller));
        manager.add(new ClearPivotAction(controller));
        manager.add(new Separator());
        manager.add(new SetMaxOccursAction(controller));
        manager.add(new SelectNodesAction(controller));
        manager.add(new UnselectNodesAction(controller));
        // The output actions appear in the menu only when the output column is shown.
        if (columns.contains(Column.OUTPUT)) {
            manager.add(new Separator());
            manager.add(new SetOutputAction(controller));
            manager.add(new RemoveOutputAction(controller));
        }
    }

    /**
     * Shows the undo and redo buttons (only their shortcuts otherwise).
     */
    public void setUndoRedoEnabled(boolean enabled) {
        undoRedoEnabled = enabled;
        // Before createControl only the flag is stored, and fillToolbar uses it when the toolbar
        // is built.
        if (toolBarManager == null) {
            return;
        }
        // The presence of the undo button shows whether both buttons are there. Redo is inserted
        // at index 0 first and undo in front of it, which leaves undo followed by redo at the
        // start.
        IContributionItem undo = toolBarManager.find(UndoAction.ID);
        if (enabled && undo == null) {
            toolBarManager.insert(0, new ActionContributionItem(new RedoAction(controller)));
            toolBarManager.insert(0, new ActionContributionItem(new UndoAction(controller)));
        } else if (!enabled && undo != null) {
            toolBarManager.remove(UndoAction.ID);
            toolBarManager.remove(RedoAction.ID);
        }
        // filteredTree is set here, because toolBarManager is assigned only from the filtered
        // tree's callback.
        filteredTree.updateToolbar();
    }

    public void setTooltipDebugEnabled(boolean enabled) {
        tooltipDebugEnabled = enabled;
    }

    public void setDisplayTypes(boolean displayTypes) {
        this.displayTypes = displayTypes;
        // refresh skips the viewer when the control is missing or disposed, so this setter can be
        // called before createControl.
        refresh();
    }

    public boolean isDisplayTypes() {
        return displayTypes;
    }

    public void setDisplayOutputs(boolean displayOutputs) {
        this.displayOutputs = displayOutputs;
        refresh();
    }

    public void setDisplayNbrOfPrim(boolean displayNbrOfPrim) {
        this.displayNbrOfPrim = displayNbrOfPrim;
        refresh();
    }

    /**
     * @param filterPrimitives true when the filter text also matches the primitive fields, false
     *            when it matches the repeatable elements only
     */
    public void updateFilter(boolean filterPrimitives) {
        this.filterPrimitives = filterPrimitives;
        // Before createControl only the flag changes, and the filter reads it the next time the
        // viewer refreshes.
        if (viewer != null) {
            viewer.refresh();
        }
    }

    public void switchFilter() {
        // Besides toggling the flag, this finds the FilterPrimitiveNodeAction among the toolbar
        // items and sets its check mark to the new value.
        updateFilter(!filterPrimitives);
        if (toolBarManager != null) {
            for (IContributionItem item : toolBarManager.getItems()) {
                if (item instanceof ActionContributionItem
                        && ((ActionContributionItem) item).getAction() instanceof FilterPrimitiveNodeAction) {
                    ((ActionContributionItem) item).getAction().setChecked(filterPrimitives);
                }
            }
        }
    }

    @Override
    public void setModel(FlatteningModel model) {
        // A multi-output model is edited through its main model, and any other model that is not a
        // repeatable element model fails the cast; this path always clears the history.
        setModel(model instanceof MultiOutputModel ? ((MultiOutputModel) model).getMainModel()
                : (RepeatableElementModel) model, true);
    }

    /**
     * @param clearHistory true to forget the commands done so far
     */
    public void setModel(RepeatableElementModel model, boolean clearHistory) {
        this.model = model;
        controller.setModel(model, clearHistory);
        // A disposed control is skipped. The filter is cleared first so that leftover filter text
        // does not hide nodes of the new model.
        if (viewer != null && !viewer.getControl().isDisposed()) {
            filteredTree.clearFilter();
            viewer.setInput(model);
            filteredTree.updateToolbar();
        }
    }

    @Override
    public RepeatableElementModel getModel() {
        return model;
    }

    public boolean hasModel() {
        return model != null;
    }

    private void onModelChanged(FlatteningModel changed) {
        if (viewer == null || viewer.getControl().isDisposed()) {
            return;
        }
        // Changes to another model are ignored unless they come from a multi-output model, which
        // can hold this model as its main model. The toolbar is updated in every case because the
        // shared history may have changed.
        if (changed == model || changed instanceof MultiOutputModel) {
            viewer.refresh();
        }
        filteredTree.updateToolbar();
    }

    @Override
    public void refresh() {
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.refresh();
            filteredTree.updateToolbar();
        }
    }

    @Override
    public void refresh(FlatteningModel model) {
        // Applies the same rule as onModelChanged: only this model or a multi-output model
        // triggers a refresh.
        if (model == this.model || model instanceof MultiOutputModel) {
            refresh();
        }
    }

    @Override
    public void expandAll() {
        if (viewer != null) {
            viewer.expandAll();
        }
    }

    @Override
    public void collapseAll() {
        if (viewer != null) {
            viewer.collapseAll();
        }
    }

    public void reveal(FlattenNode node) {
        // Unlike expandAll, this assumes createControl has already run.
        viewer.reveal(node);
    }

    public void addREMListener(REMListener listener) {
        executor.addREMListener(listener);
    }

    public void removeREMListener(REMListener listener) {
        executor.removeREMListener(listener);
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Assumes the viewer exists, so listeners can be added only after createControl.
        viewer.addSelectionChangedListener(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        // Before createControl the editor reports an empty selection, so the controller's
        // selection queries find no nodes.
        return viewer != null ? viewer.getSelection() : StructuredSelection.EMPTY;
    }

    @Override
    public void setSelection(ISelection selection) {
        // Passing true makes the viewer scroll the selected nodes into view.
        viewer.setSelection(selection, true);
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    private class NodeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // The root is the only top-level element; any other input, including null, gives an
            // empty tree.
            return input instanceof RepeatableElementModel ? new Object[] { ((RepeatableElementModel) input).getRoot() }
                    : new Object[0];
        }

        @Override
        public Object[] getChildren(Object element) {
            return ((FlattenNode) element).getChildren().toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((FlattenNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return ((FlattenNode) element).hasChildren();
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    private class NodeLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            FlattenNode node = (FlattenNode) element;
            // A null original name shows as empty text before the optional suffixes.
            StringBuilder text = new StringBuilder(node.getOriginalName() != null ? node.getOriginalName() : ""); //$NON-NLS-1$
            if (displayTypes) {
                text.append(" : ").append(node.getType()); //$NON-NLS-1$
            }
            if (displayNbrOfPrim && !(node instanceof PrimitiveNode)) {
                // Only non-primitive nodes get the count suffix: for example, 3 and 7 give "name
                // (3/7)".
                text.append(" (").append(node.getCurrentPrimitiveNumber()).append('/').append(node.getPrimitiveNumber()) //$NON-NLS-1$
                        .append(')');
            }
            if (displayOutputs && node.isOutput()) {
                text.append(" [").append(Messages.getMessage("editor.rem.column.output")).append(']'); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return text.toString();
        }

        @Override
        public Image getImage(Object element) {
            FlattenNode node = (FlattenNode) element;
            String key;
            // Repeatable elements are checked first, so they never get the attribute icon; the
            // pivot flag chooses the marked variant of each icon.
            if (node.isRepeatableElement()) {
                key = node.isInPivot() ? TransformFlattenerImages.REPEAT_ELEM_IN_PIVOT_KEY
                        : TransformFlattenerImages.REPEAT_ELEM_KEY;
            } else if (node instanceof PrimitiveNode && ((PrimitiveNode) node).isAttribute()) {
                key = TransformFlattenerImages.ELEM_ATTRIBUTE;
            } else {
                key = node.isInPivot() ? TransformFlattenerImages.ELEM_IN_PIVOT_KEY : TransformFlattenerImages.ELEM_KEY;
            }
            return TransformFlattenerPlugin.getImage(key);
        }

        @Override
        public String getToolTipText(Object element) {
            FlattenNode node = (FlattenNode) element;
            // The debug flag is read on every tool tip request, so changing it takes effect
            // without a refresh.
            if (tooltipDebugEnabled) {
                StringBuilder buf = new StringBuilder();
                node.exportAsReadableString(buf, false);
                return buf.toString();
            }
            return node.getOriginalPath();
        }
    }

    private class MaxOccursEditingSupport extends EditingSupport {

        MaxOccursEditingSupport() {
            super(viewer);
        }

        @Override
        protected boolean canEdit(Object element) {
            // Only repeatable elements outside the pivot can have their limit edited inline.
            return ((FlattenNode) element).isRepeatableElement() && !((FlattenNode) element).isInPivot();
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return new TextCellEditor(viewer.getTree());
        }

        @Override
        protected Object getValue(Object element) {
            return String.valueOf(((FlattenNode) element).getMaxOccurs());
        }

        @Override
        protected void setValue(Object element, Object value) {
            try {
                // The input is trimmed before parsing, so " 5 " becomes 5. A negative value or the
                // current limit runs no command, and text that is not a number is dropped by the
                // catch.
                int maxOccurs = Integer.parseInt(String.valueOf(value).trim());
                if (maxOccurs >= 0 && maxOccurs != ((FlattenNode) element).getMaxOccurs()) {
                    controller.setMaxOccurs(Collections.singletonList((REMNode) element), maxOccurs, false);
                }
            } catch (NumberFormatException e) {
                // not a number: the limit stays
            }
        }
    }

    /**
     * Matches the nodes by name; primitive fields only while primitives are filtered too.
     */
    private class NodePatternFilter extends PatternFilter {

        NodePatternFilter() {
            // The leading wildcard lets the text match anywhere in a name, so "ddr" matches
            // "address".
            setIncludeLeadingWildcard(true);
        }

        @Override
        protected boolean isLeafMatch(Viewer viewer, Object element) {
            FlattenNode node = (FlattenNode) element;
            // With primitives excluded, only non-primitive nodes can match by name; PatternFilter
            // still keeps a parent visible when one of its children matches.
            if (node instanceof PrimitiveNode && !filterPrimitives) {
                return false;
            }
            return wordMatches(node.getOriginalName());
        }
    }
}
