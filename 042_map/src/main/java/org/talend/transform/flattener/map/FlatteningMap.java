package org.talend.transform.flattener.map;

import java.io.StringWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.talend.transform.flattener.map.builder.api.Map;
import org.talend.transform.flattener.map.builder.api.XmlSerializable;

/**
 * A flattening map built by the FlatteningMapBuilder: the map document, the name it is saved under
 * and its path in the Maps folder.
 */
public class FlatteningMap implements XmlSerializable {

    private final Map map;

    private String name;

    private String mapPath;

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
     * The path the map is saved under in its project's Maps folder, once saved.
     */
    public String getMapPath() {
        return mapPath;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    /**
     * Writes the map document as its root element.
     */
    @Override
    public void toXml(XMLStreamWriter xmlWriter) {
        map.toXml(xmlWriter);
    }

    /**
     * The map document as XML text, with its XML declaration.
     */
    public String toXmlAsString() {
        StringWriter sw = new StringWriter();
        try {
            XMLStreamWriter xmlWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
            xmlWriter.writeStartDocument("UTF-8", "1.0");
            toXml(xmlWriter);
            xmlWriter.writeEndDocument();
            xmlWriter.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return sw.toString();
    }
}
