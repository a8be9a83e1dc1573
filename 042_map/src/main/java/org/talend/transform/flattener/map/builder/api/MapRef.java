/*
 * Writes the empty mapNode element that each map element carries; it refers by idref to the map,
 * which Map.Builder numbers 1.
 */
package org.talend.transform.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MapRef implements XmlSerializable {

  private static final String ELEMENT_NAME = "mapNode";
  /**
   * Same type code as Map, so the reference names the map's type.
   */
  private static final String TYPE = "190";
  final String idref = "1";

  @Override
  public void toXml(XMLStreamWriter xmlWriter) {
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
