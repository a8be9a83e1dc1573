/*
 * Builds and writes the "root" element of a map document. The builder collects a name, the input
 * and output struct names, the input and output MapElem trees and the namespaces. build then
 * numbers every object depth-first. toXml writes the root attributes, then inputMapElem,
 * outputMapElem, one inputNsList element per namespace, and finally the document-bindings and
 * inherits-from children, in that order. ids are only meaningful once build has run, because
 * Named.addAttributes writes whatever id currently holds. StAX errors surface as RuntimeException.
 */
package org.talend.transform.avro.flattener.map.builder.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Map extends Named implements XmlSerializable {
    private static final String TYPE = "190";
    private static final String VERSION = "11";
    private static final String ELEMENT_NAME = "root";
    private static final String INPUT_MAP_ELEMENT_NAME = "inputMapElem";
    private static final String OUTPUT_MAP_ELEMENT_NAME = "outputMapElem";
    private static final String INPUT_NS_LIST = "inputNsList";

    /**
     * Must be set on the builder: fixup dereferences it, so a null input or output element makes
     * build throw NullPointerException.
     */
    final MapElem inputMapElem;

    final MapElem outputMapElem;

    final List<Namespace> inputNsList;
    final DocumentBindings documentBindings;
    final InheritsFrom inheritsFrom;

    final String inStruct;
    final String outStruct;

    String inputRep;
    String outputRep;
    String nextMap;
    String inputStructUserName;
    String outputStructUserName;
    int _incarnation;

    protected Map(String name, String inStruct, String outStruct, MapElem inputMapElem,
            MapElem outputMapElem, List<Namespace> inputNs, DocumentBindings documentBindings, InheritsFrom inheritsFrom) {
        // Description is passed as null, so Named.addAttributes never writes a description
        // attribute on the root.
        super(name, null, TYPE, VERSION);
        this.inStruct = inStruct;
        this.outStruct = outStruct;
        this.inputMapElem = inputMapElem;
        this.outputMapElem = outputMapElem;
        this.inputNsList = inputNs;
        this.documentBindings = documentBindings;
        this.inheritsFrom = inheritsFrom;
    }

    @Override
    public void toXml(final XMLStreamWriter xmlWriter) {
        try {
            xmlWriter.writeStartElement(ELEMENT_NAME);
            // Attributes must go out before any child element starts, because StAX attaches
            // attributes only to the start tag still open.
            addAttributes(xmlWriter);
            addElements(xmlWriter);
            xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called from Named.addAttributes between the version attribute and V1/name, which fixes where
     * inStruct and outStruct appear in the start tag.
     */
    @Override
    protected void addNamedAttributes(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        xmlWriter.writeAttribute("inStruct", inStruct);
        xmlWriter.writeAttribute("outStruct", outStruct);
    }

    /**
     * The order here is the document order: input tree, output tree, namespaces, then the two
     * fixed children. Each tree's attributes are written right after its wrapper element opens.
     */
    protected void addElements(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        // input map element
        xmlWriter.writeStartElement(INPUT_MAP_ELEMENT_NAME);
        inputMapElem.addAttributes(xmlWriter);
        inputMapElem.addElements(xmlWriter);
        xmlWriter.writeEndElement();

        // output map element
        xmlWriter.writeStartElement(OUTPUT_MAP_ELEMENT_NAME);
        outputMapElem.addAttributes(xmlWriter);
        outputMapElem.addElements(xmlWriter);
        xmlWriter.writeEndElement();

        // populate namespaces
        populateNamespaces(xmlWriter, inputNsList);

        documentBindings.toXml(xmlWriter);
        inheritsFrom.toXml(xmlWriter);
    }

    /**
     * Opens the wrapper element itself; Namespace.addAttributes only writes attributes onto it.
     */
    protected void populateNamespace(final XMLStreamWriter xmlWriter, final Namespace ns) throws XMLStreamException {
        xmlWriter.writeStartElement(INPUT_NS_LIST);
        ns.addAttributes(xmlWriter);
        xmlWriter.writeEndElement();
    }

    protected void populateNamespaces(final XMLStreamWriter xmlWriter, final List<Namespace> namespaces)
            throws XMLStreamException {
        // An empty list writes no inputNsList elements at all.
        if (namespaces.isEmpty()) {
            return;
        }

        for (Namespace ns : namespaces) {
            populateNamespace(xmlWriter, ns);
        }
    }

    public static class Builder {
        String name;
        MapElem inputMapElem;
        MapElem outputMapElem;
        /**
         * The built Map keeps this same list object, so namespaces added to the builder after
         * build also appear in that map.
         */
        List<Namespace> inputNsList = new ArrayList<>();
        String inStruct;
        String outStruct;

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder outStruct(String outStruct) {
            this.outStruct = outStruct;
            return this;
        }

        public Builder inStruct(String inStruct) {
            this.inStruct = inStruct;
            return this;
        }

        public Builder inputMapElem(MapElem inputMapElem) {
            this.inputMapElem = inputMapElem;
            return this;
        }

        public Builder outputMapElem(MapElem outputMapElem) {
            this.outputMapElem = outputMapElem;
            return this;
        }

        /**
         * Appends one namespace per call; repeated calls accumulate, and duplicates are kept.
         */
        public Builder inputNsList(Namespace namespace) {
            this.inputNsList.add(namespace);
            return this;
        }

        /**
         * Numbers everything in one pass, using the order that toXml writes. Example: map 1,
         * document bindings 2, inherits-from 3. An input sequence with two primitive children
         * takes 4, 5 and 6, and fixup returns 6. A single output primitive takes 7, and two
         * namespaces take 8 and 9.
         */
        public Map build() {
            // Each build creates fresh DocumentBindings and InheritsFrom objects, but the MapElem
            // and Namespace objects belong to the caller, and their id and input fields are
            // overwritten here.
            Map map = new Map(name, inStruct, outStruct, inputMapElem, outputMapElem, inputNsList, new DocumentBindings(),
                    new InheritsFrom());
            int id = 1;
            map.id = id;
            map.documentBindings.id = ++id;
            map.inheritsFrom.id = ++id;
            // fixup returns the last id it used, so the pre-increment moves to the next free id
            // and leaves no gaps or repeats.
            id = fixup(inputMapElem, ++id, true);
            id = fixup(outputMapElem, ++id, false);
            for (Namespace ns : inputNsList) {
                ns.id = ++id;
            }
            return map;
        }

        /**
         * Assigns ids in depth-first preorder and marks each node as input or output. It returns
         * the highest id used in the subtree, not the next free one. Example: a group at 4 with a
         * leaf child and a nested group holding one leaf gives 4, 5, 6, 7 and returns 7.
         */
        private int fixup(final MapElem mapElem, int id, final boolean input) {
            mapElem.id = id;
            mapElem.input = input;
            if (mapElem instanceof Group) {
                for (MapElem child : ((Group) mapElem).children) {
                    // Moves past the id already taken by the parent or the previous sibling's
                    // subtree before numbering this child.
                    id++;
                    id = fixup(child, id, input);
                }
            }
            return id;
        }
    }
}
