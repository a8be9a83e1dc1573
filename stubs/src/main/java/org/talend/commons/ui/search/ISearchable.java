// Stand-in for the host studio's ISearchable (org.talend.commons.ui.search): a filter of the repository tree that
// follows the search text.
package org.talend.commons.ui.search;

public interface ISearchable {

    void setFilterText(String filterText);

    boolean needCollapse(Object element);
}
