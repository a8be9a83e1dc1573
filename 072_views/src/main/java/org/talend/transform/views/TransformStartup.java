/*
 * At workbench startup, points the editor's runtime engine at the workspace project matching the
 * current repository project, then visits that project and every project it references, directly
 * or transitively. For each one it reads the workspace project's natures and, when the transform
 * runtime nature is absent, writes a new nature list; projects whose description cannot be read or
 * written are skipped.
 */
package org.talend.transform.views;

import com.valtano.transform.editor.Editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStartup;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

public class TransformStartup implements IStartup {

    public void earlyStartup() {
        Editor editor = Editor.getOrCreateEditor();
        Project pro = ProjectManager.getInstance().getCurrentProject();
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        // Workspace projects are found by technical label, which yields a handle; reading its
        // description throws CoreException when no such project exists.
        IProject prj = workspaceRoot.getProject(pro.getTechnicalLabel());
        editor.getRuntimeEngine().setCurrentProject(prj);
        List<Project> projects = getAllRelatedProject(pro);
        for (Project temp : projects) {
            if (temp != null) {
                try {
                    prj = workspaceRoot.getProject(temp.getTechnicalLabel());
                    IProjectDescription desc = prj.getDescription();
                    String[] natureIds = desc.getNatureIds();
                    boolean found = false;
                    for (String id : natureIds) {
                        if ("com.valtano.transform.runtime.nature".equals(id)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        // The new list holds exactly these two natures, so any other natures the
                        // project had are dropped.
                        String[] newNatures = new String[2];
                        newNatures[0] = "org.talend.core.talendnature";
                        newNatures[1] = "com.valtano.transform.runtime.nature";
                        desc.setNatureIds(newNatures);
                        prj.setDescription(desc, null);
                    }
                } catch (CoreException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Builds the list depth-first with the given project first, so a project reached through
     * several references appears once per path.
     */
    private List<Project> getAllRelatedProject(Project mainPro) {
        List<Project> pros = new ArrayList<Project>();
        pros.add(mainPro);
        List<Project> referencedProjects = ProjectManager.getInstance().getReferencedProjects(mainPro);
        for (Project temp : referencedProjects) {
            pros.addAll(getAllRelatedProject(temp));
        }
        return pros;
    }
}
