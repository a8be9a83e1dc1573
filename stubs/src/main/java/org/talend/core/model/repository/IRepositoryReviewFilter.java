// Stand-in for the host studio's IRepositoryReviewFilter (org.talend.core.model.repository): a filter of the
// repository review dialogs, configured from its extension.
package org.talend.core.model.repository;

import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.Viewer;

public interface IRepositoryReviewFilter extends IExecutableExtension {

    /** False hides the element. */
    boolean filter(Viewer viewer, Object parentElement, Object element, String filterType);
}
