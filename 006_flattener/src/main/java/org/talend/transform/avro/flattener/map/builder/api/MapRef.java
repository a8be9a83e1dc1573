/*
 * Writes the mapNode reference that every MapElem emits first among its child elements. It always
 * points to idref 1, the id Map.Builder.build gives the Map root, and uses the same t value as
 * Map.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MapRef implements XmlSerializable {
    private static final String ELEMENT_NAME = "mapNode";
    private static final String TYPE = "190";

    final String idref = "1";

    @Override
    public void toXml(final XMLStreamWriter xmlWriter) {
        try {
            xmlWriter.writeStartElement(ELEMENT_NAME);
            xmlWriter.writeAttribute("t", TYPE);
            xmlWriter.writeAttribute("idref", idref);
            xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }
}
