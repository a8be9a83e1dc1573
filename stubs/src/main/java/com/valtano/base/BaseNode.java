// Stand-in for the host's node framework: a node of the host's trees (structures, maps, expressions), with its children and parent
package com.valtano.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class BaseNode {

    private String _name;

    private BaseNode _parent;

    private final List<BaseNode> _children = new ArrayList<>();

    private BaseTypeNode _baseTypeNode;

    private boolean _deleted;

    private boolean _checksumValid = true;

    public BaseNode() {
    }

    public BaseNode(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public BaseNode getParentBaseNode() {
        return _parent;
    }

    /**
     * The parent that paths go through; null where a path starts.
     */
    protected BaseNode getPathParent() {
        return _parent;
    }

    protected void setParentBaseNode(BaseNode parent) {
        _parent = parent;
    }

    /**
     * Adds the child at the end and makes this node its parent; returns the child.
     */
    public <T extends BaseNode> T addChild(T child) {
        _children.add(child);
        child.setParentBaseNode(this);
        return child;
    }

    public void removeChild(BaseNode child) {
        if (_children.remove(child)) {
            child.setParentBaseNode(null);
        }
    }

    /**
     * Null when the index is out of range.
     */
    public BaseNode getChildAt(int index) {
        return index >= 0 && index < _children.size() ? _children.get(index) : null;
    }

    public int getChildCount() {
        return _children.size();
    }

    public int getReadOnlyChildCount() {
        return _children.size();
    }

    public BaseNode[] getChildren() {
        return _children.toArray(new BaseNode[0]);
    }

    public List<BaseNode> childrenList() {
        return new ArrayList<>(_children);
    }

    public Iterator<BaseNode> allChildren() {
        return childrenList().iterator();
    }

    public int getIndexInParent() {
        return _parent == null ? -1 : _parent._children.indexOf(this);
    }

    public BaseNode getRootNode() {
        BaseNode node = this;
        while (node._parent != null) {
            node = node._parent;
        }
        return node;
    }

    /**
     * A node counts among its own ancestors.
     */
    public boolean isAncestorOf(BaseNode node) {
        for (BaseNode n = node; n != null; n = n._parent) {
            if (n == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * The nodes from the root of this tree down to this node, both included.
     */
    public TreePath getTreePathToRoot() {
        return getTreePathToAncestor(null);
    }

    /**
     * The nodes below the ancestor down to this node; this node alone when it is the ancestor
     * itself, the whole path from the root when the ancestor is not above it.
     */
    public TreePath getTreePathToAncestor(BaseNode ancestor) {
        if (ancestor == this) {
            return new TreePath(new BaseNode[] { this });
        }
        List<BaseNode> nodes = new ArrayList<>();
        for (BaseNode n = this; n != null && n != ancestor; n = n.getPathParent()) {
            nodes.add(0, n);
        }
        return new TreePath(nodes.toArray(new BaseNode[0]));
    }

    /**
     * The names from the root down to this node, for example "/order/items/price".
     */
    public String getPathToRoot() {
        return getPathToRoot('/');
    }

    public String getPathToRoot(char separator) {
        StringBuilder sb = new StringBuilder();
        for (BaseNode n : getTreePathToRoot().getPath()) {
            sb.append(separator).append(n.getName());
        }
        return sb.toString();
    }

    /**
     * A path of child names separated by '/', from this node; a first name equal to this node's
     * own name is also accepted (paths taken from the root).
     */
    public BaseNode findChildByPath(String path) {
        List<String> names = new ArrayList<>(Arrays.asList(path.split("/")));
        names.removeIf(String::isEmpty);
        BaseNode found = find(names);
        if (found == null && !names.isEmpty() && names.get(0).equals(getName())) {
            found = find(names.subList(1, names.size()));
        }
        return found;
    }

    private BaseNode find(List<String> names) {
        BaseNode node = this;
        for (String name : names) {
            BaseNode next = null;
            for (BaseNode child : node._children) {
                if (name.equals(child.getName())) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node;
    }

    /**
     * The file-backed node (structure, map) this node belongs to.
     */
    public BaseMainNode getMainNode() {
        for (BaseNode n = this; n != null; n = n._parent) {
            if (n instanceof BaseMainNode) {
                return (BaseMainNode) n;
            }
        }
        return null;
    }

    public IFile getResource() {
        BaseMainNode mainNode = getMainNode();
        return mainNode == null || mainNode == this ? null : mainNode.getResource();
    }

    public BaseTypeNode getBaseTypeNode() {
        return _baseTypeNode;
    }

    public void setBaseTypeNode(BaseTypeNode baseTypeNode) {
        _baseTypeNode = baseTypeNode;
    }

    public boolean isAllowOpen() {
        return getMainNode() != null;
    }

    /**
     * Opening a node opens the editor of its file in the running workbench; elsewhere it does
     * nothing.
     */
    public void uiOpen() {
        BaseMainNode mainNode = getMainNode();
        if (mainNode != null && mainNode != this) {
            mainNode.uiOpen();
        }
    }

    public void uiProperties() {
    }

    /**
     * The children are always present, so expanding a node changes nothing.
     */
    public void uiExpand(Object viewer, int level) {
    }

    public void modified(int what) {
        BaseMainNode mainNode = getMainNode();
        if (mainNode != null && mainNode != this) {
            mainNode.modified(what);
        }
    }

    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(boolean deleted) {
        _deleted = deleted;
    }

    public boolean isChecksumValid() {
        return _checksumValid;
    }

    public void setChecksumValid(boolean checksumValid) {
        _checksumValid = checksumValid;
    }

    @Override
    public String toString() {
        return String.valueOf(_name);
    }
}
