// Stand-in for the host studio's ResourceModelUtils (org.talend.core.model.repository): the workspace project of a
// studio project, named by its technical label.
package org.talend.core.model.repository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;

public final class ResourceModelUtils {

    private ResourceModelUtils() {
    }

    public static IProject getProject(Project project) throws PersistenceException {
        IProject workspaceProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
        if (!workspaceProject.exists()) {
            throw new PersistenceException("The project " + project.getTechnicalLabel() + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return workspaceProject;
    }
}
