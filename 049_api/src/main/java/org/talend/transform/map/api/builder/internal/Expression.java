/*
 * Base for element expressions: each subclass fixes an element name, and toXml writes the
 * expression string as that element's text content.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Expression implements XmlSerializable {

    final String elementName;

    final String expr;

    public Expression(String elementName, String expr) {
        this.elementName = elementName;
        this.expr = expr;
    }

    @Override
    public void toXml(XMLStreamWriter xmlWriter) {
        try {
            xmlWriter.writeStartElement(elementName);
            xmlWriter.writeCharacters(expr);
            xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            // Checked StAX failures are rethrown unchecked because toXml declares no exceptions.
            throw new RuntimeException(e);
        }
    }

}
