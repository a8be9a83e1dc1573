// Stand-in for the host studio's IProjectRepositoryNode (org.talend.repository.model.nodes).
package org.talend.repository.model.nodes;

public interface IProjectRepositoryNode {
}
