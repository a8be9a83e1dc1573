// Stand-in for the host's node framework: a path of nodes from an ancestor down to a node
package com.valtano.base;

public class TreePath {

    private final BaseNode[] _path;

    public TreePath(BaseNode[] path) {
        _path = path.clone();
    }

    public BaseNode[] getPath() {
        return _path.clone();
    }

    public int getPathCount() {
        return _path.length;
    }

    public BaseNode getPathComponent(int index) {
        return _path[index];
    }

    public BaseNode getLastPathComponent() {
        return _path.length == 0 ? null : _path[_path.length - 1];
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(_path);
    }
}
