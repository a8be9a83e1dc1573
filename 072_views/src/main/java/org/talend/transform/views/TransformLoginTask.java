/*
 * Login task, required on every login, that points the editor's runtime engine at the current
 * project's workspace project. It adds the transform runtime nature to that project and to every
 * project reachable through project references. Related projects are gathered recursively, main
 * project first, and any project whose description can't be read or written is skipped silently.
 */
package org.talend.transform.views;

import com.valtano.transform.editor.Editor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.login.AbstractLoginTask;
import org.talend.repository.ProjectManager;

public class TransformLoginTask extends AbstractLoginTask {

    @Override
    public boolean isRequiredAlways() {
        return true;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Set the current project and convert all the related projects to transform projects
        Editor editor = Editor.getOrCreateEditor();
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        IProject prj;
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Workspace projects are looked up by the repository project's technical label.
        prj = root.getProject(currentProject.getTechnicalLabel());
        editor.getRuntimeEngine().setCurrentProject(prj);

        List<Project> projects = getAllRelatedProject(currentProject);
        for (Project project : projects) {
            if (project != null) {
                try {
                    prj = root.getProject(project.getTechnicalLabel());
                    IProjectDescription desc = prj.getDescription();

                    String[] natureIds = desc.getNatureIds();

                    // If its already set to a Transform project, don't do it again
                    boolean found = false;
                    // The nature is appended only when it is absent, so repeated logins leave the
                    // nature list unchanged.
                    for (String id : natureIds) {
                        if ("com.valtano.transform.runtime.nature".equals(id)) { //$NON-NLS-1$
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // Copies the existing IDs into an array one element longer and puts the
                        // nature last; e.g. two existing natures give a three-element array.
                        String[] newIds = new String[natureIds.length + 1];
                        System.arraycopy(natureIds, 0, newIds, 0, natureIds.length);
                        newIds[natureIds.length] = "com.valtano.transform.runtime.nature"; //$NON-NLS-1$
                        desc.setNatureIds(newIds);
                        prj.setDescription(desc, null);
                    }

                } catch (CoreException e) {
                    // nothing
                }
            }
        }
    }

    /**
     * Each referenced project is followed by its own references. A project reachable along two
     * paths appears twice, and the nature check then finds it already set.
     */
    private List<Project> getAllRelatedProject(Project mainPro) {
        List<Project> projects = new ArrayList<Project>();
        projects.add(mainPro);

        List<Project> referencedProjects = ProjectManager.getInstance().getReferencedProjects(mainPro);

        for (Project refProject : referencedProjects) {
            projects.addAll(getAllRelatedProject(refProject));
        }
        return projects;
    }
}
