// Stand-in for the host's structure model: builds the elements of a structure from SAX-like events (one element per startElement, nested as the events nest)
package com.valtano.transform.struct;

import org.xml.sax.Attributes;

import com.valtano.base.BaseNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class StructReader {

    private final StructNode _struct;

    private BaseNode _currentNode;

    public StructReader(StructNode struct, BaseNode projectNode, RuntimeEngineInternal runtime) {
        _struct = struct;
    }

    /**
     * Starts again from an empty structure.
     */
    public void startDocument() {
        _struct.setRootElem(null);
        _currentNode = null;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        ElemNode elem = new ElemNode(localName);
        if (_currentNode == null) {
            _struct.setRootElem(elem);
        } else {
            _currentNode.addChild(elem);
        }
        _currentNode = elem;
    }

    public void endElement(String uri, String localName, String qName) {
        BaseNode parent = _currentNode == null ? null : _currentNode.getParentBaseNode();
        _currentNode = parent instanceof ElemNode ? parent : null;
    }

    public void endDocument() {
        _struct.modified(0);
    }

    /**
     * The element being read.
     */
    public BaseNode getCurrentNode() {
        return _currentNode;
    }
}
