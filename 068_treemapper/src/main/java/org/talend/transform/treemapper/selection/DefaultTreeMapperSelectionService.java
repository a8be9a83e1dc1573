/*
 * Keeps the selections of the left tree viewer, the right tree viewer and the mapping renderer of
 * a TreeMapper consistent with one another. Each of the three widgets gets two listeners: a sync
 * one, which selects the mapped elements on the other widgets, and an unsync one, which clears the
 * opposite viewer and selects only the mappings of the current selection. init attaches the unsync
 * set, and selectionSynchroChanged removes one set before adding the other. Guard flags make a
 * widget's listeners return early while the service itself sets that widget's selection, so
 * changes do not bounce back. Viewer selections are recorded in a per-side history for undo and
 * redo, and a drag context holds back the cross-side update between dragStart and dragFinished.
 */
package org.talend.transform.treemapper.selection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.treemapper.Messages;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperContentProvider;
import org.talend.transform.treemapper.renderer.MappingRenderer;

/**
 * All widget fields and listeners stay null until init is called, so init must run before any
 * other method.
 */
public class DefaultTreeMapperSelectionService implements TreeMapperSelectionService {
    private TreeMapper treeMapper;
    private TreeViewer leftViewer;
    /**
     * Raised while the service itself changes the left viewer's selection; both left listeners
     * then return at once, so the change is neither recorded in history nor spread to the other
     * widgets.
     */
    private boolean leftViewerSelectionChanging;
    /**
     * The left viewer's two post-selection listeners; the sync one is attached while
     * selectionSynchronized is true, the unsync one otherwise.
     */
    private ISelectionChangedListener leftViewerSyncSelectionListener;
    private ISelectionChangedListener leftViewerUnsyncSelectionListener;
    private TreeViewer rightViewer;
    private boolean rightViewerSelectionChanging;
    private ISelectionChangedListener rightViewerSyncSelectionListener;
    private ISelectionChangedListener rightViewerUnsyncSelectionListener;
    private MappingRenderer mappingRenderer;
    /**
     * Same guard as the viewer flags, checked by both mapping renderer listeners.
     */
    private boolean mappingRendererSelectionChanging;
    private ISelectionChangedListener mappingRendererSyncSelectionListener;
    private ISelectionChangedListener mappingRendererUnsyncSelectionListener;
    /**
     * Tracks which listener set is attached; it is false after init and is changed only by
     * selectionSynchroChanged.
     */
    private boolean selectionSynchronized;
    /**
     * Side of the most recent viewer selection event, or null before any and after a selection
     * made in the mapping renderer; it decides which selection is reapplied when the mode changes.
     */
    private TreeMapper.Side sideOfLastEvent;
    /**
     * One history per side; each entry pairs a selection with the viewer input it was made on.
     */
    private SelectionHistory leftSelectionHistory = new SelectionHistory();
    private SelectionHistory rightSelectionHistory = new SelectionHistory();
    /**
     * True only while applySelectionEvent runs, so the listeners do not add the replayed selection
     * to the history.
     */
    private boolean selectionChangingFromHistory;
    /**
     * Non-null exactly between dragStart and dragFinished.
     */
    private DnDContext dndContext = null;

    public void init(TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
        leftViewer = treeMapper.getTreeViewer(TreeMapper.Side.LEFT);
        rightViewer = treeMapper.getTreeViewer(TreeMapper.Side.RIGHT);
        mappingRenderer = treeMapper.getMappingRenderer();
        // The listeners must exist before they are attached on the following lines.
        initSelectionChangedListeners();
        leftViewer.addPostSelectionChangedListener(leftViewerUnsyncSelectionListener);
        rightViewer.addPostSelectionChangedListener(rightViewerUnsyncSelectionListener);
        mappingRenderer.addSelectionChangedListener(mappingRendererUnsyncSelectionListener);
    }

    /**
     * Returns null for any side other than LEFT and RIGHT.
     */
    protected TreeViewer getViewer(TreeMapper.Side side) {
        switch (side) {
        case LEFT:
            return leftViewer;
        case RIGHT:
            return rightViewer;
        default:
            return null;
        }
    }

