/*
 * Writes an empty mapNode element that refers back to the map through idref 1, the id Map.Builder
 * gives every map; each MapElem writes one.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MapRef implements XmlSerializable {

    private static final String ELEMENT_NAME = "mapNode";
    private static final String TYPE = "190";

    final String idref = "1";

    @Override
    public void toXml(XMLStreamWriter xmlWriter) {
        try {
            xmlWriter.writeStartElement(ELEMENT_NAME);
            xmlWriter.writeAttribute("t", TYPE);
            xmlWriter.writeAttribute("idref", "1");
            xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

}
