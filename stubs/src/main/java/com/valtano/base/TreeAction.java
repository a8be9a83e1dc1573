// Stand-in for the host's node framework: an action on the node tree (creating a node); doAction runs it, getNewNode gives its node
package com.valtano.base;

public class TreeAction {

    private final String _name;

    private BaseNode _newNode;

    public TreeAction(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    protected BaseNode createNode() {
        return null;
    }

    public void doAction() {
        _newNode = createNode();
    }

    public BaseNode getNewNode() {
        return _newNode;
    }
}
