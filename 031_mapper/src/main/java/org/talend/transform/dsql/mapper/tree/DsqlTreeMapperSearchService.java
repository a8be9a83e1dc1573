/*
 * Searches the tree of one side of a tree mapper for elements whose label matches a typed pattern,
 * and steps through matches forwards or backwards with wrap-around. search(String) reads the
 * content and label providers from that side's viewer, starts at the selected element (or the
 * first element), and stores the first match in lastFoundElem. Later next()/previous() calls start
 * from the element after or before the current viewer selection. Forward steps can expand element
 * references on the way, so matches inside unexpanded references are reached. The providers,
 * matcher and status set by search(String) are shared by every later call until reset() clears
 * them.
 */
package org.talend.transform.dsql.mapper.tree;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.dialogs.SearchPattern;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapperUtils;
import org.talend.transform.treemapper.ITreeMapperSearchService;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;

public class DsqlTreeMapperSearchService implements ITreeMapperSearchService {

	private TreeMapper treeMapper;
	private Side side;
	
	/**
	 * Lifecycle of one search: search(String) sets INITIATED once it has a start element, the
	 * first next() or previous() only moves to IN_PROGRESS and returns the match already found,
	 * and each later call searches again.
	 */
	private enum SearchStatus {
		NONE,
		INITIATED,
		IN_PROGRESS
	}
	private SearchStatus status = SearchStatus.NONE;
	
	private SearchPattern matcher;
	private IDsqlTreeContentProvider contentProvider;
	private ILabelProvider labelProvider;
	
	/**
	 * Most recent match; when a walk finds nothing it keeps its previous value.
	 */
	private DSQLMapElem lastFoundElem;
	/**
	 * Applied to the content provider only for the length of each tree walk, and also gates
	 * reference expansion in getNextMapElem.
	 */
	private boolean autoExpand = true;
	
	
	public DsqlTreeMapperSearchService(TreeMapper treeMapper, Side side) {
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
	 * search(String) casts the viewer's providers to these types without checking, so this check
	 * tells callers whether that cast can succeed.
	 */
	public boolean isEnabled() {
		TreeViewer treeViewer = treeMapper.getTreeViewer(side);
		Object input = treeViewer.getInput();
		IContentProvider contentProvider = treeViewer.getContentProvider();
		IBaseLabelProvider labelProvider = treeViewer.getLabelProvider();
		
		if (input != null && contentProvider instanceof IDsqlTreeContentProvider && labelProvider instanceof ILabelProvider) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean hasResult() {
		if (status == SearchStatus.NONE || lastFoundElem == null) {
			return false;
		}
		
		return true;
	}
	
	protected Object getInput() {
		return treeMapper.getTreeViewer(side).getInput();
	}
	
	/**
	 * Returns true when lastFoundElem is set after the walk.
	 */
	@Override
	public boolean search(String pattern) {		
		TreeViewer treeViewer = treeMapper.getTreeViewer(side);
		contentProvider = (IDsqlTreeContentProvider)treeViewer.getContentProvider();
		labelProvider = (ILabelProvider)treeViewer.getLabelProvider();
		
		matcher = getMatcher(pattern);
		DSQLMapElem startMapElem = getStartMapElem();
		
		if (startMapElem != null) {
			status = SearchStatus.INITIATED;
			search(matcher, startMapElem, true, new HashSet<String>());
			if (lastFoundElem != null) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A single selected DSQLMapElem is the start point; an empty, multiple or foreign selection
	 * falls back to the first element of the input.
	 */
	protected DSQLMapElem getStartMapElem() {
		ITreeSelection structuredSelection = treeMapper.getTreeViewer(side).getStructuredSelection();
		if (structuredSelection != null && structuredSelection.size() == 1 && structuredSelection.getFirstElement() instanceof DSQLMapElem) {
			return (DSQLMapElem)structuredSelection.getFirstElement();
		}
		
		return getFirstMapElem(getInput(), contentProvider);
	}
	
	/**
	 * Visits elements starting with mapElem itself and stops at the first label match or when the
	 * walk comes back to its start, so a tree with no match is visited once around.
	 */
	protected void search(SearchPattern matcher, DSQLMapElem mapElem, boolean forward, Set<String> autoExpandedRefIds) {
		DSQLMapElem startMapElem = mapElem;
		DSQLMapElem nextMapElem = mapElem;
		boolean stop = false;
		do {
			String name = labelProvider.getText(nextMapElem);
			if (matcher.matches(name)) {
				lastFoundElem = nextMapElem;
				return;
			}
			
			nextMapElem = forward? getNextMapElem(nextMapElem, autoExpandedRefIds) : getPreviousMapElem(nextMapElem);
			// Compared by identity, which terminates the loop because the next and previous steps
			// wrap around at the ends.
			stop = nextMapElem == startMapElem;
		} while (!stop);
	}
	
	/**
	 * Finds the reference behind the element (the element itself, or the item of an array of
	 * references, resolved through the content provider when the item is not a reference) so it
	 * can be expanded before its children are asked for.
	 */
	protected DSQLMapElem getNextMapElem(DSQLMapElem mapElem, Set<String> autoExpandedRefIds) {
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
		
		// Expands only when auto-expand is on, the reference is collapsed, and its ref id is not
		// in the set of ids recorded during this walk.
		if (isAutoExpand() && mapElementRef != null && !mapElementRef.isExpanded() 
				&& !autoExpandedRefIds.contains(mapElementRef.getMapElemRef().getRefId())) {
			contentProvider.expand(mapElementRef);
			autoExpandedRefIds.add(mapElementRef.getExpandedMapElemRef().getId());
		}
		
		DSQLMapElem nextMapElem = getNextMapElement(mapElem, contentProvider);
		// Past the last element the walk wraps to the first one.
		return nextMapElem != null? nextMapElem : getFirstMapElem(getInput(), contentProvider);
	}

	protected DSQLMapElem getPreviousMapElem(DSQLMapElem mapElem) {
		DSQLMapElem previousMapElem = getPreviousMapElement(mapElem, contentProvider);
		return previousMapElem != null? previousMapElem : getLastMapElem(getInput(), contentProvider);
	}

	/**
	 * Swaps in this service's auto-expand flag and restores the provider's own flag in finally, so
	 * the viewer keeps its setting even if the walk throws.
	 */
	protected DSQLMapElem getNextMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
		boolean autoExpandInContentProvider = contentProvider.isAutoExpand();
		contentProvider.setAutoExpand(isAutoExpand());
		try {
			return DsqlMapperUtils.getNextMapElement(mapElem, contentProvider);
		} finally {
			contentProvider.setAutoExpand(autoExpandInContentProvider);
		}
	}

	protected DSQLMapElem getPreviousMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
		boolean autoExpandInContentProvider = contentProvider.isAutoExpand();
		contentProvider.setAutoExpand(isAutoExpand());
		try {
			return DsqlMapperUtils.getPreviousMapElement(mapElem, contentProvider);
		} finally {
			contentProvider.setAutoExpand(autoExpandInContentProvider);
		}
	}

	protected DSQLMapElem getFirstMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
		boolean autoExpandInContentProvider = contentProvider.isAutoExpand();
		contentProvider.setAutoExpand(isAutoExpand());
		try {
			return DsqlMapperUtils.getFirstMapElem(input, contentProvider);
		} finally {
			contentProvider.setAutoExpand(autoExpandInContentProvider);
		}
	}

	protected DSQLMapElem getLastMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
		boolean autoExpandInContentProvider = contentProvider.isAutoExpand();
		contentProvider.setAutoExpand(isAutoExpand());
		try {
			return DsqlMapperUtils.getLastMapElem(input, contentProvider);
		} finally {
			contentProvider.setAutoExpand(autoExpandInContentProvider);
		}
	}

