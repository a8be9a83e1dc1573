/*
 * Represents an element from an ElementCreator instruction before it is built: name queries are
 * answered from a NodeName stored through setElementName, while the base URI first forces the
 * element to be constructed.
 */
package com.welromex.pull;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.ElementCreator;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.Type;

public class UnconstructedElement extends UnconstructedParent {

    private NodeName elementName;

    public UnconstructedElement(ElementCreator instruction, XPathContext context) {
        super(instruction, context);
    }

    /**
     * Call this before any name accessor, since each of them dereferences elementName.
     */
    public void setElementName(NodeName nameCode) {
        elementName = nameCode;
    }

    public NodeName getElementName() {
        return elementName;
    }

    public int getFingerprint() {
        return elementName.getFingerprint();
    }

    public String getLocalPart() {
        return elementName.getLocalPart();
    }

    public String getURI() {
        return elementName.getURI();
    }

    public String getDisplayName() {
        return elementName.getDisplayName();
    }

    public String getPrefix() {
        return elementName.getPrefix();
    }

    public NodeName getNodeName() {
        return elementName;
    }

    private int getNameCode() {
        return elementName.allocateNameCode(getNamePool());
    }

    public int getNodeKind() {
        return Type.ELEMENT;
    }

    @Override
    public String getBaseURI() {
        // The base URI is read from the built node, so the inherited tryToConstruct builds it on
        // first request and later calls reuse it.
        if (node == null) {
            tryToConstruct();
        }
        return node.getBaseURI();
    }
}