    /*
     * Signals the start of a drag operation (DnD) from one of the viewers. This
     * state is notified to the selection service such that it can put on hold
     * the sync of the DnD on the opposite side.
     */
    public void dragStart(TreeMapper.Side side) {
        // A second dragStart without dragFinished in between is rejected, so drags cannot nest.
        if (dndContext != null) {
            throw new IllegalStateException(Messages.getMessage("treemapper.selectionService.invalidDnDContext"));
        }
        dndContext = new DnDContext(side);
    }

    /**
     * Sets the drop performed side after a DnD operation.
     * 
     * @param side The side where the drop has been performed.
     */
    public void dropPerformed(TreeMapper.Side side) {
        // A drop reported while no drag from this mapper is in progress is ignored.
        if (dndContext != null)
            dndContext.dropPerformed(side);
    }

    /*
     * Notifies that the drag operation has finished.
     */
    public void dragFinished() {
        if (dndContext == null) {
            throw new IllegalStateException(Messages.getMessage("treemapper.selectionService.invalidDnDContext"));
        }
        TreeMapper.Side sideToUpdate = null;
        if (dndContext.getDropSide() == null) {
            /*
             * Drop has not been performed on any viewer so update the selection
             * of the side opposite to the one where the drag operation started.
             */
            sideToUpdate = dndContext.getDragSide().getOppositeSide();
        }
        // The context is cleared before the selection is reset so that the listener reached
        // through setSelection sees no drag in progress and updates the other side and the
        // mappings.
        dndContext = null;
        if (sideToUpdate != null) {
            /*
             * Resets the selection for the concerned side (could have been
             * modified during DnD). This triggers a refresh of graphic elements
             * and sync of opposite viewer selection.
             */
            TreeViewer treeViewer = treeMapper.getTreeViewer(sideToUpdate);
            treeViewer.setSelection(treeViewer.getSelection());
        }
    }

    /**
     * Indication of a drag operation in progress from within the tree mapper.
     * 
     * @return true if a drag operation is in progress, false otherwise.
     */
    protected boolean dndInProgress() {
        // True exactly while a DnD context exists.
        if (dndContext != null)
            return true;
        return false;
    }

    protected DnDContext getDnDContext() {
        return dndContext;
    }

    /**
     * Both sides always report a history.
     */
    public boolean hasSelectionHistory(TreeMapper.Side side) {
        return true;
    }

    /**
     * Any side that is not left clears the right history.
     */
    public void clearSelectionHistory(TreeMapper.Side side) {
        if (side.isLeft())
            leftSelectionHistory.clear();
        else
            rightSelectionHistory.clear();
    }

    public boolean canUndoSelection(TreeMapper.Side side) {
        return side.isLeft() ? leftSelectionHistory.canUndoSelectionEvent() : rightSelectionHistory.canUndoSelectionEvent();
    }

    /**
     * Takes the previous entry from that side's history and replays it through
     * applySelectionEvent.
     */
    public void undoSelection(TreeMapper.Side side) {
        SelectionHistory.SelectionEvent selectionEvent =
                side.isLeft() ? leftSelectionHistory.undoSelectionEvent() : rightSelectionHistory.undoSelectionEvent();
        applySelectionEvent(selectionEvent, side);
    }

    /**
     * Restores a recorded selection on one side. The flag is reset in finally even if the viewer
     * throws, so later selections are recorded again. The listener still runs for the replayed
     * selection and, outside a drag, updates the other widgets as it would for a user selection.
     */
    protected void applySelectionEvent(SelectionHistory.SelectionEvent selectionEvent, TreeMapper.Side side) {
        // indicates to the selection listeners that the event originates from
        // selection history.
        selectionChangingFromHistory = true;
        try {
            TreeViewer viewer = treeMapper.getTreeViewer(side);
            Object viewerInput = viewer.getInput();
            boolean needRefresh = false;
            // Inputs are compared by identity; when the entry was made on another input, that
            // input is set back first so the selection is applied to the tree it was made on.
            if (viewerInput != selectionEvent.getInput()) {
                // restore the input the selection was made on.
                viewer.setInput(selectionEvent.getInput());
                needRefresh = true;
            }
            viewer.setSelection(selectionEvent.getSelection());
            if (needRefresh) {
                // also recreate mapping graphics.
                treeMapper.refresh(true, false);
            } else {
                // With an unchanged input, a tree redraw is enough to repaint for the new
                // selection.
                viewer.getTree().redraw();
            }
        } finally {
            selectionChangingFromHistory = false;
        }
    }

