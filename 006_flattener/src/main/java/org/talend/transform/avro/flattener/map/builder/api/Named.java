/*
 * Base for the serialized objects that carry ids (Map and MapElem). addAttributes writes t, id and
 * the versioned type attribute, then the subclass hook, then V1, name and the optional
 * description, in that fixed order. The self-typed Builder lets inherited setters return the
 * concrete builder, so chained calls stay typed.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Named {
    private static final String TYPE = "1";
    private static final String VERSION = "4";

    /**
     * Zero until Map.Builder.build numbers the tree.
     */
    int id;

    final String type;

    final String name;

    final String description;

    final String version;

    protected Named(String name, String description, String type, String version) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.version = version;
    }

    public void addAttributes(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("t", type);
        xmlWriter.writeAttribute("id", Integer.toString(id));
        // Adding a char to a String concatenates them, producing names such as V200 for MapElem or
        // V190 for Map.
        xmlWriter.writeAttribute('V' + type, version);
        addNamedAttributes(xmlWriter);
        xmlWriter.writeAttribute("V1", "4");
        xmlWriter.writeAttribute("name", name);
        // Null description omits the attribute; Map always passes null.
        if (description != null) {
            xmlWriter.writeAttribute("description", description);
        }
    }

    protected abstract void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException;

    public static abstract class Builder<B extends Builder<B>> {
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

        /**
         * Each concrete builder returns this, which is how the setters return the subclass type
         * without casts.
         */
        abstract B self();
    }
}
