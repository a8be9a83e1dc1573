/*
 * Builds and writes a whole mapping document. The root element carries the map's attributes,
 * followed by the input element tree, the output element tree, the input namespaces, and the
 * document-bindings and inherits-from entries. Map.Builder gathers the parts, and build then gives
 * every node a consecutive id so that references inside the document line up. toXml needs both
 * element trees to have been set on the builder; a null tree fails when it is written.
 */
package org.talend.transform.flattener.map.builder.api;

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

  protected Map(String name, String inStruct, String outStruct, MapElem inputMapElem, MapElem outputMapElem, List<Namespace> inputNsList,
      DocumentBindings documentBindings, InheritsFrom inheritsFrom) {
    // The description is null, so Named writes no description attribute for the map.
    super(name, null, TYPE, VERSION);
    this.inStruct = inStruct;
    this.outStruct = outStruct;
    this.inputMapElem = inputMapElem;
    this.outputMapElem = outputMapElem;
    this.inputNsList = inputNsList;
    this.documentBindings = documentBindings;
    this.inheritsFrom = inheritsFrom;
  }

  public void toXml(XMLStreamWriter xmlWriter) {
    try {
      xmlWriter.writeStartElement(ELEMENT_NAME);
      // Attributes come first, since the writer only accepts them right after the start element.
      addAttributes(xmlWriter);
      addElements(xmlWriter);
      xmlWriter.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
    //Map attributes
    xmlWriter.writeAttribute("inStruct", inStruct);
    xmlWriter.writeAttribute("outStruct", outStruct);
  }

  /**
   * Order of the root's children: input tree, output tree, namespaces, document bindings,
   * inherits-from.
   */
  protected void addElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
    xmlWriter.writeStartElement(INPUT_MAP_ELEMENT_NAME);
    inputMapElem.addAttributes(xmlWriter);
    inputMapElem.addElements(xmlWriter);
    xmlWriter.writeEndElement();

    xmlWriter.writeStartElement(OUTPUT_MAP_ELEMENT_NAME);
    outputMapElem.addAttributes(xmlWriter);
    outputMapElem.addElements(xmlWriter);
    xmlWriter.writeEndElement();

    populateNamespaces(xmlWriter, inputNsList);

    documentBindings.toXml(xmlWriter);
    inheritsFrom.toXml(xmlWriter);
  }

  protected void populateNamespace(XMLStreamWriter xmlWriter, Namespace ns) throws XMLStreamException {
    xmlWriter.writeStartElement(INPUT_NS_LIST);
    ns.addAttributes(xmlWriter);
    xmlWriter.writeEndElement();
  }

  protected void populateNamespaces(XMLStreamWriter xmlWriter, List<Namespace> namespaces) throws XMLStreamException {
    if (!namespaces.isEmpty()) {
      for (Namespace ns : namespaces) {
        populateNamespace(xmlWriter, ns);
      }
    }
  }

  /**
   * Collects the parts of a map; inputNsList adds one namespace per call instead of replacing the
   * list.
   */
  public static class Builder {
    String name;
    MapElem inputMapElem;
    MapElem outputMapElem;
    List<Namespace> inputNsList = new ArrayList<>();
    String inStruct;
    String outStruct;

    public Builder name(String name) {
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
     * Appends, so two calls keep both namespaces, in call order.
     */
    public Builder inputNsList(Namespace namespace) {
      this.inputNsList.add(namespace);
      return this;
    }

    /**
     * Ids follow a fixed order: the map gets 1, the document bindings 2, inherits-from 3, then the
     * input tree depth-first, then the output tree, then the namespaces. Example: an input root
     * with two leaf children gets 4, 5 and 6; an output root alone gets 7; two namespaces get 8
     * and 9. Ids are set on the elements themselves, so an element used in two maps keeps the ids
     * from the last build.
     */
    public Map build() {
      // Each build creates its own DocumentBindings and InheritsFrom.
      Map map = new Map(name, inStruct, outStruct, inputMapElem, outputMapElem, inputNsList, new DocumentBindings(), new InheritsFrom());
      int id = 1;
      map.id = id;
      map.documentBindings.id = ++id;
      map.inheritsFrom.id = ++id;
      // Pre-increment: fixup receives the next unused id and returns the last id it used.
      id = fixup(inputMapElem, ++id, true);
      id = fixup(outputMapElem, ++id, false);
      for (Namespace ns : inputNsList) {
        ns.id = ++id;
      }
      return map;
    }

    // Assigns ids depth-first starting at the given id and returns the last id used
    private int fixup(MapElem mapElem, int id, boolean input) {
      // The input flag is passed down to every descendant, so MapElem writes input="true" only for
      // nodes in the input tree.
      mapElem.id = id;
      mapElem.input = input;
      if (mapElem instanceof Group) {
        for (MapElem child : ((Group) mapElem).children) {
          // Each child starts after the highest id used by its previous sibling's whole subtree,
          // so ids stay unique across nested groups.
          id = fixup(child, ++id, input);
        }
      }
      return id;
    }

  }

}
