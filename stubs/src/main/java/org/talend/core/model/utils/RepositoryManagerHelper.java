// Stand-in for the host studio's RepositoryManagerHelper (org.talend.core.model.utils): the repository view of the
// workbench and the perspective shown.
package org.talend.core.model.utils;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.repository.ui.views.IRepositoryView;

public final class RepositoryManagerHelper {

    private RepositoryManagerHelper() {
    }

    /** The open repository view of the active page, or null. */
    public static IRepositoryView findRepositoryView() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return null;
        }
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        if (page != null) {
            for (IViewReference reference : page.getViewReferences()) {
                if (reference.getPart(false) instanceof IRepositoryView) {
                    return (IRepositoryView) reference.getPart(false);
                }
            }
        }
        return null;
    }

    /** Whether the data-mapping views are the ones shown: the stand-in studio shows them in every perspective. */
    public static boolean isMapperPerspective() {
        return true;
    }
}
