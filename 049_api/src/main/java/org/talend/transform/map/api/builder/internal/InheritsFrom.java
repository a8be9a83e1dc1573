/*
 * Writes one empty child element named "Inherits From" with fixed t and V1 attributes and its id;
 * it is the last thing Map writes.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class InheritsFrom implements XmlSerializable {

    private static final String ELEMENT_NAME = "child";
    private static final String NAME = "Inherits From";
    private static final String TYPE = "201";

    /**
     * Map.Builder.build sets this to 3, after the map itself and the document bindings.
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
