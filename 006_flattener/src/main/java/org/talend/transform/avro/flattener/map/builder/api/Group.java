/*
 * Adds nested children to MapElem serialization. The attribute hook writes groupType. The element
 * hook writes each child, in list order, as a "child" element holding that child's attributes and
 * elements. A child that is itself a group re-enters this hook, so trees of any depth nest
 * correctly. Map.Builder.build walks this same children list to assign ids and the input flag, so
 * the list must be complete before the map is built.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Group extends MapElem {
    private static final String CHILD_ELEMENT_NAME = "child";

    final int groupType;
    final List<MapElem> children;

    public Group(String name, String description, int groupType, int occurMinTimes, int occurMaxTimes, int minSize,
            int maxSize, int usedCount, int namespaceIndex, List<MapElem> children,
            List<Expression> expressions) {
        super(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, expressions);
        this.groupType = groupType;
        this.children = children;
    }

    @Override
    protected void addMapElemAttributes(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("groupType", Integer.toString(groupType));
    }

    @Override
    protected void toMapElemElements(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        // List order decides both the XML order and the depth-first id order that fixup assigns.
        // Attributes are written right after the wrapper opens, before any nested content.
        for (MapElem mapElem : children) {
            xmlWriter.writeStartElement(CHILD_ELEMENT_NAME);
            mapElem.addAttributes(xmlWriter);
            mapElem.addElements(xmlWriter);
            xmlWriter.writeEndElement();
        }
    }

    public abstract static class Builder<B extends MapElem.Builder<B>> extends MapElem.Builder<B> {
        int groupType;
        /**
         * Handed by reference to the built group, so fixup numbers exactly the objects passed to
         * addChild.
         */
        List<MapElem> children = new ArrayList<>();

        public B groupType(int groupType) {
            this.groupType = groupType;
            return self();
        }

        public B addChild(MapElem child) {
            children.add(child);
            return self();
        }
    }
}
