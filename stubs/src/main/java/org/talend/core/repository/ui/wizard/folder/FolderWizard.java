// Stand-in for the host studio's FolderWizard (org.talend.core.repository.ui.wizard.folder): makes a folder of a
// repository type, or renames one when given its current name. The folder is the workspace folder under the type's
// folder of the current project, and the repository's folder item.
package org.talend.core.repository.ui.wizard.folder;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.Wizard;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;

public class FolderWizard extends Wizard {

    private final IPath path;

    private final ERepositoryObjectType type;

    private final String defaultLabel;

    private FolderWizardPage mainPage;

    /** A wizard making a folder in path, or renaming its folder defaultLabel when that is not null. */
    public FolderWizard(IPath path, ERepositoryObjectType type, String defaultLabel) {
        this.path = path;
        this.type = type;
        this.defaultLabel = defaultLabel;
    }

    @Override
    public void addPages() {
        mainPage = new FolderWizardPage(defaultLabel);
        addPage(mainPage);
    }

    public FolderWizardPage getMainPage() {
        return mainPage;
    }

    @Override
    public boolean performFinish() {
        String name = mainPage.getName();
        try {
            Project project = ProjectManager.getInstance().getCurrentProject();
            IProject workspaceProject = ResourceModelUtils.getProject(project);
            IFolder parent = workspaceProject.getFolder(type.getFolder()).getFolder(path);
            if (defaultLabel == null) {
                parent.getFolder(name).create(true, true, null);
                ProxyRepositoryFactory.getInstance().createFolder(project, type, path, name);
            } else if (!defaultLabel.equals(name)) {
                parent.getFolder(defaultLabel).move(parent.getFolder(name).getFullPath(), true, null);
            }
            return true;
        } catch (PersistenceException | CoreException e) {
            MessageBoxExceptionHandler.process(e);
            return false;
        }
    }
}
