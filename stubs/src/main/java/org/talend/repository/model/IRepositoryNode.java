// Stand-in for the host studio's IRepositoryNode (org.talend.repository.model): a node of the repository tree.
package org.talend.repository.model;

import java.util.List;

import org.talend.core.model.repository.IRepositoryViewObject;

public interface IRepositoryNode {

    /** The keys of a node's properties. */
    enum EProperties {
        LABEL,
        CONTENT_TYPE
    }

    Object getProperties(EProperties key);

    IRepositoryViewObject getObject();

    IRepositoryNode getParent();

    List<IRepositoryNode> getChildren();
}
