package org.talend.transform.io.xml;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.dom4j.io.DocumentResult;
import org.talend.transform.io.config.IOConfigException;
import org.xml.sax.SAXException;

/**
 * This SAX Writer serves as a DOM to DOM4J converter, more precisely it colects the events and creates a DOM Result.
 * At the end of the document the DOM Result is converted into the DOM4J result.
 */
public class XmlSaxDom4jWriter extends XmlSaxDomWriter {

    private final DocumentResult _dom4jResult;

    public XmlSaxDom4jWriter(DocumentResult dom4jResult, DOMResult domResult, XmlConfiguration repConfig) {
        super(domResult, repConfig);
        this._dom4jResult = dom4jResult;
    }

    @Override
    public void endDocument() throws SAXException {
        // The DOM tree is complete only after the parent has handled the end of the document, so
        // the conversion must come after this call.
        super.endDocument();
        try {
            final TransformerFactory tf = TransformerFactory.newInstance();
            // newTransformer() with no stylesheet gives an identity copy. A new factory and
            // transformer are created for each document.
            final Transformer t = tf.newTransformer();
            t.transform(new DOMSource(getDomResult().getNode()), _dom4jResult);
        } catch (TransformerException e) {
            throw new IOConfigException(Messages.getMessage("XmlSaxWriter.ConvertToDom4jFailed"));
        }
    }

}
