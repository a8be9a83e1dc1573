// Stand-in for the host studio's IRepositoryView (org.talend.repository.ui.views): a view of the repository tree.
package org.talend.repository.ui.views;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;

public interface IRepositoryView extends IViewPart {

    StructuredViewer getViewer();
}