    public boolean canRedoSelection(TreeMapper.Side side) {
        return side.isLeft() ? leftSelectionHistory.canRedoSelectionEvent() : rightSelectionHistory.canRedoSelectionEvent();
    }

    /**
     * Takes the next entry from that side's history and replays it, just as undoSelection does.
     */
    public void redoSelection(TreeMapper.Side side) {
        SelectionHistory.SelectionEvent selectionEvent =
                side.isLeft() ? leftSelectionHistory.redoSelectionEvent() : rightSelectionHistory.redoSelectionEvent();
        applySelectionEvent(selectionEvent, side);
    }

    /**
     * Synchronization can always be turned on.
     */
    public boolean isSelectionSynchronizable() {
        return true;
    }

    public boolean isSelectionSynchronized() {
        return selectionSynchronized;
    }

    public void setSelectionSynchronized(boolean sync) {
        // When the value did not change, the listeners stay in place and the selection is
        // reapplied from the last event's side with the guarded setters.
        if (selectionSynchronized == sync) {
            synchronizeSelectionIfNeeded();
            return;
        }
        selectionSynchroChanged(sync);
    }

    /**
     * Reapplies the current mode from the side of the last viewer event, with the guard flags up
     * so no listener reacts. When sideOfLastEvent is null, from a mapping renderer selection or no
     * event at all, nothing changes in either mode.
     */
    public void synchronizeSelectionIfNeeded() {
        if (isSelectionSynchronized()) {
            if (sideOfLastEvent == TreeMapper.Side.LEFT) {
                synchronizeSelection(leftViewer, rightViewer, leftViewer.getStructuredSelection(), TreeMapper.Side.LEFT,
                        TreeMapper.Side.RIGHT);
            } else if (sideOfLastEvent == TreeMapper.Side.RIGHT) {
                synchronizeSelection(rightViewer, leftViewer, rightViewer.getStructuredSelection(), TreeMapper.Side.RIGHT,
                        TreeMapper.Side.LEFT);
            }
        } else {
            // Unsynchronized mode: the mappings of the last side's selection are selected in the
            // renderer and the opposite viewer is cleared, as the unsync listeners do.
            Set<Object> mappingSelection = new HashSet<Object>();
            if (sideOfLastEvent == TreeMapper.Side.LEFT) {
                populateMappingSelection(sideOfLastEvent, leftViewer.getStructuredSelection(), mappingSelection);
                setMappingRendererSelection(new StructuredSelection(mappingSelection.toArray()));
                // force repaint of mapping graphics
                leftViewer.getTree().redraw();
                setViewerSelection(TreeMapper.Side.RIGHT, StructuredSelection.EMPTY);
            } else if (sideOfLastEvent == TreeMapper.Side.RIGHT) {
                populateMappingSelection(sideOfLastEvent, rightViewer.getStructuredSelection(), mappingSelection);
                setMappingRendererSelection(new StructuredSelection(mappingSelection.toArray()));
                // force repaint of mapping graphics
                rightViewer.getTree().redraw();
                setViewerSelection(TreeMapper.Side.LEFT, StructuredSelection.EMPTY);
            }
        }
    }

    /**
     * The guard makes the mapping renderer listeners ignore this change; finally lowers it even if
     * setSelection throws.
     */
    protected void setMappingRendererSelection(IStructuredSelection selection) {
        mappingRendererSelectionChanging = true;
        try {
            mappingRenderer.setSelection(selection);
        } finally {
            mappingRendererSelectionChanging = false;
        }
    }

    /**
     * Same guard pattern for one viewer, chosen by side.
     */
    protected void setViewerSelection(TreeMapper.Side side, IStructuredSelection selection) {
        setViewerSelectionChanging(side, true);
        try {
            getViewer(side).setSelection(selection);
        } finally {
            setViewerSelectionChanging(side, false);
        }
    }

