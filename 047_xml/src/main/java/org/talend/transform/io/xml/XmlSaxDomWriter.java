package org.talend.transform.io.xml;

import javax.xml.transform.dom.DOMResult;

import org.apache.avro.Schema;
import org.talend.transform.io.config.XmlRepConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writer whose target is a DOMResult; once the document ends, it strips any "xmlns:xmlns"
 * attribute from the root element.
 */
public class XmlSaxDomWriter extends XmlSaxWriter {

    // Attribute removed from the root element once writing is done
    private static final String XMLNS_XMLNS = "xmlns:xmlns";

    private final DOMResult _domResult;

    public XmlSaxDomWriter(Schema schema, DOMResult domResult, XmlRepConfig repConfig) {
        super(schema, domResult, repConfig);
        _domResult = domResult;
    }

    @Override
    public void endWriter() {
        super.endWriter();
        // The result node must be a Document, because the cast assumes it.
        Document dom = (Document) _domResult.getNode();
        Element root = (Element) dom.getFirstChild();

        // A null first child means nothing was written, so there is nothing to clean up.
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
