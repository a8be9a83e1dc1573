/*
 * Turns editor gestures into commands. Each edit builds a REMCommandFactory over the current model
 * and passes the resulting command to the executor only when the command reports itself runnable,
 * so undo, redo and their labels all come from that executor's history. Selection queries read the
 * editor's selection again on every call and keep only flattening nodes. Single-model edits target
 * the repeatable element model, while the build, default-pivots and clear operations for
 * multi-output models take the whole model. The model field stays null until setModel is called,
 * and selectPivot and selectDefaultPivot dereference it directly.
 */
package org.talend.transform.flattener.editor.rem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.flattener.edit.REMCommand;
import org.talend.transform.flattener.edit.REMCommandExecutor;
import org.talend.transform.flattener.edit.REMCommandFactory;
import org.talend.transform.flattener.edit.SelectionState;
import org.talend.transform.flattener.editor.FlatteningEditor;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.pivot.PivotSelector;

/**
 * Turns the edits of a flattening editor into undoable commands on its model, run by the executor
 * that the editors of one wizard page share. The selection is the editor's.
 */
public class REMController {

    private final FlatteningEditor editor;

    /**
     * Either created by the one-argument constructor or passed in, so several controllers can
     * share one undo history; REMEditor passes the executor it listens on.
     */
    private final REMCommandExecutor executor;

    /**
     * Either a plain repeatable element model or a multi-output model; getREM resolves it to the
     * model that the single-model edits target.
     */
    private FlatteningModel model;

    public REMController(FlatteningEditor editor) {
        this(editor, new REMCommandExecutor());
    }

    public REMController(FlatteningEditor editor, REMCommandExecutor executor) {
        this.editor = editor;
        this.executor = executor;
    }

    public REMCommandExecutor getExecutor() {
        return executor;
    }

    /**
     * @param clearHistory true to forget the commands done so far
     */
    public void setModel(FlatteningModel model, boolean clearHistory) {
        this.model = model;
        // Without clearing, commands built against the previous model stay in the executor's undo
        // and redo history.
        if (clearHistory) {
            executor.clear();
        }
    }

    public FlatteningModel getModel() {
        return model;
    }

    /**
     * The repeatable element model edited: the model itself, or the main model of a multi-output
     * model.
     */
    public RepeatableElementModel getREM() {
        if (model instanceof MultiOutputModel) {
            return ((MultiOutputModel) model).getMainModel();
        }
        // Any other kind of flattening model fails this cast with a ClassCastException, while a
        // null model yields null.
        return (RepeatableElementModel) model;
    }

    public boolean hasModel() {
        return getREM() != null;
    }

    public boolean hasOutputModels() {
        return model instanceof MultiOutputModel && ((MultiOutputModel) model).hasOutputModels();
    }

