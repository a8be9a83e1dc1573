/*
 * Describes a leaf map element that adds only a numeric dataType attribute to what MapElem writes
 * and contributes no child elements. Its builder reuses the MapElem builder's fields and passes
 * them, with dataType, to the constructor in build().
 */
package org.talend.transform.map.api.builder.internal;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Primitive extends MapElem {
    final int dataType;

    public Primitive(String name, String description, int dataType, int occurMinTimes, int occurMaxTimes, int minSize,
            int maxSize, int usedCount, int namespaceIndex, String inheritsFrom, List<Expression> expressions) {
        super(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom,
                expressions);
        this.dataType = dataType;
    }

    /**
     * Left empty because a primitive has no nested elements to write.
     */
    @Override
    protected void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
    }

    @Override
    protected void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("dataType", Integer.toString(dataType));
    }

    public static class Builder extends MapElem.Builder<Primitive.Builder> {

        /**
         * Stays 0 when dataType() is not called before build().
         */
        private int dataType;

        public Primitive build() {
            return new Primitive(name, description, dataType, occurMinTimes, occurMaxTimes, minSize, maxSize,
                    usedCount, namespaceIndex, inheritsFrom, expressions);
        }

        public Builder dataType(int dataType) {
            this.dataType = dataType;
            return self();
        }

        /**
         * Returning this lets inherited MapElem setters chain into dataType() and build().
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
