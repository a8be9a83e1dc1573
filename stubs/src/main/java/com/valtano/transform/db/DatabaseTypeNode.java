// Stand-in for the host's database structure nodes: the type of a database connection node (240)
package com.valtano.transform.db;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;

public class DatabaseTypeNode extends BaseTypeNode {

    public DatabaseTypeNode(int typeNumber, String name, String repositoryType) {
        super(typeNumber, name, repositoryType);
    }

    /**
     * A database node not yet saved in a project.
     */
    public BaseNode createBaseNode() {
        DatabaseNode node = new DatabaseNode();
        node.setBaseTypeNode(this);
        node.setRuntime(getRuntime());
        return node;
    }

    public String getType() {
        return getName();
    }
}
