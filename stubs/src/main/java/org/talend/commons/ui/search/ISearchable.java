// Stand-in for the host studio's ISearchable (org.talend.commons.ui.search).
package org.talend.commons.ui.search;

public interface ISearchable {
}
