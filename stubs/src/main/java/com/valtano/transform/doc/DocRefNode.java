// Stand-in for the host's sample document nodes: the sample documents of an element
package com.valtano.transform.doc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.RuntimeElemNode;

public class DocRefNode extends BaseNode {

    private final int _direction;

    private final RuntimeElemNode _elem;

    private final List<IResource> _docs = new ArrayList<>();

    public DocRefNode(int direction, RuntimeElemNode elem) {
        super(elem == null ? null : elem.getName());
        _direction = direction;
        _elem = elem;
    }

    public int getDirection() {
        return _direction;
    }

    public BaseNode getElemNode() {
        return (BaseNode) _elem;
    }

    public List<IResource> getDocs() {
        return _docs;
    }

    public void addDoc(IResource doc) {
        if (!_docs.contains(doc)) {
            _docs.add(doc);
        }
    }
}
