/*
 * Holds the name, description, type code and version shared by named elements, and writes them as
 * attributes on the element currently open in a stream writer. addAttributes calls the subclass
 * hook addNamedAttributes between the type-specific version attribute and the fixed V1 pair. The
 * generic builder collects the same four values, and self() lets chained setters return the
 * concrete builder type.
 */
package org.talend.transform.map.api.builder.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Named {
    final String type;
    final String name;
    final String description;
    final String version;

    private static final String TYPE = "1";
    private static final String VERSION = "4";
    /**
     * Never assigned in this class, so it must be set before addAttributes or 0 is written.
     */
    int id;

    protected Named(String name, String description, String type, String version) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.version = version;
    }

    public abstract static class Builder<B extends Builder<B>> {
        String type;
        String name;
        String description;
        String version;

        public B type(String type) {
            this.type = type;
            return self();
        }

        public B name(String name) {
            this.name = name;
            return self();
        }

        public B description(String description) {
            this.description = description;
            return self();
        }

        public B version(String version) {
            this.version = version;
            return self();
        }

        abstract B self();
    }

    public void addAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("t", type);
        xmlWriter.writeAttribute("id", Integer.toString(id));
        // The attribute name is derived from the type, e.g. type "12" gives attribute V12.
        xmlWriter.writeAttribute("V" + type, version);
        addNamedAttributes(xmlWriter);
        xmlWriter.writeAttribute("V" + TYPE, VERSION);
        xmlWriter.writeAttribute("name", name);
        // Only description is optional; the other attributes are written even when their value is
        // null.
        if (description != null) {
            xmlWriter.writeAttribute("description", description);
        }
    }

    protected abstract void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException;

}
