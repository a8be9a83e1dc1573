/*
 * Builds a dom4j document from SAX events. The DOM writer superclass fills its DOMResult, and at
 * endDocument the resulting DOM node is copied into the dom4j DocumentResult through an XML
 * transform.
 */
package org.talend.transform.io.xml;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.dom4j.io.DocumentResult;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.runtime.common.XmlTransformUtils;
import org.xml.sax.SAXException;

public class XmlSaxDom4jWriter extends XmlSaxDomWriter {

    private final DocumentResult _dom4jResult;

    public XmlSaxDom4jWriter(DocumentResult dom4jResult, DOMResult domResult, XmlConfiguration repConfig) {
        super(domResult, repConfig);
        _dom4jResult = dom4jResult;
    }

    @Override
    public void endDocument() throws SAXException {
        // The copy runs only after the superclass has handled endDocument, the last event, so the
        // DOM has received the whole stream.
        super.endDocument();
        try {
			XmlTransformUtils.transform(new DOMSource(getDomResult().getNode()), _dom4jResult);
        } catch (TransformerException e) {
            // A transform failure is rethrown with a localized conversion message and the original
            // cause.
            throw new IOConfigException(Messages.getMessage("XmlSaxWriter.ConvertToDom4jFailed"), e);
        }
    }
}
