/*
 * Writes a fixed, empty "child" element: every attribute is constant except id. Map.Builder.build
 * sets id to 2 before serialization.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DocumentBindings implements XmlSerializable {
    private static final String ELEMENT_NAME = "child";
    private static final String NAME = "Document Bindings";
    private static final String TYPE = "165";

    /**
     * Stays 0 until Map.Builder.build assigns it, and toXml writes whatever value it holds.
     */
    int id;

    @Override
    public void toXml(XMLStreamWriter xmlWriter) {
        try {
            xmlWriter.writeStartElement(ELEMENT_NAME);
            xmlWriter.writeAttribute("t", TYPE);
            xmlWriter.writeAttribute("id", Integer.toString(id));
            xmlWriter.writeAttribute("V1", "4");
            xmlWriter.writeAttribute("name", NAME);
            xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            // toXml declares no checked exceptions, so the StAX failure is wrapped unchecked.
            throw new RuntimeException(e);
        }
    }
}
