/*
 * Contract for objects that write themselves to an XML stream writer; toXml declares no checked
 * exception.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamWriter;

public interface XmlSerializable {
    void toXml(XMLStreamWriter xmlWriter);
}
