/*
 * One input namespace entry, made of a URI and a prefix. Either may be null, and a null one is
 * left out. Both are written as attributes of an element the caller opens; Map writes each entry
 * as an inputNsList element, and Map.Builder numbers it after both element trees.
 */
package org.talend.transform.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Namespace {

  private static final String NS_URI = "namespaceUri";
  private static final String NS_PREFIX = "namespacePrefix";
  private static final String TYPE = "161";
  private static final String VERSION = "1";

  /**
   * Package-private so Map.Builder.build can number it after the last element id.
   */
  int id;
  private String namespaceUri;
  private String namespacePrefix;

  public Namespace(String namespaceUri, String namespacePrefix) {
    this.namespaceUri = namespaceUri;
    this.namespacePrefix = namespacePrefix;
  }

  /**
   * Writes attributes only, so the caller must have just opened an element.
   */
  public void addAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
    xmlWriter.writeAttribute("t", TYPE);
    xmlWriter.writeAttribute("id", Integer.toString(id));
    xmlWriter.writeAttribute("V161", VERSION);
    if (namespaceUri != null) {
      xmlWriter.writeAttribute(NS_URI, namespaceUri);
    }
    if (namespacePrefix != null) {
      xmlWriter.writeAttribute(NS_PREFIX, namespacePrefix);
    }
    xmlWriter.writeAttribute("V1", "4");
  }
}
