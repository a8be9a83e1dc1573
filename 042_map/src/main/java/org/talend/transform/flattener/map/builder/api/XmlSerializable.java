/*
 * Contract for parts that write themselves to a StAX writer as whole elements.
 */
package org.talend.transform.flattener.map.builder.api;

import javax.xml.stream.XMLStreamWriter;

public interface XmlSerializable {

  void toXml(XMLStreamWriter xmlWriter);
}
