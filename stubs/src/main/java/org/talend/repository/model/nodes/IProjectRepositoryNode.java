// Stand-in for the host studio's IProjectRepositoryNode (org.talend.repository.model.nodes): the top node of a
// project's repository tree.
package org.talend.repository.model.nodes;

import org.talend.core.model.general.Project;

public interface IProjectRepositoryNode {

    Project getProject();
}
