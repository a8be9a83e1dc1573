package org.talend.transform.treemapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.dialogs.SearchPattern;
import org.talend.transform.treemapper.TreeMapper.Side;

/**
 * TreeViewer search service that can be used to find an element matching a search pattern in a {@link TreeViewer}
 *
 */
public class TreeMapperSearchService implements ITreeMapperSearchService {

    /** The TreeMapper parent. */
    private TreeMapper treeMapper;

    /** The side of the TreeMapper to search elements. */
    private Side side;

    /** List of result found for a given search pattern. */
    private List<Object> foundElements;

    /** Index of the current shown element. */
    private int index;

    /**
     * {@link TreeMapperSearchService} constructor.
     *
     * @param treeMapper, the parent {@link TreeMapper}
     * @param side, the {@link Side} to search into the tree
     */
    public TreeMapperSearchService(TreeMapper treeMapper, Side side) {
        this.treeMapper = treeMapper;
        this.side = side;
        foundElements = new ArrayList<>();
    }


    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object input = treeViewer.getInput();
        IContentProvider contentProvider = treeViewer.getContentProvider();
        IBaseLabelProvider labelProvider = treeViewer.getLabelProvider();

        // These are exactly the conditions search() relies on: it casts both providers without
        // checking, so it throws ClassCastException on a side where this returns false.
        if(input != null && contentProvider instanceof ITreeContentProvider
                && labelProvider instanceof ILabelProvider) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#hasResult()
     */
    @Override
    public boolean hasResult() {
        return !foundElements.isEmpty();
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#search(java.lang.String)
     */
    @Override
    public boolean search(String pattern) {
        // Reset the found element and index
        reset();
        TreeViewer treeViewer = treeMapper.getTreeViewer(side);
        Object input = treeViewer.getInput();
        ITreeContentProvider contentProvider = (ITreeContentProvider)treeViewer.getContentProvider();
        ILabelProvider labelProvider = (ILabelProvider)treeViewer.getLabelProvider();
        SearchPattern matcher = getMatcher(pattern);
        List<Object> result = new ArrayList<>();
        
        // Depth-first, each parent before its children, in content-provider order; this is the
        // order next() and previous() step through. The whole model is walked, not only expanded
        // items.
        for (Object element : contentProvider.getElements(input)) {
            search(matcher, element, contentProvider, labelProvider, result);
        }
        foundElements.addAll(result);

        return !foundElements.isEmpty();
    }

    protected SearchPattern getMatcher(String searchPattern) {
        // match rules: prefix, pattern and blank match
        SearchPattern matcher = new SearchPattern(35);
        // E.g. typing id sets the pattern *id.
        matcher.setPattern("*" + searchPattern); //$NON-NLS-1$
        return matcher;
    }

    /**
     * Get recursively all element of the {@link TreeViewer} and check if the label provided by the
     * {@link ILabelProvider} match the pattern.
     *
     * @param matcher
     * @param element
     * @param contentProvider
     */
    protected void search(SearchPattern matcher, Object element, ITreeContentProvider contentProvider,
            ILabelProvider labelProvider, List<Object> result) {
        String name = labelProvider.getText(element);
        if(matcher.matches(name)) {
            result.add(element);
        }
        if(contentProvider.hasChildren(element)) {
            Object[] children = getChildren(element, contentProvider);
            for (Object object : children) {
                search(matcher, object, contentProvider, labelProvider, result);
            }
        }
    }

    /**
     * Overridable; whatever it returns decides which subtrees are searched and in what order
     * results appear.
     */
    protected Object[] getChildren(Object element, ITreeContentProvider contentProvider) {
        return contentProvider.getChildren(element);
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#hasNext()
     */
    @Override
    public boolean hasNext() {
        if(!foundElements.isEmpty()) {
            if(index < foundElements.size() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#next()
     */
    @Override
    public Object next() {
        if(!foundElements.isEmpty()) {
            if(index < foundElements.size() - 1) {
                ++index;
                return foundElements.get(index);
            }
        }
        // Null when there is no further result; the index then stays where it was.
        return null;
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#hasPrevious()
     */
    @Override
    public boolean hasPrevious() {
        if(!foundElements.isEmpty()) {
            if(index > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#previous()
     */
    @Override
    public Object previous() {
        if(!foundElements.isEmpty()) {
            if(index > 0) {
                --index;
                return foundElements.get(index);
            }
        }
        // Null at the first result or when there are no results.
        return null;
    }

    /**
     * {@inheritDoc}
     * @see org.talend.transform.treemapper.ITreeMapperSearchService#reset()
     */
    @Override
    public void reset() {
        foundElements.clear();
        // -1 means before the first result, so the first next() returns element 0. With 3 results,
        // index moves -1, 0, 1, 2; hasNext() is false at 2 and hasPrevious() is false at 0.
        index = -1;
    }
}
