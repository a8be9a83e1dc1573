/*
 * Tracks the names of open elements as a stack so it can tell whether the current element's slash
 * path equals the configured stream path or lies above it. Each startElement must be paired with
 * an endElement, as SAX events arrive. With a null stream path neither check is ever true.
 */
package org.talend.transform.runtime.lib;

import java.util.Stack;

public class StreamingContext {

    private final String _streamElemPath;
    /**
     * Names of open elements from the root at the bottom to the current element at the top.
     */
    private final Stack<String> _startedElements = new Stack<>();
    
    public StreamingContext(String streamElemPath) {
        _streamElemPath = streamElemPath;
    }
    
    public boolean isStreamingElement() {
        // After starting root, items and item, the current path "/root/items/item" equals a stream
        // path of the same value.
        return _streamElemPath == null ? false : _streamElemPath.equals(getCurrentElementPath());
    }
    
    /**
     * Whether the open elements lead to the streamed element: "/root" and "/root/items" for the
     * path "/root/items/item".
     */
    public boolean isStreamingAncestor() {
        // The added "/" keeps "/ro" from matching "/root/items"; with no element open the current
        // path is empty, so any stream path starting with "/" counts.
        return _streamElemPath != null && _streamElemPath.startsWith(getCurrentElementPath() + "/");
    }
    
    public void startElement(String uri, String localName, String qName) {
        _startedElements.push(getLocalName(localName, qName));
    }
    
    public void endElement(String uri, String localName, String qName) {
        // Must follow a matching startElement; popping an empty stack throws EmptyStackException.
        _startedElements.pop();
    }
    
    private String getCurrentElementPath() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _startedElements.size(); i++) {
            sb.append("/");
            sb.append(_startedElements.get(i));
        }
        return sb.toString();
    }
    
    public static String getLocalName(String localName, String QName) {
        // Uses the qualified name when no local name is given, so a path may then contain a
        // prefix.
        return (localName == null || localName.isEmpty()) ? QName : localName;
    }
    
}