    public List<FlattenNode> getSelectedNodes() {
        // A new list is built on each call, so callers get a snapshot; elements of the selection
        // that are not nodes are dropped, and a non-structured selection gives an empty list.
        List<FlattenNode> nodes = new ArrayList<>();
        ISelection selection = editor.getSelection();
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                if (element instanceof FlattenNode) {
                    nodes.add((FlattenNode) element);
                }
            }
        }
        return nodes;
    }

    public boolean hasSelectedNodes() {
        return !getSelectedNodes().isEmpty();
    }

    /**
     * The repeatable elements selected.
     */
    public List<REMNode> getSelectedREMNodes() {
        List<REMNode> nodes = new ArrayList<>();
        for (FlattenNode node : getSelectedNodes()) {
            // A REMNode is kept only if it also reports itself as a repeatable element; other
            // nodes are skipped.
            if (node instanceof REMNode && node.isRepeatableElement()) {
                nodes.add((REMNode) node);
            }
        }
        return nodes;
    }

    public boolean hasSelectedREMNodes() {
        return !getSelectedREMNodes().isEmpty();
    }

    public boolean hasSingleSelectedREMNode() {
        return getSingleSelectedREMNode() != null;
    }

    /**
     * The repeatable element selected when it is the only node selected, else null.
     */
    public REMNode getSingleSelectedREMNode() {
        List<FlattenNode> nodes = getSelectedNodes();
        List<REMNode> remNodes = getSelectedREMNodes();
        // Both counts must be one. Selecting a repeatable element together with a primitive field
        // gives two nodes and so null, even though exactly one REM node is selected.
        return nodes.size() == 1 && remNodes.size() == 1 ? remNodes.get(0) : null;
    }

    private REMCommandFactory remFactory() {
        // A new factory is made on each call, so every command is bound to the repeatable element
        // model current at that moment.
        return new REMCommandFactory(getREM());
    }

    private void execute(REMCommand command) {
        // Non-runnable commands are dropped silently and never enter the undo history.
        if (command.isRunnable()) {
            executor.execute(command);
        }
    }

    public void setInPivot(REMNode node) {
        execute(remFactory().createSetPivotCommand(node));
    }

    public void removeFromPivot(REMNode node) {
        execute(remFactory().createClearPivotCommand(node));
    }

    public void clearPivot() {
        execute(remFactory().createClearFullPivotCommand());
    }

    /**
     * Back to the pivot chosen when the model was built (none if there was none).
     */
    public void selectPivot() {
        // A reference pivot is set back through setInPivot as one command; without one, the whole
        // pivot is cleared instead.
        REMNode referencePivot = getREM().getReferencePivot();
        if (referencePivot != null) {
            setInPivot(referencePivot);
        } else {
            clearPivot();
        }
    }

    /**
     * The pivot that the pivot selector finds, set as one undoable step.
     */
    public void selectDefaultPivot() {
        RepeatableElementModel rem = getREM();
        PivotSelector selector = new PivotSelector();
        REMNode current = rem.getPivot();
        // The current pivot is saved before the selector runs, because the selector changes the
        // marks in the model directly.
        REMNode pivot = selector.selectPivot(rem, new NullProgressMonitor());
        // the selector marks its pivot at once: the marks are put back before the command runs
        if (current != null) {
            // The previous pivot's marks are restored by having the selector mark that pivot
            // again.
            selector.selectPivot(rem, current);
        } else {
            // With no previous pivot, every node's pivot flag is reset, so the command later
            // starts from an unmarked tree.
            clearPivotMarks(rem.getRoot());
        }
        // If the selector finds no pivot, the marks have already been restored and no command
        // runs, so the history is unchanged.
        if (pivot != null) {
            setInPivot(pivot);
        }
    }

    private void clearPivotMarks(FlattenNode node) {
        // Depth first over the node and all of its descendants, setting each flag to false.
        node.setInPivot(false);
        for (FlattenNode child : node.getChildren()) {
            clearPivotMarks(child);
        }
    }

    public void setMaxOccurs(List<REMNode> nodes, int maxOccurs, boolean descendants) {
        execute(remFactory().createSetMaxOccursCommand(nodes, maxOccurs, descendants));
    }

    public void setMaxOccursForAll(int maxOccurs) {
        execute(remFactory().createSetMaxOccursCommand(maxOccurs));
    }

    public void setOutput(boolean output, REMNode... nodes) {
        // Passing false for descendants means only the given nodes change.
        setOutput(output, false, nodes);
    }

    public void setOutput(boolean output, boolean descendants, REMNode... nodes) {
        execute(remFactory().createSetOutputCommand(output, descendants, nodes));
    }

    public void resetOutputSettings() {
        execute(remFactory().createResetOutputSettingsCommand());
    }

    public void setSelected(List<FlattenNode> nodes, boolean selected) {
        execute(remFactory().createSetSelectedCommand(nodes, selected));
    }

    public void switchSelectionState(List<FlattenNode> nodes) {
        execute(remFactory().createSwitchSelectionStateCommand(nodes));
    }

    public void clearAll() {
        execute(remFactory().createClearAllCommand());
    }

    public void applySelection(SelectionState selectionState) {
        execute(remFactory().createApplySelectionCommand(selectionState));
    }

    public void propagateSelection(SelectionState selectionState, RepeatableElementModel... outputModels) {
        execute(remFactory().createPropagateSelectionCommand(selectionState, outputModels));
    }

    /**
     * Builds one model per output of the main model (a multi-output model only).
     */
    public void buildMultiOutputModel() {
        // Uses the model field rather than getREM because this command works on the multi-output
        // model as a whole.
        execute(new REMCommandFactory(model).createBuildMultiOutputModelCommand());
    }

    public void selectDefaultPivots() {
        execute(new REMCommandFactory(model).createSelectDefaultPivotsCommand());
    }

    public void clearMultiOutuputModel() {
        execute(new REMCommandFactory(model).createClearMultiOutputModelCommand());
    }

    public boolean canUndo() {
        return executor.canUndo();
    }

    public boolean canRedo() {
        return executor.canRedo();
    }

    public String getUndoLabel() {
        return executor.getUndoLabel();
    }

    public String getRedoLabel() {
        return executor.getRedoLabel();
    }

    public void undo() {
        executor.undo();
    }

    public void redo() {
        executor.redo();
    }

    public void expandAll() {
        editor.expandAll();
    }

    public void collapseAll() {
        editor.collapseAll();
    }
}
