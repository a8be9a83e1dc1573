/*
 * Base for expression kinds that each write a single element: the subclass fixes the element name
 * and the expression text becomes the element body.
 */
package org.talend.transform.flattener.map.builder.api;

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
      // StAX escapes markup characters here, so the expression is stored as character data, not as
      // nested XML.
      xmlWriter.writeCharacters(expr);
      xmlWriter.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }
}
