/*
 * Hosts a two-pane flattening editor: a main REM editor over the whole model on the left, and an
 * output editor on the right that shows one output's model at a time. Both editors share one
 * command executor taken from a REMController. createControl must run before any setModel,
 * setLayout or refresh call, because those use the composites, navigator and toolbar that it
 * builds. Selection in either pane is mirrored in the other, with two flags that stop a mirrored
 * selection from echoing back. Model-change events from both editors and from the executor refresh
 * the panes and switch the displayed output, and toolbar actions copy, paste or propagate
 * primitive selection states through one shared buffer.
 */
package org.talend.transform.flattener.editor.multioutput;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.edit.REMCommandExecutor;
import org.talend.transform.flattener.edit.REMListener;
import org.talend.transform.flattener.editor.FlatteningEditor;
import org.talend.transform.flattener.editor.multioutput.actions.CopySelectionStatesAction;
import org.talend.transform.flattener.editor.multioutput.actions.PasteSelectionStatesAction;
import org.talend.transform.flattener.editor.multioutput.actions.PropagateSelectionStatesAction;
import org.talend.transform.flattener.editor.rem.REMController;
import org.talend.transform.flattener.editor.rem.REMEditor;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;

public class MultiOutputFlattenerEditor implements FlatteningEditor, OutputView {

    /**
     * Decides which sash children updateLayout shows: MAIN_EDITOR shows only the left pane,
     * MULTI_OUTPUT_EDITOR only the right pane, and FULL shows both.
     */
    public static enum Layout {
        MAIN_EDITOR, MULTI_OUTPUT_EDITOR, FULL
    }

    /**
     * setMultiOutputModel replaces this instance as a whole, while setMainModel changes it in
     * place and drops its outputs.
     */
    private MultiOutputModel mom = new MultiOutputModel();

    /**
     * Obtained from the controller in the constructor and given to both editors, so a listener
     * added here hears about commands run from either pane.
     */
    private REMCommandExecutor executor;

    private Composite composite;

    private boolean selectionSynchronized = false;

    private REMEditor mainEditor;

    private REMEditor outputEditor;

    private SashForm sashForm;

    private ToolBarManager toolBarManager;

    private OutputNavigator outputNavigator;

    /**
     * Set while the main-pane listener pushes a selection into the output editor, so the
     * output-pane listener returns early instead of pushing it back.
     */
    private boolean mainEditorSelectionChanging = false;

    /**
     * Mirror of the flag above for selections pushed from the output pane into the main editor.
     */
    private boolean outputEditorSelectionChanging = false;

    /**
     * Buffer filled by copySelectionStates and propagateSelectionStatesToNextOutputs and read by
     * paste; it is cleared whenever the whole model changes, because stored states belong to the
     * old outputs.
     */
    private PrimitiveSelectionStates primitiveSelectionStates = new PrimitiveSelectionStates();

    private REMController controller;

    public final static String ID = "org.talend.transform.flattener.editor.MultiOutputFlattenerEditor";

    /**
     * The starting layout, so only the left pane is visible until setLayout or switchLayout
     * changes it.
     */
    private Layout layout = Layout.MAIN_EDITOR;

    private Composite rightCompo;

    private Composite leftCompo;

    private Composite customCompo;

    private Composite toolCompo;

    /**
     * The controller is built first because the editors need its executor; only the editor objects
     * are made here, and their SWT controls wait for createControl.
     */
    public MultiOutputFlattenerEditor() {
        controller = new REMController(this);
        executor = controller.getExecutor();

        mainEditor = initMainREMEditor();
        outputEditor = initOutputREMEditor();
    }

    public Composite getCustomComposite() {
        return customCompo;
    }

    public Composite getToolComposite() {
        return toolCompo;
    }

    /**
     * Needs createControl to have run, because updateLayout uses the pane composites.
     */
    public void setLayout(Layout layout) {
        this.layout = layout;
        updateLayout();
    }

