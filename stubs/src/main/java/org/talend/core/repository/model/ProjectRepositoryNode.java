// Stand-in for the host studio's ProjectRepositoryNode (org.talend.core.repository.model): the top node of the
// current project's repository tree.
package org.talend.core.repository.model;

import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;

public class ProjectRepositoryNode extends RepositoryNode implements IProjectRepositoryNode {

    private static final ProjectRepositoryNode INSTANCE = new ProjectRepositoryNode();

    private ProjectRepositoryNode() {
        super(null, null);
    }

    public static ProjectRepositoryNode getInstance() {
        return INSTANCE;
    }

    @Override
    public Project getProject() {
        return ProjectManager.getInstance().getCurrentProject();
    }
}
