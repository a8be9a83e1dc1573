/*
 * Writes one empty child element named "Document Bindings" with fixed t and V1 attributes and its
 * id; Map writes it after the namespaces.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DocumentBindings implements XmlSerializable {

    private static final String ELEMENT_NAME = "child";
    private static final String NAME = "Document Bindings";
    private static final String TYPE = "165";

    /**
     * Map.Builder.build sets this to 2; it stays 0 if the object is used anywhere else.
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
            throw new RuntimeException(e);
        }
    }

}
