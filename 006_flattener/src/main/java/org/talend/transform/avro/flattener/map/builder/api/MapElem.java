/*
 * Base for nodes in the input and output map trees. It adds occurrence and size bounds, usedCount,
 * namespaceIndex, an input flag and a list of Expression children to the attributes from Named.
 * addNamedAttributes writes the optional attributes around a subclass hook. addElements writes a
 * mapNode reference, then each expression in list order, then the subclass's nested elements. The
 * generic Builder holds the shared settings for concrete builders, while id and input are filled
 * in later by Map.Builder.build.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class MapElem extends Named {
    private static final String TYPE = "200";
    private static final String VERSION = "8";

    final String runtimeType = "283";
    final String runtimeVersion = "2";
    final String expressionHolderType = "281";
    final String expressionHolderVersion = "13";

    final List<Expression> expressions;

    final int occurMinTimes;
    final int occurMaxTimes;
    final int minSize;
    final int maxSize;
    final int namespaceIndex;

    /**
     * Each element gets its own MapRef, which always points to idref 1, the id Map.Builder.build
     * gives the root map.
     */
    final MapRef mapNode;

    /**
     * Set by Map.Builder's fixup: true for every node under inputMapElem, false under
     * outputMapElem; only true is written.
     */
    boolean input;

    boolean structElemExists;
    int usedCount;
    String repHandlerStruct;

    boolean visible = true;

    String inheritsFrom;

    final String V1 = "4";

    public MapElem(String name, String description, int occurMinTimes, int occurMaxTimes, int minSize,
            int maxSize, int usedCount, int namespaceIndex, List<Expression> expressions) {
        super(name, description, TYPE, VERSION);
        this.occurMinTimes = occurMinTimes;
        this.occurMaxTimes = occurMaxTimes;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.usedCount = usedCount;
        this.namespaceIndex = namespaceIndex;
        mapNode = new MapRef();
        this.expressions = expressions;
    }

    @Override
    protected void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
        // The attribute name is "V" followed by the runtime type, giving V283 with the value "2".
        xmlWriter.writeAttribute("V" + runtimeType, runtimeVersion);
        if (input) {
            xmlWriter.writeAttribute("input", "true");
        }

        // Zero counts as unset and is omitted, so an explicit 0 bound cannot be written; negative
        // bounds are written as given.
        if (occurMinTimes != 0) {
            xmlWriter.writeAttribute("occurMinTimes", Integer.toString(occurMinTimes));
        }
        if (occurMaxTimes != 0) {
            xmlWriter.writeAttribute("occurMaxTimes", Integer.toString(occurMaxTimes));
        }

        if (minSize != 0) {
            xmlWriter.writeAttribute("minSize", Integer.toString(minSize));
        }
        if (maxSize != 0) {
            xmlWriter.writeAttribute("maxSize", Integer.toString(maxSize));
        }

        // Unlike the bounds above, negative values are omitted here as well as zero.
        if (usedCount > 0) {
            xmlWriter.writeAttribute("usedCount", Integer.toString(usedCount));
        }

        if (namespaceIndex > 0) {
            xmlWriter.writeAttribute("namespaceIndex", Integer.toString(namespaceIndex));
        }

        // Subclass attributes (dataType, groupType) come after the shared ones and before the V281
        // expression-holder version.
        addMapElemAttributes(xmlWriter);

        xmlWriter.writeAttribute("V" + expressionHolderType, expressionHolderVersion);
    }

    /**
     * Order matters for the output: the mapNode reference first, then the expressions in the order
     * they were added, then the subclass's children.
     */
    public void addElements(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        mapNode.toXml(xmlWriter);
        expressions.forEach(e -> e.toXml(xmlWriter));
        toMapElemElements(xmlWriter);
    }

    protected abstract void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException;

    protected abstract void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException;

    public static abstract class Builder<B extends Named.Builder<B>> extends Named.Builder<B> {
        int occurMinTimes;
        int occurMaxTimes;
        int minSize;
        int maxSize;
        int usedCount;
        int namespaceIndex;
        /**
         * Handed by reference to the built element, so expressions written out are exactly the
         * objects passed to addExpression.
         */
        List<Expression> expressions = new ArrayList<>();

        public B occurMinTimes(int occurMinTimes) {
            this.occurMinTimes = occurMinTimes;
            return self();
        }

        public B occurMaxTimes(int occurMaxTimes) {
            this.occurMaxTimes = occurMaxTimes;
            return self();
        }

        public B minSize(int minSize) {
            this.minSize = minSize;
            return self();
        }

        public B maxSize(int maxSize) {
            this.maxSize = maxSize;
            return self();
        }

        public B usedCount(int usedCount) {
            this.usedCount = usedCount;
            return self();
        }

        public B namespaceIndex(int namespaceIndex) {
            this.namespaceIndex = namespaceIndex;
            return self();
        }

        public B addExpression(Expression expression) {
            expressions.add(expression);
            return self();
        }

        @Override
        protected abstract B self();
    }
}
