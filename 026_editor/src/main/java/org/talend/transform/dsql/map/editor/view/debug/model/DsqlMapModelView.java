/*
 * Shows one side of a DSQL map model, input or output, as a tree, with a detail viewer for the
 * single selected element on the right. On each refresh, MapElemData walks the model from that
 * side's root. It counts the nodes, numbers every element that REF elements point at, records
 * which REF ids point at each target, and collects the ancestors of REFs and of referenced
 * elements. The label provider and the filter both read that shared data. When sync is on,
 * selection is mirrored with the editor's tree of the same side, and two in-progress flags stop
 * the two listeners from echoing each other's changes. A context menu jumps from a REF to its
 * target, or selects all REFs of a referenced element.
 */
package org.talend.transform.dsql.map.editor.view.debug.model;

import com.valtano.gui.eclipse.UpdatableAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Menu;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugTreeView;
import org.talend.transform.dsql.map.editor.view.debug.DsqlModelTreeContentProvider;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * Debug tree view for one side of the map that marks reference relations in labels and can filter
 * the tree down to reference paths.
 */
public class DsqlMapModelView extends DsqlMapDebugTreeView {

    private Side side;

    private DsqlMapElemViewer mapElemViewer;

    /**
     * When true, the editor tree listener is attached and tree selections are pushed to the
     * editor.
     */
    private boolean sync = false;

    private ISelectionChangedListener editorTreeSelectionListener;

    /**
     * Set while the editor's selection is being copied into this tree, so the tree listener does
     * not send it back.
     */
    private boolean editorSelectionChangeInProgress;

    /**
     * Set while this tree's selection is handled, so the editor listener ignores the echo of
     * editor.setSelection.
     */
    private boolean debugViewSelectionChangeInProgress;

    /**
     * Mirrors whether refFilter is currently installed on the tree viewer.
     */
    private boolean filterRef = false;

    /**
     * Single instance shared by the label provider and the filter, so a reset in refresh is seen
     * by both.
     */
    private MapElemData mapElemData;

    private ElemRefFilter refFilter;

    public DsqlMapModelView(Side side) {
        super();
        this.side = side;
        this.mapElemData = new MapElemData(side);
        this.refFilter = new ElemRefFilter(mapElemData);
    }

    @Override
    public String getTitle() {
        // Sides other than LEFT and RIGHT yield a null title.
        switch (side) {
            case LEFT:
                return "Input Model";
            case RIGHT:
                return "Output Model";
            default:
                return null;
        }
    }

    @Override
    protected void createRightPart(SashForm sashForm) {
        mapElemViewer = new DsqlMapElemViewer(side);
        mapElemViewer.createControl(sashForm);
    }

    @Override
    protected ITreeContentProvider getTreeContentProvider() {
        return new DsqlModelTreeContentProvider(side);
    }

    @Override
    protected LabelProvider getTreeLabelProvider() {
        return new DsqlModelTreeLabelProvider(mapElemData);
    }

