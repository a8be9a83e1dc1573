/*
 * Side-by-side editor with an input tree and an output tree, both backed by one
 * EditorUnflattenerImpl. Setting an input schema rebuilds both models from the unflattener.
 * createControl builds the two panes in a horizontal sash and only then installs the listeners, so
 * selections are synced only after it has run. Selecting nodes in one tree selects the nodes with
 * the same original path in the other, and two flags stop the selection from echoing back. A model
 * listener greys out input fields that no longer appear in the output. Key bindings send Ctrl+Z,
 * Y, C, X and V to the output controller.
 */
package org.talend.transform.unflattener.editor;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.internal.edit.UnflatteningModelListener;

public class UnflattenerEditor implements IUnflattenerEditor {
    
    private EditorUnflattenerImpl unflattener;
    private UnflatteningModelEditor inputEditor;
    private UnflatteningModelEditor outputEditor;
    private Composite composite;
    private Composite inputCompo;
    private Composite outputCompo;
    private SashForm sashForm;
    private Listener keyListener;
    /**
     * True while the input listener pushes a selection into the output tree; the output listener
     * returns early during that time so the change does not bounce back, and the flag below works
     * the same way in reverse.
     */
    private boolean inputEditorSelectionChanging = false;
    private boolean outputEditorSelectionChanging = false;
    /**
     * Stored, but only setShowCurrentPath acts on it.
     */
    private boolean showCurrentPath = false;
    
    public UnflattenerEditor() {
        // Only the output editor receives the unflattener; the input editor is created without it.
        this.unflattener = new EditorUnflattenerImpl();
        initInputEditor();
        initOutputEditor(this.unflattener);
    }
    
    private void initInputEditor() {
        inputEditor = new UnflatteningModelEditor();
    }
    
    private void initOutputEditor(EditorUnflattenerImpl unflattener) {
        outputEditor = new UnflatteningModelEditor(unflattener);
        // The path column is added by setShowCurrentPath.
    }
    
    public void setInputSchema(Schema schema) {
        // The schema must be set first, because both models are read back from the unflattener
        // afterwards.
        unflattener.setInputSchema(schema);
        inputEditor.setModel(unflattener.getInputModel());
        outputEditor.setModel(unflattener.getOutputModel());
    }
    
    public UnflatteningModelEditor getOutputEditor() {
        return outputEditor;
    }
    
    public EditorUnflattenerImpl getUnflattener() {
        return unflattener;
    }
    
    public void setShowCurrentPath(boolean showCurrentPath) {
        this.showCurrentPath = showCurrentPath;
        if (showCurrentPath) {
            // The current-path column is added only when the flag is true; passing false later
            // does not remove it.
            outputEditor.setColumns(UnflatteningModelEditor.Column.NODES, UnflatteningModelEditor.Column.CURRENT_PATH);
        }
    }

    @Override
    public void clear() {
        // Resetting the unflattener also empties its undo and redo history.
        unflattener.reset();
        inputEditor.clear();
        outputEditor.clear();
    }
    
    @Override
    public void refresh() {
        inputEditor.refresh();
        outputEditor.refresh();
    }

    @Override
    public void expandAll() {
        inputEditor.expandAll();
        outputEditor.expandAll();

    }

    @Override
    public void collapseAll() {
        inputEditor.collapseAll();
        outputEditor.collapseAll();

    }
    
    @Override
    public void dispose() {
        outputEditor.dispose();
        inputEditor.dispose();
    }
    
    public Control createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        
        composite.setLayout(new GridLayout());
        