    protected void selectionSynchroChanged(boolean selectionSynchronized) {
        // Subclasses call this from init to attach the sync set, so the field follows the
        // attached set for setSelectionSynchronized and dispose.
        this.selectionSynchronized = selectionSynchronized;
        // Turning sync on: the unsync listeners are removed first, the current selection is
        // spread, and only then are the sync listeners added, so the setSelection calls in between
        // reach neither set.
        if (selectionSynchronized) {
            leftViewer.removePostSelectionChangedListener(leftViewerUnsyncSelectionListener);
            rightViewer.removePostSelectionChangedListener(rightViewerUnsyncSelectionListener);
            mappingRenderer.removeSelectionChangedListener(mappingRendererUnsyncSelectionListener);
            // The side of the last viewer event decides; for example a left selection of A whose
            // mappings m1 and m2 end at R1 and R2 selects {m1, m2} in the renderer and {R1, R2} on
            // the right.
            if (sideOfLastEvent == TreeMapper.Side.LEFT) {
                synchronizeSelection(leftViewer, rightViewer, leftViewer.getStructuredSelection(), TreeMapper.Side.LEFT,
                        TreeMapper.Side.RIGHT);
            } else if (sideOfLastEvent == TreeMapper.Side.RIGHT) {
                synchronizeSelection(rightViewer, leftViewer, rightViewer.getStructuredSelection(), TreeMapper.Side.RIGHT,
                        TreeMapper.Side.LEFT);
            } else {
                // With no viewer event last, the renderer's selection drives both viewers, unless
                // it is empty, in which case nothing is changed.
                IStructuredSelection selection = (IStructuredSelection) mappingRenderer.getSelection();
                if (!selection.isEmpty()) {
                    synchronizeSelection(selection);
                }
            }
            leftViewer.addPostSelectionChangedListener(leftViewerSyncSelectionListener);
            rightViewer.addPostSelectionChangedListener(rightViewerSyncSelectionListener);
            mappingRenderer.addSelectionChangedListener(mappingRendererSyncSelectionListener);
        } else {
            // Turning sync off: no listener is attached during the next steps, so the direct
            // setSelection calls need no guard flags.
            leftViewer.removePostSelectionChangedListener(leftViewerSyncSelectionListener);
            rightViewer.removePostSelectionChangedListener(rightViewerSyncSelectionListener);
            mappingRenderer.removeSelectionChangedListener(mappingRendererSyncSelectionListener);
            Set<Object> mappingSelection = new HashSet<Object>();
            if (sideOfLastEvent == TreeMapper.Side.LEFT) {
                populateMappingSelection(sideOfLastEvent, leftViewer.getStructuredSelection(), mappingSelection);
                mappingRenderer.setSelection(new StructuredSelection(mappingSelection.toArray()));
                // force repaint of mapping graphics
                leftViewer.getTree().redraw();
                rightViewer.setSelection(StructuredSelection.EMPTY);
            } else if (sideOfLastEvent == TreeMapper.Side.RIGHT) {
                populateMappingSelection(sideOfLastEvent, rightViewer.getStructuredSelection(), mappingSelection);
                mappingRenderer.setSelection(new StructuredSelection(mappingSelection.toArray()));
                // force repaint of mapping graphics
                rightViewer.getTree().redraw();
                leftViewer.setSelection(StructuredSelection.EMPTY);
            } else {
                mappingRenderer.setSelection(StructuredSelection.EMPTY);
                leftViewer.setSelection(StructuredSelection.EMPTY);
                rightViewer.setSelection(StructuredSelection.EMPTY);
            }
            // The unsync set is added only after all selections are set.
            leftViewer.addPostSelectionChangedListener(leftViewerUnsyncSelectionListener);
            rightViewer.addPostSelectionChangedListener(rightViewerUnsyncSelectionListener);
            mappingRenderer.addSelectionChangedListener(mappingRendererUnsyncSelectionListener);
        }
    }

