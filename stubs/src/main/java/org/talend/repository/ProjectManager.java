// Stand-in for the host studio's ProjectManager (org.talend.repository): the project the user is logged on and the
// projects it refers to. Until one is set, the current project is the first open workspace project that has a
// project file. An item belongs to the project whose workspace project holds its resource, else to the current
// project.
package org.talend.repository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;

public final class ProjectManager {

    private static final ProjectManager INSTANCE = new ProjectManager();

    private Project currentProject;

    private ProjectManager() {
    }

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project getCurrentProject() {
        if (currentProject == null) {
            currentProject = findWorkspaceProject();
        }
        return currentProject;
    }

    private static Project findWorkspaceProject() {
        try {
            XmiResourceManager resourceManager = new XmiResourceManager();
            for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                if (project.isOpen() && project.findMember(resourceManager.getProjectFilename()) != null) {
                    return new Project(resourceManager.loadProject(project));
                }
            }
        } catch (IllegalStateException | PersistenceException e) {
            // no workspace, or a project file that cannot be read: no current project
        }
        return null;
    }

    public void setCurrentProject(Project project) {
        this.currentProject = project;
    }

    /** The projects the given project refers to, directly. */
    public List<Project> getReferencedProjects(Project project) {
        List<Project> projects = new ArrayList<>();
        if (project != null) {
            for (ProjectReference reference : project.getEmfProject().getReferencedProjects()) {
                if (reference.getReferencedProject() != null) {
                    projects.add(new Project(reference.getReferencedProject()));
                }
            }
        }
        return projects;
    }

    /** The projects the current project refers to, directly or through others, each once. */
    public List<Project> getAllReferencedProjects() {
        List<Project> projects = new ArrayList<>();
        collectReferencedProjects(getCurrentProject(), projects);
        return projects;
    }

    private void collectReferencedProjects(Project project, List<Project> projects) {
        for (Project referenced : getReferencedProjects(project)) {
            if (!projects.contains(referenced)) {
                projects.add(referenced);
                collectReferencedProjects(referenced, projects);
            }
        }
    }

    /** Whether a repository node is in the current project's tree. */
    public boolean isInCurrentMainProject(RepositoryNode node) {
        IProjectRepositoryNode root = node.getRoot();
        return root != null && root.getProject() != null && root.getProject().equals(getCurrentProject());
    }

    /** The stored project an object of the repository belongs to. */
    public org.talend.core.model.properties.Project getProject(EObject object) {
        String name = projectName(object);
        Project current = getCurrentProject();
        if (name != null && current != null) {
            for (Project project : getReferencedProjects(current)) {
                if (name.equals(project.getTechnicalLabel())) {
                    return project.getEmfProject();
                }
            }
        }
        return current == null ? null : current.getEmfProject();
    }

    /** The workspace project an object of the repository belongs to. */
    public IProject getResourceProject(EObject object) {
        org.talend.core.model.properties.Project project = object instanceof org.talend.core.model.properties.Project
                ? (org.talend.core.model.properties.Project) object
                : getProject(object);
        return project == null ? null
                : ResourcesPlugin.getWorkspace().getRoot().getProject(new Project(project).getTechnicalLabel());
    }

    private static String projectName(EObject object) {
        Resource resource = object == null ? null : object.eResource();
        URI uri = resource == null ? null : resource.getURI();
        return uri != null && uri.isPlatformResource() && uri.segmentCount() > 1 ? uri.segment(1) : null;
    }
}
