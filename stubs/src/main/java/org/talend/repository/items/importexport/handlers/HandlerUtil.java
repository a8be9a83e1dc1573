// Stand-in for the host studio's import HandlerUtil (org.talend.repository.items.importexport.handlers): finds the
// project an imported file belongs to.
package org.talend.repository.items.importexport.handlers;

import org.eclipse.core.runtime.IPath;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public final class HandlerUtil {

    private HandlerUtil() {
    }

    /** The project file ("talend.project") of the nearest folder above the path, or null. */
    public static IPath getValidProjectFilePath(ResourcesManager manager, IPath path) {
        for (IPath folder = path.removeLastSegments(1); ; folder = folder.removeLastSegments(1)) {
            IPath projectFile = folder.append(XmiResourceManager.PROJECT_FILENAME);
            if (manager.getPaths().contains(projectFile)) {
                return projectFile;
            }
            if (folder.segmentCount() == 0) {
                return null;
            }
        }
    }
}
