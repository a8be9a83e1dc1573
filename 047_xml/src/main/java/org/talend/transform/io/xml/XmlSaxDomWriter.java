/*
 * Once the document ends, removes any xmlns:xmlns attribute from the root element of the DOMResult
 * given at construction.
 */
package org.talend.transform.io.xml;

import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlSaxDomWriter extends XmlSaxWriter {

    // Attribute removed from the root element once writing is done
    private static final String XMLNS_XMLNS = "xmlns:xmlns";

    private final DOMResult _domResult;

    public XmlSaxDomWriter(DOMResult domResult, XmlConfiguration repConfig) {
        super(domResult, repConfig);
        _domResult = domResult;
    }

    @Override
    public void endDocument() throws SAXException {
        // The superclass finishes first so the tree is complete before the root is inspected.
        super.endDocument();
        Document dom = (Document) _domResult.getNode();
        // Expects the first child to be the root element; an empty document gives null and is left
        // unchanged.
        Element root = (Element) dom.getFirstChild();

        if (root == null) {
            return;
        }

        Node att = root.getAttributes().getNamedItem(XMLNS_XMLNS);
        if (att != null) {
            root.getAttributes().removeNamedItem(XMLNS_XMLNS);
        }
    }

    public DOMResult getDomResult() {
        return _domResult;
    }
}