    /**
     * Collects the mapping elements of the elements in the given tree selection.
     * 
     * @param sourceSide The side where current selection originates
     * @param treeSourceSelection The current selection
     * @param mappingSelection The selections in the mapping renderer to update.
     */
    protected void populateMappingSelection(TreeMapper.Side sourceSide, IStructuredSelection treeSourceSelection,
            Set<Object> mappingSelection) {
        // Collected into a Set, so a mapping shared by two selected elements appears once; an
        // empty selection leaves the set unchanged.
        TreeMapperContentProvider contentProvider = treeMapper.getContentProvider();
        for (Iterator<?> iter = treeSourceSelection.iterator(); iter.hasNext();) {
            Object selectedElem = iter.next();
            List<Object> mappingElements = contentProvider.getMappingElements(selectedElem);
            mappingSelection.addAll(mappingElements);
        }
    }

    /**
     * For each selected source element, adds its mapping elements to mappingSelection and the
     * element at the target end of each mapping to treeTargetSelection.
     */
    protected void populateSelections(TreeMapper.Side sourceSide, TreeMapper.Side targetSide,
            IStructuredSelection treeSourceSelection, Set<Object> treeTargetSelection, Set<Object> mappingSelection) {
        TreeMapperContentProvider contentProvider = treeMapper.getContentProvider();
        for (Iterator<?> iter = treeSourceSelection.iterator(); iter.hasNext();) {
            Object selectedElem = iter.next();
            List<Object> mappingElements = contentProvider.getMappingElements(selectedElem);
            populateSelections(targetSide, mappingElements, treeTargetSelection, mappingSelection);
        }
    }

    /**
     * Both sets are filled per mapping, but as sets they drop duplicates: mappings m1 and m2 that
     * both end at T give {m1, m2} and {T}.
     */
    protected void populateSelections(TreeMapper.Side targetSide, List<Object> mappingElements, Set<Object> treeTargetSelection,
            Set<Object> mappingSelection) {
        TreeMapperContentProvider contentProvider = treeMapper.getContentProvider();
        for (Object mappingElement : mappingElements) {
            mappingSelection.add(mappingElement);
            Object targetMappedElem = contentProvider.getMappedElement(mappingElement, targetSide);
            treeTargetSelection.add(targetMappedElem);
        }
    }

    /**
     * Spreads a viewer selection to the mapping renderer and the opposite viewer. The source
     * viewer is only redrawn, never set. Because the results pass through HashSets, the new
     * selections do not keep the source order.
     */
    protected void synchronizeSelection(TreeViewer sourceViewer, TreeViewer targetViewer, IStructuredSelection sourceViewerSelection,
            TreeMapper.Side sourceSide, TreeMapper.Side targetSide) {
        Set<Object> targetViewerSelection = new HashSet<Object>();
        Set<Object> mappingSelection = new HashSet<Object>();
        populateSelections(sourceSide, targetSide, sourceViewerSelection, targetViewerSelection, mappingSelection);

        // Both guards are raised before either setSelection so neither the target viewer's nor the
        // renderer's listener reacts; finally lowers both even on an exception.
        setViewerSelectionChanging(targetSide, true);
        mappingRendererSelectionChanging = true;
        try {
            // force repaint of mapping graphics
            sourceViewer.getTree().redraw();
            mappingRenderer.setSelection(new StructuredSelection(mappingSelection.toArray()));
            targetViewer.setSelection(new StructuredSelection(targetViewerSelection.toArray()));
        } finally {
            setViewerSelectionChanging(targetSide, false);
            mappingRendererSelectionChanging = false;
        }
    }

