package org.talend.transform.treemapper;

/**
 * A cache of search results for a pattern in a {@link TreeViewer}
 *
 */
public interface ITreeMapperSearchService {

    /**
     * Check isEnabled() before search(); TreeMapperSearchService.search casts the viewer's
     * providers.
     */
    boolean isEnabled();

    boolean hasResult();

    boolean search(String pattern);

    boolean hasNext();

    Object next();

    boolean hasPrevious();

    Object previous();

    void reset();
}
