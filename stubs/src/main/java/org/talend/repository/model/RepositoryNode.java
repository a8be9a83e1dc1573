// Stand-in for the host studio's RepositoryNode (org.talend.repository.model): a node of the repository tree, with
// the object it shows, its properties (label, content type) and its children.
package org.talend.repository.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.model.nodes.IProjectRepositoryNode;

public class RepositoryNode implements IRepositoryNode {

    private final IRepositoryViewObject object;

    private final RepositoryNode parent;

    private final List<IRepositoryNode> children = new ArrayList<>();

    private final Map<EProperties, Object> properties = new EnumMap<>(EProperties.class);

    public RepositoryNode(IRepositoryViewObject object, RepositoryNode parent) {
        this.object = object;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Override
    public Object getProperties(EProperties key) {
        return properties.get(key);
    }

    public void setProperties(EProperties key, Object value) {
        properties.put(key, value);
    }

    public ERepositoryObjectType getContentType() {
        return (ERepositoryObjectType) getProperties(EProperties.CONTENT_TYPE);
    }

    @Override
    public IRepositoryViewObject getObject() {
        return object;
    }

    @Override
    public RepositoryNode getParent() {
        return parent;
    }

    @Override
    public List<IRepositoryNode> getChildren() {
        return children;
    }

    /** The project node at the top of this node's tree, or null. */
    public IProjectRepositoryNode getRoot() {
        RepositoryNode node = this;
        while (node != null && !(node instanceof IProjectRepositoryNode)) {
            node = node.getParent();
        }
        return (IProjectRepositoryNode) node;
    }
}