        sashForm = new SashForm(composite, SWT.HORIZONTAL); 
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH)); 
        
        inputCompo = new Composite(sashForm, SWT.NONE);
        inputCompo.setLayoutData(new GridData(GridData.FILL_BOTH));
        inputCompo.setLayout(new GridLayout());
        inputEditor.setName(Messages.getMessage("unflattener.editor.column.label.input"));
        Control inputEditorControl = inputEditor.createContorl(inputCompo);
        inputEditorControl.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        outputCompo = new Composite(sashForm, SWT.NONE);
        outputCompo.setLayoutData(new GridData(GridData.FILL_BOTH));
        outputCompo.setLayout(new GridLayout());
        outputEditor.setName(Messages.getMessage("unflattener.editor.column.label.output"));
        outputEditor.setEnablePopupMeunu(true);
        outputEditor.setEnableDragAndDrop(true);
        outputEditor.setEnableUndoRedo(true);
        Control outputEditorControl = outputEditor.createContorl(outputCompo);
        outputEditorControl.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Equal weights split the width evenly between input and output.
        sashForm.setWeights(new int[]{ 1, 1 });

        composite.layout(true, true);
        
        // The listeners are attached after the controls are built, because they register on the
        // viewers created above.
        initInputEditorListener();
        initOutputEditorListener();
        
        return composite;
    }
    
    public void setFocus() {
        composite.setFocus();
    }
    
    public SashForm getSashForm() {
        return sashForm;
    }
    
    private void addUnflatteningModelListener(UnflatteningModelListener listener) {
        unflattener.addUnflatteningModelListener(listener);
    }
    
    public void removeUnflatteningModelListener(UnflatteningModelListener listener) {
        unflattener.removeUnflatteningModelListener(listener);
    }
    
    private void initInputEditorListener() {
        inputEditor.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Selection events caused by the output listener are ignored here.
                if (outputEditorSelectionChanging) {
                    return;
                }
                inputEditorSelectionChanging = true;
                List<UnflatNode> selectedNodes = inputEditor.getSelectedNodes();
                List<UnflatNode> outputSelectedNodes = new ArrayList<>();
                for (UnflatNode selectedNode : selectedNodes) {
                    if (selectedNode == null) {
                        continue;
                    }
                    // Every output node sharing the input node's original path is selected, so one
                    // input field can highlight several output nodes.
                    List<UnflatNode> nodes = outputEditor.getModel().getNodesByOriginalPath(selectedNode.getOriginalPath());
                    if (nodes != null && !nodes.isEmpty()) {
                        outputSelectedNodes.addAll(nodes);
                    }
                }
                outputEditor.setSelection(new StructuredSelection(outputSelectedNodes));
                inputEditorSelectionChanging = false;
            }
        });
    }
    
    private void initOutputEditorListener() {
        outputEditor.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {          
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (inputEditorSelectionChanging) {
                    return;
                }
          
                outputEditorSelectionChanging = true;
                // The controller updates its current element before the selection is mirrored.
                outputEditor.getController().updateCurrentSelectedElement();
                List<UnflatNode> selectedNodes = outputEditor.getSelectedNodes();
                List<UnflatNode> inputSelectedNodes = new ArrayList<>();
                for (UnflatNode selectedNode : selectedNodes) {
                    if (selectedNode == null) {
                        continue;
                    }
                    List<UnflatNode> nodes = inputEditor.getModel().getNodesByOriginalPath(selectedNode.getOriginalPath());
                    if (nodes != null && !nodes.isEmpty()) {
                        // Only the first input node matching each output node's original path is
                        // selected.
                        inputSelectedNodes.add(nodes.get(0));
                    }
                }
                inputEditor.setSelection(new StructuredSelection(inputSelectedNodes));
                outputEditorSelectionChanging = false;
            }
        });
        
        UnflatteningModelListener unflatteningModelListener = new UnflatteningModelListener() {       
            @Override
            public void onModelChanged() {
                // After any model change, each input field whose original path has no output node
                // is marked as deleted, and fields present again are unmarked. For example,
                // removing a field from the output marks it in the input tree. The input selection
                // is cleared when at least one field was marked.
                boolean clearSelection = false;
                List<UnflatNode> inputFieldNodes = inputEditor.getModel().getNodes(UnflatNode.Type.FIELD);
                for (UnflatNode node : inputFieldNodes) {
                    List<UnflatNode> outputNodes = outputEditor.getModel().getNodesByOriginalPath(node.getOriginalPath());
                    if (outputNodes == null || outputNodes.isEmpty()) {
                        inputEditor.registerDeletedNode(node.getOriginalPath());
                        clearSelection = true;
                    } else {
                        inputEditor.unregisterDeletedNode(node.getOriginalPath());
                    }
                }
                if (clearSelection) {
                    inputEditor.setSelection(null);
                }
                // Refreshing redraws the input tree so the deleted marks show.
                inputEditor.refresh();
            }
        };
        addUnflatteningModelListener(unflatteningModelListener);
    }
    
    protected void activateKeyBinding() {
        keyListener = new Listener() {
            public void handleEvent(Event e) {
                // The filter sees every key press on the workbench display, not only presses in
                // this editor, and compares keyCode with lowercase letters.
                if ((e.stateMask & SWT.CONTROL) == SWT.CONTROL) {
                    UnflatteningModelController controller = outputEditor.getController();
                    if (e.keyCode == 'z') {
                        if (controller.canUndo()) {
                            controller.undo();
                        } 
                    } else if (e.keyCode == 'y') {
                        if (controller.canRedo()) {
                            controller.redo();
                        }
                    } else if (e.keyCode == 'c') {
                        controller.copy();
                    } else if (e.keyCode == 'x') {
                        controller.cut();
                    } else if (e.keyCode == 'v') {
                        controller.paste();
                    }
                }
            }
        };
        // The filter is registered on the whole display, so deactivateKeyBinding has to be called
        // to stop the shortcuts.
        PlatformUI.getWorkbench().getDisplay().addFilter(SWT.KeyDown, keyListener);
    }
    
    protected void deactivateKeyBinding() {
        // Calling this when no binding is active does nothing.
        if (keyListener != null) {
            PlatformUI.getWorkbench().getDisplay().removeFilter(SWT.KeyDown, keyListener);
            keyListener = null;
        }
    }
}