    @Override
    protected void configureTreeViewer(TreeViewer treeViewer) {
        super.configureTreeViewer(treeViewer);

        configurePopupMenu(treeViewer, side);

        // Keeps the detail viewer in step with the tree and, under sync, forwards the selection to
        // the editor.
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                debugViewSelectionChangeInProgress = true;
                try {
                    IStructuredSelection structuredSelection = event.getStructuredSelection();
                    // Only a single selection has details; empty or multiple selections clear the
                    // detail viewer.
                    if (structuredSelection.size() == 1) {
                        DSQLMapElem mapElem = (DSQLMapElem) structuredSelection.getFirstElement();

                        mapElemViewer.setInput(mapElem);

                        // Skipped while reacting to an editor selection, otherwise each side would
                        // keep re-selecting the other.
                        if (sync && !editorSelectionChangeInProgress) {
                            editor.setSelection(new StructuredSelection(mapElem));
                        }
                    } else {
                        mapElemViewer.setInput(null);
                    }
                } finally {
                    debugViewSelectionChangeInProgress = false;
                }
            }
        });
    }

    protected void configurePopupMenu(TreeViewer viewer, final Side side) {
        // Popup menu
        MenuManager mgr = new MenuManager();
        // The menu is emptied before each showing, so fillPopupMenu rebuilds it from the current
        // selection every time.
        mgr.setRemoveAllWhenShown(true);

        mgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager mgr) {
                fillPopupMenu(side, mgr);
            }
        });

        Menu menu = mgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
    }

    /**
     * Offers actions only for exactly one selected element: a REF gets a jump to its target, and a
     * referenced element (direct target or expanded copy) gets a selection of its REFs.
     */
    protected void fillPopupMenu(Side side, IMenuManager mgr) {

        List<DSQLMapElem> selectedMapElems = getSelectedMapElems();

        int size = selectedMapElems.size();
        if (size == 1) {
            DSQLMapElem mapElem = selectedMapElems.get(0);

            if (mapElem.getElemType() == DSQLMapElemType.REF) {
                DSQLMapRef mapRef = (DSQLMapRef) mapElem;

                String refId = mapRef.getRefId();
                // The target is looked up by id through the editor's resolver; if it is not found,
                // no action is added.
                DSQLMapElem refedElem = editor.getDsqlMapIdResolver().get(refId);
                if (refedElem != null) {
                    mgr.add(new GoToRefedElemAction(refedElem));
                }

            } else if (mapElemData.isReferenced(mapElem)) {
                mgr.add(new SelectRefElements(mapElem));
            }
        }
    }

    @Override
    protected void fillViewToolbar(ToolBarManager mgr) {
        super.fillViewToolbar(mgr);

        mgr.add(new Separator());
        mgr.add(new SyncAction());

        mgr.add(new Separator());
        mgr.add(new FilterRefAction());
    }

    @Override
    protected int[] getSashFormWeights() {
        // Sash children are sized in a 1:2 ratio.
        return new int[] { 1, 2 };
    }

    /**
     * Selected objects that are not DSQLMapElem instances are skipped, so the list may be shorter
     * than the selection.
     */
    protected List<DSQLMapElem> getSelectedMapElems() {
        IStructuredSelection structuredSelection = treeViewer.getStructuredSelection();
        List<DSQLMapElem> selectedElements = new ArrayList<>();
        for (Iterator<?> iter = structuredSelection.iterator(); iter.hasNext();) {
            Object elem = iter.next();
            if (elem instanceof DSQLMapElem) {
                selectedElements.add((DSQLMapElem) elem);
            }
        }
        return selectedElements;
    }

    @Override
    public void setEditor(DsqlMapEditorApi editor) {
        ISelectionChangedListener editorSelectionListener = getEditorSelectionListener();
        if (sync && this.editor != null) {
            getEditorTreeViewer().removeSelectionChangedListener(editorSelectionListener);
        }

        super.setEditor(editor);

        mapElemViewer.setEditor(editor);

        if (sync && this.editor != null) {
            getEditorTreeViewer().addSelectionChangedListener(editorSelectionListener);
        }
    }

    @Override
    public void refresh() {
        // Data is rebuilt before super.refresh so labels and the filter use the new reference
        // information.
        mapElemData.reset(editor);

        updateLabel("Nbr of elements: " + mapElemData.getNbrOfElems());

        super.refresh();
    }

    @Override
    public void clear() {
        // Passing true also drops the reference numbering, which refresh keeps while an editor is
        // set.
        mapElemData.clear(true);

        super.clear();
    }

    /**
     * Created once and cached, because removal only works with the same listener instance that was
     * added.
     */
    protected ISelectionChangedListener getEditorSelectionListener() {
        if (editorTreeSelectionListener == null) {
            editorTreeSelectionListener = new ISelectionChangedListener() {

                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // Events caused by this view's own call to editor.setSelection are ignored.
                    if (debugViewSelectionChangeInProgress) {
                        return;
                    }

                    editorSelectionChangeInProgress = true;
                    try {
                        IStructuredSelection structuredSelection = event.getStructuredSelection();
                        if (structuredSelection.size() == 1) {
                            // The editor's selection is applied as is, so its elements must be the
                            // same objects shown in this tree.
                            treeViewer.setSelection(structuredSelection);
                        } else {
                            treeViewer.setSelection(null);
                        }
                    } finally {
                        editorSelectionChangeInProgress = false;
                    }
                }
            };
        }
        return editorTreeSelectionListener;
    }

    protected TreeViewer getEditorTreeViewer() {
        // Null without an editor; callers check before adding or removing listeners.
        return editor != null ? editor.getTreeMapper().getTreeViewer(side) : null;
    }

    /**
     * Toggles sync by attaching or detaching the editor listener; with no editor only the flag
     * flips, and setEditor attaches the listener later.
     */
    public void switchSync() {
        ISelectionChangedListener editorSelectionListener = getEditorSelectionListener();
        TreeViewer editorTreeViewer = getEditorTreeViewer();
        if (sync) {
            if (editorTreeViewer != null) {
                editorTreeViewer.removeSelectionChangedListener(editorSelectionListener);
            }
            sync = false;
        } else {
            if (editorTreeViewer != null) {
                editorTreeViewer.addSelectionChangedListener(editorSelectionListener);
            }
            sync = true;
        }

        refreshToolbar();
    }

    /**
     * Installs or removes the reference filter, then refreshes the toolbar so the check box
     * matches.
     */
    public void switchFilterRef() {
        if (filterRef) {
            treeViewer.removeFilter(refFilter);
            filterRef = false;
        } else {
            treeViewer.addFilter(refFilter);
            filterRef = true;
        }

        refreshToolbar();
    }

    /**
     * Builds "name [TYPE]" plus reference markers. A direct target numbered 1 with two REFs gives
     * "name [TYPE] ###1 (2)", an element expanded from it gives "name [TYPE]   #1 (2)", and a REF
     * to it gives "name [REF] -->1".
     */
    private static class DsqlModelTreeLabelProvider extends LabelProvider {

        private MapElemData elemRefData;

        public DsqlModelTreeLabelProvider(MapElemData elemRefData) {
            this.elemRefData = elemRefData;
        }

        @Override
        public String getText(Object element) {
            DSQLMapElem mapElem = (DSQLMapElem) element;
            StringBuilder buf = new StringBuilder();
            buf.append(mapElem.getName()).append(" [").append(mapElem.getElemType()).append("]");

            if (elemRefData.isReferenced(mapElem)) {
                // For an expanded element the number and count come from the element it was
                // expanded from; an id without a number prints -1.
                String refId = elemRefData.getLinkedRefId(mapElem);
                int index = elemRefData.getReferencedElemIndex(refId);
                if (elemRefData.isDirectlyReferenced(mapElem)) {
                    buf.append(" ###");
                } else {
                    buf.append("   #");
                }
                buf.append(index);
                buf.append(" (").append(elemRefData.getRefElementCount(mapElem)).append(")");
            } else if (mapElem.getElemType() == DSQLMapElemType.REF) {
                DSQLMapRef mapRef = (DSQLMapRef) mapElem;
                String refId = mapRef.getRefId();
                int index = elemRefData.getReferencedElemIndex(refId);
                buf.append(" -->").append(index);
            }

            return buf.toString();
        }
    }

    /**
     * Reference statistics for one side, rebuilt by reset in two tree walks.
     */
    private static class MapElemData {

        private Side side;

        /**
         * Counts every node reached by visitRef, root included.
         */
        private int nbrOfElems;

        /**
         * Ids that at least one REF element points at in the current walk.
         */
        private Set<String> refIds = new HashSet<String>();

        /**
         * Target id to the ids of the REF elements pointing at it.
         */
        private Map<String, Set<String>> refId2refMap = new HashMap<>();

        /**
         * One-based number per target id. It is not cleared by reset with an editor, so numbers
         * stay stable across refreshes. For example, if A got 1 and B got 2, a new target C gets 3
         * even when A has disappeared.
         */
        private Map<String, Integer> refElemIndexes = new HashMap<>();

        /**
         * Ids of elements lying on the path above a REF or above a referenced or expanded element.
         */
        private Set<String> refAncestors = new HashSet<String>();

        /**
         * Ids from the root down to the parent of the node being visited; pushed and popped around
         * each subtree.
         */
        private Stack<String> visitedElemIds = new Stack<String>();

        public MapElemData(Side side) {
            super();
            this.side = side;
        }

        public int getNbrOfElems() {
            return nbrOfElems;
        }

        public boolean isReferenced(String refId) {
            return refIds.contains(refId);
        }

        /**
         * True when the element's own id is a target, or when it carries an expanded-from id.
         */
        public boolean isReferenced(DSQLMapElem mapElem) {
            return hasLinkedRefId(mapElem);
        }

        public boolean isDirectlyReferenced(DSQLMapElem mapElem) {
            return isReferenced(mapElem.getId());
        }

        public String getLinkedRefId(DSQLMapElem mapElem) {
            return mapElem.getExpandedFromId() != null ? mapElem.getExpandedFromId() : mapElem.getId();
        }

        /**
         * Returns null when no REF points at the linked id.
         */
        public Set<String> getRefElements(DSQLMapElem mapElem) {
            String refId = mapElem.getExpandedFromId() != null ? mapElem.getExpandedFromId() : mapElem.getId();
            return refId2refMap.get(refId);
        }

        public int getRefElementCount(DSQLMapElem mapElem) {
            Set<String> refs = getRefElements(mapElem);
            return refs != null ? refs.size() : 0;
        }

        /**
         * Returns -1 for ids that were never numbered.
         */
        public int getReferencedElemIndex(String refId) {
            Integer index = refElemIndexes.get(refId);
            return index != null ? index : -1;
        }

        public boolean isAncestorOfRef(DSQLMapElem mapElem) {
            return refAncestors.contains(mapElem.getId());
        }

        /**
         * Resets per-walk data; only a true argument also forgets the numbering.
         */
        public void clear(boolean all) {
            nbrOfElems = 0;

            refIds.clear();
            refId2refMap.clear();
            refAncestors.clear();
            if (all) {
                refElemIndexes.clear();
            }
        }

        public void reset(DsqlMapEditorApi editor) {

            // Numbering survives only when an editor is present; without one everything is cleared
            // and no walk runs.
            clear(editor == null);

            if (editor != null) {
                DSQLMapElem root = DsqlMapEditorUtils.getDsqlMapElemRoot(editor.getDsqlMap(), side);

                // Must run first: visitRefed relies on refIds, which this walk fills.
                visitRef(root);

                visitRefed(root);
            }
        }

        /**
         * Adds only the ancestors, because the current node is pushed after this call.
         */
        private void registerAncestors() {
            refAncestors.addAll(visitedElemIds.stream().collect(Collectors.toList()));
        }

        /**
         * Adds this REF's id to the set for its target, creating the set on first use.
         */
        private void registerRefElem(DSQLMapRef mapRef) {
            String refId = mapRef.getRefId();
            String elemId = mapRef.getId();
            Set<String> refs = refId2refMap.get(refId);
            if (refs == null) {
                refs = new HashSet<>();
                refId2refMap.put(refId, refs);
            }
            refs.add(elemId);
        }

        // Visit REF elements
        private void visitRef(DSQLMapElem mapElem) {
            nbrOfElems++;

            if (mapElem.getElemType() == DSQLMapElemType.REF) {
                DSQLMapRef mapRef = (DSQLMapRef) mapElem;

                registerRefElem(mapRef);

                String refId = mapRef.getRefId();

                // The first REF to a target registers it and gives it the next number, unless an
                // earlier refresh already numbered it.
                if (!isReferenced(refId)) {
                    refIds.add(refId);

                    if (refElemIndexes.get(refId) == null) {
                        int index = refElemIndexes.size() + 1;
                        refElemIndexes.put(refId, index);
                    }
                }

                registerAncestors();
            }

            visitedElemIds.push(mapElem.getId());

            if (DSQLMapModelUtils.hasChildren(mapElem)) {
                for (DSQLMapElem child : DSQLMapModelUtils.getChildren(mapElem)) {
                    visitRef(child);
                }
            }

            visitedElemIds.pop();
        }

        /**
         * Same test as isReferenced(DSQLMapElem); it depends on refIds, so it is only meaningful
         * after visitRef.
         */
        private boolean hasLinkedRefId(DSQLMapElem mapElem) {
            if (isReferenced(mapElem.getId()) || mapElem.getExpandedFromId() != null) {
                return true;
            }
            return false;
        }

        // Visit referenced elements
        private void visitRefed(DSQLMapElem mapElem) {
            if (hasLinkedRefId(mapElem)) {
                registerAncestors();
            }

            visitedElemIds.push(mapElem.getId());

            if (DSQLMapModelUtils.hasChildren(mapElem)) {
                for (DSQLMapElem child : DSQLMapModelUtils.getChildren(mapElem)) {
                    visitRefed(child);
                }
            }

            visitedElemIds.pop();
        }

    }

    /**
     * Keeps REF elements, referenced elements and their ancestors; ancestors must pass too,
     * because a rejected parent hides its whole subtree.
     */
    private static class ElemRefFilter extends ViewerFilter {

        private MapElemData filterRefData;

        public ElemRefFilter(MapElemData filterRefData) {
            super();
            this.filterRefData = filterRefData;
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {

            // A null data reference lets every element through.
            if (filterRefData == null) {
                return true;
            }

            DSQLMapElem mapElem = (DSQLMapElem) element;
            if ((mapElem.getElemType() != DSQLMapElemType.REF) && !filterRefData.isReferenced(mapElem)
                    && !filterRefData.isAncestorOfRef(mapElem)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Toolbar check box for sync; update re-reads the flag so the box follows switchSync.
     */
    protected class SyncAction extends UpdatableAction {

        private static final String LABEL = "Sync";

        public SyncAction() {
            super(LABEL, Action.AS_CHECK_BOX);
            setEnabled(true);
            setToolTipText(getToolTipLabel());
            setChecked(sync);
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.sync");
        }

        @Override
        public void run() {
            switchSync();
        }

        @Override
        protected boolean getCheckedState() {
            return sync;
        }

        @Override
        protected boolean getEnabledState() {
            return true;
        }

        @Override
        protected String getToolTipLabel() {
            return LABEL;
        }

        @Override
        public void update() {
            super.update();

            setChecked(getCheckedState());
        }

    }

    /**
     * Toolbar check box for the reference filter, following the same pattern as SyncAction.
     */
    protected class FilterRefAction extends UpdatableAction {

        private static final String LABEL = "Filter Refs";

        public FilterRefAction() {
            super(LABEL, Action.AS_CHECK_BOX);
            setEnabled(true);
            setToolTipText(getToolTipLabel());
            setChecked(filterRef);
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return DsqlMapEditorActivator
                    .getImageDescriptor("org.talend.transform.dsql.map.editor.images.filterRef");
        }

        @Override
        public void run() {
            switchFilterRef();
        }

        @Override
        protected boolean getCheckedState() {
            return filterRef;
        }

        @Override
        protected boolean getEnabledState() {
            return true;
        }

        @Override
        protected String getToolTipLabel() {
            return LABEL;
        }

        @Override
        public void update() {
            super.update();

            setChecked(getCheckedState());
        }

    }

    /**
     * Selects every REF element pointing at the given element, together with the element itself.
     */
    protected class SelectRefElements extends Action {

        private static final String LABEL = "Select Reference Elements";

        private DSQLMapElem mapElem;

        public SelectRefElements(DSQLMapElem mapElem) {
            super(LABEL, AS_PUSH_BUTTON);
            this.mapElem = mapElem;
            setEnabled(true);
            setToolTipText(LABEL);
        }

        @Override
        public void run() {
            Set<String> refElements = mapElemData.getRefElements(mapElem);
            if (refElements != null && !refElements.isEmpty()) {

                // REF ids are turned back into elements through the editor's resolver.
                List<DSQLMapElem> selectedElems = refElements.stream()
                        .map(e -> editor.getDsqlMapIdResolver().get(e)).collect(Collectors.toList());

                // The element itself is added last, so it stays selected next to its REFs.
                selectedElems.add(mapElem);

                StructuredSelection selection = new StructuredSelection(selectedElems);

                treeViewer.setSelection(selection);
            }
        }

    }

    /**
     * Selects the referenced target element in this tree.
     */
    protected class GoToRefedElemAction extends Action {

        private static final String LABEL = "Go To Referenced Element";

        private DSQLMapElem mapElem;

        public GoToRefedElemAction(DSQLMapElem mapElem) {
            super(LABEL, AS_PUSH_BUTTON);
            this.mapElem = mapElem;
            setEnabled(true);
            setToolTipText(LABEL);
        }

        @Override
        public void run() {
            StructuredSelection selection = new StructuredSelection(mapElem);

            // The true argument asks the viewer to reveal the target, expanding and scrolling to
            // it.
            treeViewer.setSelection(selection, true);
        }

    }
}
