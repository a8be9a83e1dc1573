/*
 * Base for elements that carry only text. A subclass fixes the element name, and toXml writes that
 * element with the expression string as its character content, which StAX escapes.
 */
package org.talend.transform.avro.flattener.map.builder.api;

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
    public void toXml(final XMLStreamWriter xmlWriter) {
        try {
            xmlWriter.writeStartElement(elementName);
            xmlWriter.writeCharacters(expr);
            xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }
}