    /**
     * Toggles between the two single-pane layouts only; from FULL it goes to MAIN_EDITOR.
     */
    public void switchLayout() {
        if (layout == Layout.MAIN_EDITOR) {
            layout = Layout.MULTI_OUTPUT_EDITOR;
        } else {
            layout = Layout.MAIN_EDITOR;
        }
        updateLayout();
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * Hides or shows each pane by the current layout, then re-lays out the whole tree with
     * layout(true, true) so the visibility change takes effect at once.
     */
    private void updateLayout() {
        rightCompo.setVisible(layout == Layout.MULTI_OUTPUT_EDITOR || layout == Layout.FULL);
        leftCompo.setVisible(layout == Layout.MAIN_EDITOR || layout == Layout.FULL);

        composite.layout(true, true);
    }

    public REMController getController() {
        return controller;
    }

    @Override
    public MultiOutputModel getModel() {
        return mom;
    }

    public RepeatableElementModel getMainModel() {
        return mom.getMainModel();
    }

    /**
     * A null model is replaced by a fresh empty MultiOutputModel; any model that is not a
     * MultiOutputModel is cast to RepeatableElementModel, so another type fails with a
     * ClassCastException.
     */
    @Override
    public void setModel(FlatteningModel model) {
        if (model == null) {
            setMultiOutputModel(new MultiOutputModel());
        } else if (model instanceof MultiOutputModel) {
            setMultiOutputModel((MultiOutputModel) model);
        } else {
            setMainModel((RepeatableElementModel) model);
        }
    }

    /**
     * Loads the main model into the left editor and the first output model, if there is one, into
     * the right editor. It then hands the model to the controller and refreshes the navigator and
     * toolbar before dropping copied selection states.
     */
    private void setMultiOutputModel(MultiOutputModel model) {
        this.mom = model;
        mainEditor.setModel(mom.getMainModel(), true);

        if (mom.hasOutputModels()) {
            outputEditor.setModel(mom.getOutputModel(0), true);
        } else {
            outputEditor.setModel(null, true);
        }

        controller.setModel(mom, true);

        outputNavigator.refresh(true);
        refreshToolbar();
        primitiveSelectionStates.clear();

    }

    /**
     * Keeps the current MultiOutputModel object but swaps its main model and removes every output,
     * so the output pane is emptied.
     */
    public void setMainModel(RepeatableElementModel mainModel) {
        mom.setMainModel(mainModel);
        mom.clearOutputModels();

        mainEditor.setModel(mainModel, true);
        outputEditor.setModel(null, true);
        controller.setModel(mom, true);
        outputNavigator.refresh(true);
        refreshToolbar();
        primitiveSelectionStates.clear();
    }

    /**
     * Builds a horizontal sash. The left side holds a custom strip above the main editor; the
     * right side holds a tool row, with the toolbar and output navigator side by side, above the
     * output editor.
     */
    public Control createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        sashForm = new SashForm(composite, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));

        leftCompo = new Composite(sashForm, SWT.NONE);
        leftCompo.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
        leftCompo.setLayout(new GridLayout());

        customCompo = new Composite(leftCompo, SWT.NONE);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        // A zero height hint keeps the custom strip from taking space until setTopCompoHeight sets
        // it.
        layoutData.heightHint = 0;
        customCompo.setLayoutData(layoutData);

