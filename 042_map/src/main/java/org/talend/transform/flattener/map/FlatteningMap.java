package org.talend.transform.flattener.map;

import javax.xml.stream.XMLStreamWriter;

import org.talend.transform.flattener.map.builder.api.Map;
import org.talend.transform.flattener.map.builder.api.XmlSerializable;

/**
 * A flattening map built by the FlatteningMapBuilder: the map document and the name it is saved
 * under.
 */
public class FlatteningMap implements XmlSerializable {

    private final Map map;

    private String name;

    public FlatteningMap(Map map) {
        this.map = map;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the map document as its root element.
     */
    @Override
    public void toXml(XMLStreamWriter xmlWriter) {
        map.toXml(xmlWriter);
    }
}