    /**
     * Selects on each viewer the element at that side's end of every selected mapping, with both
     * viewer guards up. For example mappings m1 (L1 to R1) and m2 (L1 to R2) give {L1} on the left
     * and {R1, R2} on the right.
     */
    protected void synchronizeSelection(IStructuredSelection mappingRendererSelection) {
        leftViewerSelectionChanging = true;
        rightViewerSelectionChanging = true;
        try {
            Set<Object> leftViewerSelectedElements = new HashSet<Object>();
            Set<Object> rightViewerSelectedElements = new HashSet<Object>();
            for (Iterator<?> iter = mappingRendererSelection.iterator(); iter.hasNext();) {
                Object mappingElement = iter.next();
                Object leftMappedElem = treeMapper.getContentProvider().getMappedElement(mappingElement, TreeMapper.Side.LEFT);
                leftViewerSelectedElements.add(leftMappedElem);
                Object rightMappedElem = treeMapper.getContentProvider().getMappedElement(mappingElement, TreeMapper.Side.RIGHT);
                rightViewerSelectedElements.add(rightMappedElem);
            }
            leftViewer.setSelection(new StructuredSelection(leftViewerSelectedElements.toArray()));
            rightViewer.setSelection(new StructuredSelection(rightViewerSelectedElements.toArray()));
        } finally {
            leftViewerSelectionChanging = false;
            rightViewerSelectionChanging = false;
        }
    }

    /**
     * Any side other than LEFT, including null, sets the right flag.
     */
    protected void setViewerSelectionChanging(TreeMapper.Side side, boolean selectionChanging) {
        if (side == TreeMapper.Side.LEFT) {
            leftViewerSelectionChanging = selectionChanging;
        } else {
            rightViewerSelectionChanging = selectionChanging;
        }
    }