        Control remEditorControl = mainEditor.createControl(leftCompo);
        remEditorControl.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));

        rightCompo = new Composite(sashForm, SWT.NONE);
        rightCompo.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
        rightCompo.setLayout(new GridLayout());

        toolCompo = new Composite(rightCompo, SWT.NONE);

        // Two columns let the toolbar and the navigator control share one row.
        GridLayout layout = new GridLayout(2, false);
        toolCompo.setLayout(layout);
        toolCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ToolbarBuilder toolbarBuilder = createToolBarBuilder();
        toolBarManager = toolbarBuilder.createToolBarManager(toolCompo);

        outputNavigator = new OutputNavigator(this);
        Control navigatorControl = outputNavigator.createControl(toolCompo);
        navigatorControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        remEditorControl = outputEditor.createControl(rightCompo);
        remEditorControl.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));

        // Both panes start at half of the sash width each.
        sashForm.setWeights(new int[] { 1, 1 });

        // The layout is applied once the controls exist. The listeners are attached last, because
        // their handlers use the navigator and the toolbar manager created above.
        updateLayout();
        initMainEditorListeners();
        initOutputEditorListeners();
        initREMListeners();

        return composite;
    }

    public void setUndoRedoEnabled(boolean enabled) {
        mainEditor.setUndoRedoEnabled(enabled);
        outputEditor.setUndoRedoEnabled(enabled);
    }

    /**
     * Gives the custom strip and the tool row the same height so that both editor trees start at
     * the same level; it sets hints only and does not trigger a new layout.
     */
    public void setTopCompoHeight(int height) {
        ((GridData) customCompo.getLayoutData()).heightHint = height;
        ((GridData) toolCompo.getLayoutData()).heightHint = height;
    }

    /**
     * Passes toolbar filling to fillToolbar, so a subclass can change the actions by overriding
     * that method.
     */
    private ToolbarBuilder createToolBarBuilder() {
        return new ToolbarBuilder(new ToolbarContentProvider() {

            @Override
            public void fillToolBar(ToolBarManager toolbarManager) {
                MultiOutputFlattenerEditor.this.fillToolbar(toolbarManager);
            }
        });
    }

    protected void fillToolbar(ToolBarManager toolbarManager) {
        toolbarManager.add(new CopySelectionStatesAction(this));
        toolbarManager.add(new PasteSelectionStatesAction(this));
        toolbarManager.add(new PropagateSelectionStatesAction(this));

    }

    private REMEditor initMainREMEditor() {
        REMEditor editor = new REMEditor(executor);
        // Only the main editor gets the OUTPUT column; the output editor shows nodes and
        // max-occurs only.
        editor.setColumns(REMEditor.Column.NODES, REMEditor.Column.MAX_OCCURS, REMEditor.Column.OUTPUT);
        return editor;
    }

    private REMEditor initOutputREMEditor() {
        REMEditor editor = new REMEditor(executor);
        editor.setColumns(REMEditor.Column.NODES, REMEditor.Column.MAX_OCCURS);

        return editor;
    }

    /**
     * When a node is chosen in the main pane, finds the output it belongs to, switches the right
     * pane to that output's model, and selects the matching node there.
     */
    private void initMainEditorListeners() {
        mainEditor.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                // Returns early while the output pane is driving the change, or when there are no
                // output models to sync with.
                if (outputEditorSelectionChanging || mom.getReferenceOutputModels().isEmpty()) {
                    return;
                }
                mainEditorSelectionChanging = true;
                IStructuredSelection selection = (IStructuredSelection) mainEditor.getSelection();
                FlattenNode selectedNode = (FlattenNode) selection.getFirstElement();
                if (selectedNode != null) {
                    REMNode outputNode = selectedNode.isOutput() ? (REMNode) selectedNode : null;

                    // If the chosen node is not an output itself, climbs parent REM nodes until it
                    // reaches one that is; a node with no output ancestor causes no sync.
                    if (outputNode == null) {
                        // look for the closest output ancestor
                        REMNode parent = selectedNode.getParentREMNode();
                        while (parent != null && !parent.isOutput()) {
                            parent = parent.getParentREMNode();
                        }

                        if (parent != null && parent.isOutput()) {
                            outputNode = parent;
                        }
                    }

                    if (outputNode != null) {
                        // Output nodes of the main model are the keys to their per-output models;
                        // the output's reference node gives its position in the navigator.
                        RepeatableElementModel rem = mom.getReferenceOutputModels().get(outputNode);
                        if (rem != null) {
                            REMNode refOutput = rem.getReferenceOutput();

                            int index = mom.getOutputNodes().indexOf(refOutput);
                            outputNavigator.select(index);
                            displayOutputModel(rem);

                            // The output model holds its own node objects, so the match is made by
                            // original path rather than by identity.
                            FlattenNode node = rem.findNodeWithPath(selectedNode.getOriginalPath());
                            if (node != null) {
                                outputEditor.setSelection(new StructuredSelection(node));
                            }
                        }
                    }
                }

                mainEditorSelectionChanging = false;
            }
        });
    }

    /**
     * Maps a node chosen in the output pane back to the main model by its original path and
     * selects it there.
     */
    private void initOutputEditorListeners() {
        outputEditor.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (mainEditorSelectionChanging || mom.getReferenceOutputModels().isEmpty()) {
                    return;
                }
                outputEditorSelectionChanging = true;
                IStructuredSelection selection = (IStructuredSelection) outputEditor.getSelection();

                FlattenNode selectedNode = (FlattenNode) selection.getFirstElement();
                if (selectedNode != null) {
                    FlattenNode node = getMainREMEditor().getModel().findNodeWithPath(selectedNode.getOriginalPath());

                    if (node != null) {
                        mainEditor.setSelection(new StructuredSelection(node));
                    }
                }

                outputEditorSelectionChanging = false;
            }
        });
    }

    /**
     * Registers three listeners: one on each editor for edits made in that pane, and one on the
     * shared executor for commands from any source.
     */
    private void initREMListeners() {
        REMListener mainRemListener = new REMListener() {

            // An edit to an output model that is not on show switches the right pane to it; if it
            // is already on show, the output pane is refreshed. In both cases the main pane is
            // refreshed, since its output nodes may change. A non-output edit refreshes only the
            // output pane.
            public void onModelChanged(FlatteningModel flatteningModel) {
                if (flatteningModel instanceof RepeatableElementModel) {
                    RepeatableElementModel model = (RepeatableElementModel) flatteningModel;

                    if (model.isOutput()) {
                        if (outputEditor.getModel() != model) {
                            int outputIndex = model.getOutputNode().getOutputIndex();
                            showOutput(outputIndex, true);
                        } else {
                            outputEditor.refresh();
                        }
                        mainEditor.refresh();
                    } else {
                        outputEditor.refresh();
                    }
                }
                refreshToolbar();
            }
        };

        mainEditor.addREMListener(mainRemListener);

        // Edits from the output pane bring their output into view if needed, then always refresh
        // the main pane.
        REMListener outputRemListener = new REMListener() {

            public void onModelChanged(FlatteningModel flatteningModel) {
                if (flatteningModel instanceof RepeatableElementModel) {
                    RepeatableElementModel model = (RepeatableElementModel) flatteningModel;

                    if (model.isOutput() && outputEditor.getModel() != model) {
                        int outputIndex = model.getOutputNode().getOutputIndex();
                        showOutput(outputIndex, true);
                    }

                    mainEditor.refresh();
                }
                refreshToolbar();
            }
        };

        outputEditor.addREMListener(outputRemListener);

        // Executor events refresh the pane that owns the changed REM. A change to the whole
        // MultiOutputModel shows the first output if any exist. Any other model type throws
        // IllegalStateException.
        REMListener multioutputRemListener = new REMListener() {

            public void onModelChanged(FlatteningModel flatteningModel) {
                if (flatteningModel instanceof RepeatableElementModel) {
                    RepeatableElementModel model = checkREM(flatteningModel);

                    if (model.isOutput()) {
                        outputEditor.refresh(model);
                    } else {
                        mainEditor.refresh(model);
                    }
                } else if (flatteningModel instanceof MultiOutputModel) {
                    if (controller.hasOutputModels()) {
                        MultiOutputFlattenerEditor.this.showOutput(0, true);
                    }
                } else {
                    throw new IllegalStateException(Messages.getMessage("AvroFlattener.edit.cmdFactory.incompatibleModel"));
                }
                refreshToolbar();
            }
        };

        executor.addREMListener(multioutputRemListener);

    }

    /**
     * The index must be valid for getOutputNodes, or get throws. If no model is mapped to that
     * node, nothing changes, including the toolbar.
     */
    private void showOutput(int index, boolean updateOutputNavigator) {
        REMNode node = mom.getOutputNodes().get(index);
        RepeatableElementModel model = mom.getReferenceOutputModels().get(node);
        if (model != null) {
            displayOutputModel(model);
            if (updateOutputNavigator) {
                outputNavigator.select(index);
            }
            refreshToolbar();
        }
    }

    /**
     * Casts the model, or throws IllegalStateException with the incompatible-model message when it
     * is not a RepeatableElementModel.
     */
    private RepeatableElementModel checkREM(FlatteningModel model) {
        if (model instanceof RepeatableElementModel) {
            return (RepeatableElementModel) model;
        } else {
            throw new IllegalStateException(Messages.getMessage("AvroFlattener.edit.cmdFactory.incompatibleModel"));
        }
    }

    /**
     * Loads the output model into the right pane and expands it fully, so the node selected by the
     * sync listener can be seen.
     */
    private void displayOutputModel(RepeatableElementModel rem) {
        outputEditor.setModel(rem, false);
        outputEditor.expandAll();
    }

    /**
     * Asks every action in the toolbar manager to update itself, using
     * UpdatableAction.updateActions.
     */
    public void refreshToolbar() {
        UpdatableAction.updateActions(toolBarManager);

    }

    public SashForm getSashForm() {
        return sashForm;
    }

    @Override
    public List<REMNode> getOutputNodes() {
        return mom.getOutputNodes();
    }

    public REMEditor getMainREMEditor() {
        return mainEditor;
    }

    public REMEditor getOutputREMEditor() {
        return outputEditor;
    }

    public int getNumberOfOutputs() {
        return mom.getOutputNodes().size();
    }

    public REMNode getOutputNode(int index) {
        return mom.getOutputNodes().get(index);
    }

    public Map<REMNode, RepeatableElementModel> getOutputModels() {
        return mom.getReferenceOutputModels();
    }

    public boolean isSelectionSynchronized() {
        return selectionSynchronized;
    }

    public void setSelectionSynchronized(boolean selectionSynchronized) {
        this.selectionSynchronized = selectionSynchronized;
    }

    public void setFocus() {
        composite.setFocus();

    }

    public void clear() {
        setMultiOutputModel(new MultiOutputModel());
    }

    /**
     * Steps back with wrap-around: with 3 outputs, index 1 goes to 0 and index 0 goes to 2. If the
     * shown reference output is not found, indexOf gives -1 and the last output is shown.
     */
    @Override
    public void showPreviousOutput() {
        if (!mom.getOutputNodes().isEmpty()) {
            RepeatableElementModel model = outputEditor.getModel();
            if (model != null) {
                REMNode refOutput = model.getReferenceOutput();
                int index = mom.getOutputNodes().indexOf(refOutput);
                if (index > 0) {
                    showOutput(index - 1, true);
                } else {
                    showOutput(getNumberOfOutputs() - 1, true);
                }
            }
        }
    }

    /**
     * Displays the output without reselecting it in the navigator; does nothing when there are no
     * outputs.
     */
    @Override
    public void showOutput(int index) {
        if (!mom.getOutputNodes().isEmpty()) {
            showOutput(index, false);
        }
    }

    /**
     * Steps forward with wrap-around: with 3 outputs, index 2 goes back to 0. An index of -1 for a
     * missing reference is less than 2, so output 0 is shown.
     */
    @Override
    public void showNextOutput() {
        if (!mom.getOutputNodes().isEmpty()) {
            RepeatableElementModel model = outputEditor.getModel();
            if (model != null) {
                REMNode refOutput = model.getReferenceOutput();
                int index = mom.getOutputNodes().indexOf(refOutput);
                if (index < getNumberOfOutputs() - 1) {
                    showOutput(index + 1, true);
                } else {
                    showOutput(0, true);
                }
            }
        }
    }

    /**
     * The buffer is cleared first, so copying while the output pane is empty leaves nothing to
     * paste.
     */
    public void copySelectionStates() {
        primitiveSelectionStates.clear();
        RepeatableElementModel outputModel = outputEditor.getModel();
        if (outputModel != null) {
            REMNode outputNode = outputModel.getOutputNode();
            primitiveSelectionStates.storeAll(outputNode);
        }
    }

    public boolean canPasteSelectionStates() {
        return primitiveSelectionStates.hasCopies();
    }

    /**
     * Applies the stored states to the model in the output pane through that editor's controller;
     * with nothing stored, it does nothing.
     */
    public void pasteSelectionStates() {
        if (!primitiveSelectionStates.hasCopies()) {
            return;
        }
        getOutputREMEditor().getController().applySelection(primitiveSelectionStates.getSelectionState());
    }

    /**
     * Stores the shown output's states and applies them to every later output. With 4 outputs and
     * the current one at index 1, the models of outputs 2 and 3 are collected. The buffer keeps
     * these states afterwards, so paste can reuse them.
     */
    public void propagateSelectionStatesToNextOutputs() {
        primitiveSelectionStates.clear();
        RepeatableElementModel outputModel = outputEditor.getModel();
        if (outputModel != null) {
            REMNode outputNode = outputModel.getOutputNode();
            primitiveSelectionStates.storeAll(outputNode);

            int outputIndex = outputNode.getOutputIndex();

            if (outputIndex < getNumberOfOutputs() - 1) {

                List<RepeatableElementModel> outModels = new ArrayList<RepeatableElementModel>();
                for (int i = (outputIndex + 1); i < getNumberOfOutputs(); i++) {
                    REMNode outRefNode = getOutputNode(i);
                    RepeatableElementModel outModel = mom.getReferenceOutputModels().get(outRefNode);
                    outModels.add(outModel);
                }

                outputEditor.getController().propagateSelection(primitiveSelectionStates.getSelectionState(),
                        outModels.toArray(new RepeatableElementModel[outModels.size()]));
            }
            refreshToolbar();
        }
    }

    public boolean hasMainModel() {
        return mainEditor.hasModel();
    }

    /**
     * True only when a main model is loaded and it has at least one output node.
     */
    @Override
    public boolean hasOutputs() {
        if (mainEditor.hasModel() && (getNumberOfOutputs() > 0)) {
            return true;
        }
        return false;
    }

    @Override
    public void expandAll() {
        mainEditor.expandAll();
        outputEditor.expandAll();

    }

    @Override
    public void collapseAll() {
        mainEditor.collapseAll();
        outputEditor.collapseAll();
    }

    public void setTooltipDebugEnabled(boolean enabled) {
        mainEditor.setTooltipDebugEnabled(enabled);
        outputEditor.setTooltipDebugEnabled(enabled);
    }

    @Override
    public void refresh() {
        refresh(mom);
    }

    /**
     * A MultiOutputModel is refreshed only if it is the instance shown; if it has no outputs left,
     * the output pane is emptied and copied states are dropped. A RepeatableElementModel is passed
     * to both editors, which refresh it if they hold it.
     */
    @Override
    public void refresh(FlatteningModel model) {
        if (model == null) {
            return;
        }
        if (model instanceof MultiOutputModel && (getModel() == (MultiOutputModel) model)) {
            mainEditor.refresh();

            if (mom.hasOutputModels()) {
                outputEditor.refresh();
            } else {
                outputEditor.setModel(null, false);
                primitiveSelectionStates.clear();
            }

            outputNavigator.refresh();
        } else if (model instanceof RepeatableElementModel) {
            mainEditor.refresh(model);
            outputEditor.refresh(model);
        }

        refreshToolbar();

    }

    /**
     * Selection-provider calls go to the main editor only; the output pane's selection is not
     * exposed here.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        mainEditor.addSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        return mainEditor.getSelection();
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        mainEditor.removeSelectionChangedListener(listener);

    }

    public void setSelection(ISelection selection) {
        mainEditor.setSelection(selection);

    }

    /**
     * Listeners here are on the shared executor, so they hear commands from both panes.
     */
    public void addREMListener(REMListener listener) {
        executor.addREMListener(listener);
    }

    public void removeREMListener(REMListener listener) {
        executor.removeREMListener(listener);
    }
}
