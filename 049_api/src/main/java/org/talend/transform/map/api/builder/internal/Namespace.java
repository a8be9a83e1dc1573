/*
 * Writes a namespace as attributes of an open XML element: fixed type and version attributes and
 * the numeric id first, then the URI and prefix, each only when non-null, and a constant V1 pair
 * last.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Namespace {
    private static final String NS_URI = "namespaceUri";
    private static final String NS_PREFIX = "namespacePrefix";
    private static final String TYPE = "161";
    private static final String VERSION = "1";
    /**
     * Defaults to 0 unless assigned before addAttributes.
     */
    int id;
    private String namespaceUri;
    private String namespacePrefix;

    public Namespace(String namespaceUri, String namespacePrefix) {
        this.namespaceUri = namespaceUri;
        this.namespacePrefix = namespacePrefix;
    }

    public void addAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("t", TYPE);
        xmlWriter.writeAttribute("id", Integer.toString(id));
        xmlWriter.writeAttribute("V" + TYPE, VERSION);
        if (namespaceUri != null) {
            xmlWriter.writeAttribute(NS_URI, namespaceUri);
        }
        if (namespacePrefix != null) {
            xmlWriter.writeAttribute(NS_PREFIX, namespacePrefix);
        }
        xmlWriter.writeAttribute("V1", "4");
    }
}
