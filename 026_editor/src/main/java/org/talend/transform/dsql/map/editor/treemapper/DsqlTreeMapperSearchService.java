/*
 * Runs an incremental text search over one side of the tree mapper, matching each DSQL map
 * element's label from the viewer's label provider against a wildcard pattern. search(String) must
 * come first: it captures the viewer's content and label providers and the matcher, scans from the
 * selected element or the first element, and records the hit in lastFoundElem. next() and
 * previous() then step from the current selection, wrapping around the tree, while status tracks
 * whether the first hit has been returned yet; reset() clears all of this. With auto-expand on,
 * forward steps expand unexpanded element references so their content is searched too.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.dialogs.SearchPattern;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.treemapper.ITreeMapperSearchService;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlTreeMapperSearchService implements ITreeMapperSearchService {

    /** The tree mapper */
    private TreeMapper treeMapper;
    private TreeMapper.Side side;

    /**
     * NONE before a search or after reset; INITIATED once search(String) has run, so the first
     * next() or previous() returns that hit without moving; IN_PROGRESS for every later step.
     */
    private enum SearchStatus {
        NONE, INITIATED, IN_PROGRESS
    }
    private SearchStatus status = SearchStatus.NONE;
    private SearchPattern matcher;
    private IDsqlTreeContentProvider contentProvider;
    private ILabelProvider labelProvider;

    /** Last found element */
    private DSQLMapElem lastFoundElem;

    /** Auto-expand mode */
    private boolean autoExpand = true;


    public DsqlTreeMapperSearchService(TreeMapper treeMapper, TreeMapper.Side side) {
        this.treeMapper = treeMapper;
        this.side = side;
    }

    public boolean isAutoExpand() {
        return autoExpand;
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    /**
     * True only when the viewer has an input, a content provider of the DSQL kind and a plain
     * ILabelProvider, which are exactly the casts search(String) performs.
     */
    public boolean isEnabled() {
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object input = treeViewer.getInput();
        IContentProvider cp = treeViewer.getContentProvider();
        IBaseLabelProvider lp = treeViewer.getLabelProvider();
        if (input != null &&
                cp instanceof IDsqlTreeContentProvider &&
                lp instanceof ILabelProvider) {
            return true;
        }
        return false;
    }

    public boolean hasResult() {
        // Also true when a hit remains from an earlier search, since only reset() sets
        // lastFoundElem back to null.
        if (status != SearchStatus.NONE && lastFoundElem != null) {
            return true;
        }
        return false;
    }


    protected Object getInput() {
        return treeMapper.getTreeViewer(side).getInput();
    }

    /*
     * Initiate a search
     */
    public boolean search(String pattern) {

        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        // Captured once per search and reused by every later step, so the other methods need this
        // call to have run first.
        contentProvider = (IDsqlTreeContentProvider) treeViewer.getContentProvider();
        labelProvider = (ILabelProvider) treeViewer.getLabelProvider();

        // create matcher
        matcher = getMatcher(pattern);

        // search
        DSQLMapElem startMapElem = getStartMapElem();
        if (startMapElem != null) {
            status = SearchStatus.INITIATED;
            // Each search starts with its own empty set of auto-expanded reference ids.
            search(matcher, startMapElem, true, new HashSet<>());
            if (lastFoundElem != null) {
                return true;
            }
        }

        return false;
    }

    protected DSQLMapElem getStartMapElem() {
        // Exactly one selected DSQLMapElem is the starting point; an empty, multiple or
        // non-element selection falls back to the first element of the input.
        ITreeSelection selection = treeMapper.getTreeViewer(side).getStructuredSelection();
        if (selection != null && selection.size() == 1 && selection.getFirstElement() instanceof DSQLMapElem) {
            return (DSQLMapElem)selection.getFirstElement();
        } else {
            return getFirstMapElem(getInput(), contentProvider);
        }
    }

    /*
     * Search an element
     */
    protected void search(SearchPattern matcher, DSQLMapElem mapElem, boolean forward, Set<String> autoExpandedRefIds) {
        // Checks the given element first, then walks one step at a time; the next and previous
        // helpers wrap at the tree ends, so the loop ends after a full circle back to the start.
        // With no match lastFoundElem keeps its earlier value.
        DSQLMapElem startMapElem = mapElem;
        do {
            String name = labelProvider.getText(mapElem);
            if (matcher.matches(name)) {
                lastFoundElem = mapElem;
                return;
            }
            mapElem = forward ? getNextMapElem(mapElem, autoExpandedRefIds) : getPreviousMapElem(mapElem);
        } while (mapElem != startMapElem);
    }

    /*
     * Internal next element retriever. Takes care of "auto-expand" mode and search loops.
     */
    protected DSQLMapElem getNextMapElem(DSQLMapElem mapElem, Set<String> autoExpandedRefIds) {
        // The reference to expand is either the element itself or, for an array whose items are
        // references, the array's item, asked from the content provider when the item isn't a
        // reference object itself.
        DsqlMapElementRef mapElementRef = null;
        if (mapElem instanceof DsqlMapElementRef) {
            mapElementRef = (DsqlMapElementRef)mapElem;
        } else if (DsqlMapServicesUtils.isArrayOfMapElemRef(mapElem)) {
            DSQLMapElem arrayItem = ((DSQLMapArray)mapElem).getItem();
            if (arrayItem instanceof DsqlMapElementRef) {
                mapElementRef = (DsqlMapElementRef)arrayItem;
            } else {
                mapElementRef = contentProvider.getMapElementRef(arrayItem);
            }
        }
        // The set holds ids of references expanded during this walk and is checked against the
        // reference's refId before expanding, so within one pass a reference already recorded is
        // not expanded again.
        if (isAutoExpand() && mapElementRef != null && !mapElementRef.isExpanded() &&
                !autoExpandedRefIds.contains(mapElementRef.getMapElemRef().getRefId())) {
            contentProvider.expand(mapElementRef);
            autoExpandedRefIds.add(mapElementRef.getExpandedMapElemRef().getId());
        }

        DSQLMapElem nextMapElem = getNextMapElement(mapElem, contentProvider);
        if (nextMapElem != null) {
            return nextMapElem;
        } else {
            // Past the last element the walk wraps to the first one.
            return getFirstMapElem(getInput(), contentProvider);
        }
    }

    /*
     * Internal previous element retriever. Takes care of "auto-expand" mode and search loops.
     */
    protected DSQLMapElem getPreviousMapElem(DSQLMapElem mapElem) {
        DSQLMapElem previousMapElem = getPreviousMapElement(mapElem, contentProvider);
        if (previousMapElem != null) {
            return previousMapElem;
        } else {
            // Before the first element the walk wraps to the last one.
            return getLastMapElem(getInput(), contentProvider);
        }
    }

    protected DSQLMapElem getNextMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        // Each of these four helpers swaps the service's auto-expand flag into the content
        // provider for the call and restores the provider's own value in finally, even if the walk
        // throws.
        boolean autoExpand = contentProvider.isAutoExpand();
        contentProvider.setAutoExpand(isAutoExpand());
        try {
            return DsqlMapEditorUtils.getNextMapElement(mapElem, contentProvider);
        } finally {
            contentProvider.setAutoExpand(autoExpand);
        }
    }

    protected DSQLMapElem getPreviousMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        boolean autoExpand = contentProvider.isAutoExpand();
        contentProvider.setAutoExpand(isAutoExpand());
        try {
            return DsqlMapEditorUtils.getPreviousMapElement(mapElem, contentProvider);
        } finally {
            contentProvider.setAutoExpand(autoExpand);
        }
    }

    protected DSQLMapElem getFirstMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
        boolean autoExpand = contentProvider.isAutoExpand();
        contentProvider.setAutoExpand(isAutoExpand());
        try {
            return DsqlMapEditorUtils.getFirstMapElem(input, contentProvider);
        } finally {
            contentProvider.setAutoExpand(autoExpand);
        }
    }

    protected DSQLMapElem getLastMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
        boolean autoExpand = contentProvider.isAutoExpand();
        contentProvider.setAutoExpand(isAutoExpand());
        try {
            return DsqlMapEditorUtils.getLastMapElem(input, contentProvider);
        } finally {
            contentProvider.setAutoExpand(autoExpand);
        }
    }

    /**
     * Create a matcher from the given pattern
     */
    protected SearchPattern getMatcher(String pattern) {
        SearchPattern matcher = new SearchPattern(35);
        // The leading wildcard means the typed text need not match from the start of the label.
        matcher.setPattern("*" + pattern); //$NON-NLS-1$
        return matcher;
    }

    public boolean hasNext() {
        if (status != SearchStatus.NONE && lastFoundElem != null) {
            return true;
        }
        return false;
    }

    public Object next() {
        // The first step only returns the hit found by search(String); later steps move one
        // element past the current selection and scan forward from there with a new id set.
        if (status == SearchStatus.INITIATED) {
            status = SearchStatus.IN_PROGRESS;
        } else if (status == SearchStatus.IN_PROGRESS) {
            Set<String> autoExpandedRefIds = new HashSet<>();
            DSQLMapElem nextMapElem = getNextMapElem(getStartMapElem(), autoExpandedRefIds);
            search(matcher, nextMapElem, true, autoExpandedRefIds);
        }
        return lastFoundElem;
    }

    public boolean hasPrevious() {
        if (status != SearchStatus.NONE && lastFoundElem != null) {
            return true;
        }
        return false;
    }

    public Object previous() {
        if (status == SearchStatus.INITIATED) {
            status = SearchStatus.IN_PROGRESS;
        } else if (status == SearchStatus.IN_PROGRESS) {
            // The backward walk never expands references, so no id set is passed.
            search(matcher, getPreviousMapElem(getStartMapElem()), false, null);
        }
        return lastFoundElem;
    }

    public void reset() {
        // Drops the captured providers and matcher too, so search(String) must run again before
        // next() or previous() can move.
        status = SearchStatus.NONE;
        lastFoundElem = null;
        contentProvider = null;
        labelProvider = null;
        matcher = null;
    }

}