	/**
	 * The leading wildcard lets a label match when the text occurs after any prefix; typing "id"
	 * gives "*id", which matches the label "customer_id".
	 */
	protected SearchPattern getMatcher(String pattern) {
		SearchPattern matcher = new SearchPattern(SearchPattern.RULE_BLANK_MATCH | SearchPattern.RULE_PATTERN_MATCH | SearchPattern.RULE_PREFIX_MATCH);
		matcher.setPattern("*" + pattern);
		return matcher;
	}

	@Override
	public boolean hasNext() {
		if (status == SearchStatus.NONE || lastFoundElem == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts one step after the current selection so that a selection on the previous match is not
	 * found again.
	 */
	@Override
	public Object next() {
		if (status == SearchStatus.INITIATED) {
			status = SearchStatus.IN_PROGRESS;
		} else if (status == SearchStatus.IN_PROGRESS) { 
			Set<String> autoExpandedRefIds = new HashSet<String>();
			DSQLMapElem nextMapElem = getNextMapElem(getStartMapElem(), autoExpandedRefIds);
			search(matcher, nextMapElem, true, autoExpandedRefIds);
		}
		return lastFoundElem;
	}
	
	@Override
	public boolean hasPrevious() {
		if (status == SearchStatus.NONE || lastFoundElem == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Walks backwards from the element before the selection; no reference is expanded in this
	 * direction.
	 */
	@Override
	public Object previous() {
		if (status == SearchStatus.INITIATED) {
			status = SearchStatus.IN_PROGRESS;
		} else if (status == SearchStatus.IN_PROGRESS) { 
			search(matcher, getPreviousMapElem(getStartMapElem()), false, null);
		}
		return lastFoundElem;
	}
	
	/**
	 * After this, the has methods return false and next() or previous() return null until
	 * search(String) runs again.
	 */
	@Override
	public void reset() {
		status = SearchStatus.NONE;
		lastFoundElem = null;
		contentProvider = null;
		labelProvider = null;
		matcher = null;
	}		
}
