/*
 * Leaf node of the map tree: a MapElem that adds a dataType attribute and writes no nested
 * elements beyond the mapNode and expressions that MapElem.addElements already writes. Its builder
 * collects the shared MapElem settings plus dataType and passes them to the constructor.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Primitive extends MapElem {
    final int dataType;

    public static class Builder extends MapElem.Builder<Builder> {
        /**
         * Stays 0 if dataType is never called.
         */
        private int dataType;

        /**
         * Can be called with no setters at all. The unset bounds are then 0 and omitted by
         * MapElem's attribute writer, while dataType is still written, as "0".
         */
        public Primitive build() {
            return new Primitive(name, description, dataType, occurMinTimes, occurMaxTimes,
                    minSize, maxSize, usedCount, namespaceIndex, expressions);
        }

        public Builder dataType(int dataType) {
            this.dataType = dataType;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    public Primitive(String name, String description, int dataType, int occurMinTimes, int occurMaxTimes,
                     int minSize, int maxSize, int usedCount, int namespaceIndex, List<Expression> expressions) {
        super(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, expressions);
        this.dataType = dataType;
    }

    @Override
    protected void addMapElemAttributes(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        // Always written, unlike MapElem's optional attributes, so a zero dataType still appears.
        xmlWriter.writeAttribute("dataType", Integer.toString(dataType));
    }

    @Override
    protected void toMapElemElements(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        // a primitive has no nested elements
    }
}
