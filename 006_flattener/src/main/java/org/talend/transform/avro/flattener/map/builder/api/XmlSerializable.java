/*
 * Contract for objects that write themselves to a StAX writer. toXml declares no checked
 * exceptions, so each implementation shown wraps XMLStreamException in a RuntimeException.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import javax.xml.stream.XMLStreamWriter;

public interface XmlSerializable {

    void toXml(XMLStreamWriter xmlWriter);
}
