/*
 * Holds a namespace URI and prefix and writes them as attributes onto an element the caller has
 * already opened, namely Map.populateNamespace's inputNsList element. id is set by
 * Map.Builder.build after every map element has been numbered, so namespaces get the highest ids.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Namespace {
    private static final String NS_URI = "namespaceUri";
    private static final String NS_PREFIX = "namespacePrefix";
    private static final String TYPE = "161";
    private static final String VERSION = "1";

    /**
     * Stays 0 unless the namespace is added through Map.Builder.inputNsList before build.
     */
    int id;
    private String namespaceUri;
    private String namespacePrefix;

    public Namespace(String namespaceUri, String namespacePrefix) {
        this.namespaceUri = namespaceUri;
        this.namespacePrefix = namespacePrefix;
    }

    public void addAttributes(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("t", TYPE);
        xmlWriter.writeAttribute("id", Integer.toString(id));
        // Adding a char to a String concatenates them, giving the attribute name V161 with the
        // value "1".
        xmlWriter.writeAttribute('V' + TYPE, VERSION);
        // The URI or the prefix may be null, and a null one is simply omitted.
        if (namespaceUri != null) {
            xmlWriter.writeAttribute(NS_URI, namespaceUri);
        }
        if (namespacePrefix != null) {
            xmlWriter.writeAttribute(NS_PREFIX, namespacePrefix);
        }
        xmlWriter.writeAttribute("V1", "4");
    }
}
