/*
 * Base for every node of the input and output element trees. It writes shared attributes in a
 * fixed order, omits zero counts and sizes, and leaves extra attributes and nested content to
 * subclasses through addMapElemAttributes and toMapElemElements. Nested content is a mapNode
 * reference, then the expressions in insertion order, then the subclass elements. The input flag
 * and id are not constructor arguments; Map.Builder sets them when the map is built.
 */
package org.talend.transform.map.api.builder.internal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class MapElem extends Named {

    private static final String TYPE = "200";
    private static final String VERSION = "8";

    // Exists for every instance:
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
     * Each element gets its own MapRef, which points back to the map through idref 1.
     */
    final MapRef mapNode;

    /**
     * Map.Builder's fixup sets this: true for every element of the input tree and false for the
     * output tree.
     */
    boolean input;
    boolean structElemExists;

    int usedCount;

    String repHandlerStruct;

    boolean visible = true;

    String inheritsFrom;

    final String V1 = "4";

    public MapElem(String name, String description, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize,
            int usedCount, int namespaceIndex, String inheritsFrom, List<Expression> expressions) {
        super(name, description, TYPE, VERSION);
        this.occurMinTimes = occurMinTimes;
        this.occurMaxTimes = occurMaxTimes;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.usedCount = usedCount;
        this.namespaceIndex = namespaceIndex;
        this.inheritsFrom = inheritsFrom;
        this.mapNode = new MapRef();

        this.expressions = expressions;
    }

    @Override
    protected void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
        // Attributes are written in exactly the order of these statements, and V283 always comes
        // first.
        xmlWriter.writeAttribute("V283", "2");

        if (input) {
            xmlWriter.writeAttribute("input", "true");
        }
        // Zero counts as unset for occurrence and size bounds, so a real bound of 0 is not written
        // either.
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
        // usedCount and namespaceIndex are written only when positive, so negative values are
        // dropped along with 0.
        if (usedCount > 0) {
            xmlWriter.writeAttribute("usedCount", Integer.toString(usedCount));
        }
        if (namespaceIndex > 0) {
            xmlWriter.writeAttribute("namespaceIndex", Integer.toString(namespaceIndex));
        }
        if (inheritsFrom != null) {
            xmlWriter.writeAttribute("inheritsFrom", inheritsFrom);
        }

        // Subclass attributes fall between the shared ones and the closing V281 attribute. They
        // must be attributes only, because no nested element may be started yet.
        addMapElemAttributes(xmlWriter);

        xmlWriter.writeAttribute("V281", "13");
    }

    /**
     * Callers must already have written the start tag and all attributes through addAttributes;
     * this method writes only nested content.
     */
    public void addElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
        mapNode.toXml(xmlWriter);
        expressions.forEach(e -> e.toXml(xmlWriter));
        toMapElemElements(xmlWriter);
    }

    /**
     * Adds attributes of the concrete class
     */
    protected abstract void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException;

    /**
     * Adds child elements
     */
    protected abstract void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException;

    /**
     * Builder fields default to 0, null and an empty expression list, which are the values
     * addNamedAttributes leaves out.
     */
    public abstract static class Builder<B extends Named.Builder<B>> extends Named.Builder<B> {

        int occurMinTimes;
        int occurMaxTimes;
        int minSize;
        int maxSize;
        int usedCount;
        int namespaceIndex;
        String inheritsFrom;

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

        public B inheritsFrom(String inheritsFrom) {
            this.inheritsFrom = inheritsFrom;
            return self();
        }

        /**
         * Expressions are written in the order they are added.
         */
        public B addExpression(Expression expression) {
            expressions.add(expression);
            return self();
        }

        @Override
        protected abstract B self();

    }

}