    /**
     * Creates all six listeners; each returns at once when its own widget's guard flag is up.
     */
    protected void initSelectionChangedListeners() {
        leftViewerSyncSelectionListener = new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (leftViewerSelectionChanging) {
                    return;
                }
                // Selections replayed from history are not added to it again.
                if (!selectionChangingFromHistory) {
                    leftSelectionHistory.onNewSelectionEvent(event.getStructuredSelection(), leftViewer.getInput());
                }
                // Set even during a drag, so a later mode change or synchronizeSelectionIfNeeded
                // reapplies this side.
                sideOfLastEvent = TreeMapper.Side.LEFT;
                // do not sync selection during DnD.
                if (!dndInProgress()) {
                    synchronizeSelection(leftViewer, rightViewer, event.getStructuredSelection(), TreeMapper.Side.LEFT,
                            TreeMapper.Side.RIGHT);
                }
                // Toolbars are refreshed after every selection that passes the guard, drag or not.
                treeMapper.refreshToolbars();
            }
        };

        // Unsynchronized: a left selection clears the right viewer and selects only the mappings
        // of the selected left elements.
        leftViewerUnsyncSelectionListener = new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (leftViewerSelectionChanging) {
                    return;
                }
                if (!selectionChangingFromHistory) {
                    leftSelectionHistory.onNewSelectionEvent(event.getStructuredSelection(), leftViewer.getInput());
                }
                sideOfLastEvent = TreeMapper.Side.LEFT;
                // do not update other viewer's selection during DnD.
                if (!dndInProgress()) {
                    // Guards for the right viewer and the renderer keep clearing and filling them
                    // from reaching their own listeners.
                    rightViewerSelectionChanging = true;
                    mappingRendererSelectionChanging = true;
                    try {
                        // start reset selection on the other side (right)
                        rightViewer.setSelection(StructuredSelection.EMPTY);
                        // now sync mapping renderer
                        Set<Object> mappingSelection = new HashSet<Object>();
                        populateMappingSelection(sideOfLastEvent, event.getStructuredSelection(), mappingSelection);
                        mappingRenderer.setSelection(new StructuredSelection(mappingSelection.toArray()));
                    } finally {
                        rightViewerSelectionChanging = false;
                        mappingRendererSelectionChanging = false;
                    }
                }
                treeMapper.refreshToolbars();
            }
        };

        // Counterpart of the left sync listener, with the right history, the right guard and the
        // left viewer as target.
        rightViewerSyncSelectionListener = new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (rightViewerSelectionChanging) {
                    return;
                }
                if (!selectionChangingFromHistory) {
                    rightSelectionHistory.onNewSelectionEvent(event.getStructuredSelection(), rightViewer.getInput());
                }
                sideOfLastEvent = TreeMapper.Side.RIGHT;
                // do not sync selection during DnD.
                if (!dndInProgress()) {
                    synchronizeSelection(rightViewer, leftViewer, event.getStructuredSelection(), TreeMapper.Side.RIGHT,
                            TreeMapper.Side.LEFT);
                }
                treeMapper.refreshToolbars();
            }
        };

        // Counterpart of the left unsync listener: a right selection clears the left viewer and
        // selects the mappings of the right elements.
        rightViewerUnsyncSelectionListener = new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (rightViewerSelectionChanging) {
                    return;
                }
                if (!selectionChangingFromHistory) {
                    rightSelectionHistory.onNewSelectionEvent(event.getStructuredSelection(), rightViewer.getInput());
                }
                sideOfLastEvent = TreeMapper.Side.RIGHT;
                // do not update other viewer's selection during DnD.
                if (!dndInProgress()) {
                    leftViewerSelectionChanging = true;
                    mappingRendererSelectionChanging = true;
                    try {
                        leftViewer.setSelection(StructuredSelection.EMPTY);
                        Set<Object> mappingSelection = new HashSet<Object>();
                        populateMappingSelection(sideOfLastEvent, event.getStructuredSelection(), mappingSelection);
                        mappingRenderer.setSelection(new StructuredSelection(mappingSelection.toArray()));
                    } finally {
                        leftViewerSelectionChanging = false;
                        mappingRendererSelectionChanging = false;
                    }
                }
                treeMapper.refreshToolbars();
            }
        };

        // A selection made in the mapping renderer selects both ends of every selected mapping;
        // unlike the viewer listeners it records no history and does not wait for a drag to end.
        mappingRendererSyncSelectionListener = new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (mappingRendererSelectionChanging) {
                    return;
                }
                // null records that the renderer holds the deciding selection, which
                // selectionSynchroChanged then uses.
                sideOfLastEvent = null;
                synchronizeSelection(event.getStructuredSelection());
                treeMapper.refreshToolbars();
            }
        };

        // Unsynchronized: selecting mappings only clears both viewers, with their guards up.
        mappingRendererUnsyncSelectionListener = new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                if (mappingRendererSelectionChanging) {
                    return;
                }
                sideOfLastEvent = null;
                leftViewerSelectionChanging = true;
                rightViewerSelectionChanging = true;
                try {
                    leftViewer.setSelection(StructuredSelection.EMPTY);
                    rightViewer.setSelection(StructuredSelection.EMPTY);
                } finally {
                    leftViewerSelectionChanging = false;
                    rightViewerSelectionChanging = false;
                }
                treeMapper.refreshToolbars();
            }
        };
    }

    /**
     * Removes the listener that matches selectionSynchronized, which is the one attached; a null
     * viewer, as before init, is skipped.
     */
    protected void removeSelectionChangedListenerIfNeeded(TreeViewer viewer, ISelectionChangedListener syncSelectionListener,
            ISelectionChangedListener unsyncSelectionListener) {
        if (viewer != null) {
            if (selectionSynchronized) {
                viewer.removePostSelectionChangedListener(syncSelectionListener);
            } else {
                viewer.removePostSelectionChangedListener(unsyncSelectionListener);
            }
        }
    }

    /**
     * Detaches the post-selection listeners of the current mode from both viewers.
     */
    public void dispose() {
        removeSelectionChangedListenerIfNeeded(leftViewer, leftViewerSyncSelectionListener, leftViewerUnsyncSelectionListener);
        removeSelectionChangedListenerIfNeeded(rightViewer, rightViewerSyncSelectionListener, rightViewerUnsyncSelectionListener);
    }

    /**
     * The drag side is fixed on creation; the drop side stays null until a drop inside the mapper
     * is reported.
     */
    private static class DnDContext {
        private TreeMapper.Side dragSide;
        private TreeMapper.Side dropSide;

        public DnDContext(TreeMapper.Side dragSide) {
            this.dragSide = dragSide;
        }

        public TreeMapper.Side getDragSide() {
            return dragSide;
        }

        public TreeMapper.Side getDropSide() {
            return dropSide;
        }

        /**
         * A later drop report overwrites an earlier one.
         */
        public void dropPerformed(TreeMapper.Side side) {
            this.dropSide = side;
        }
    }
}
