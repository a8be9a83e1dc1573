/*
 * Map element that owns an ordered list of child elements. It adds a groupType attribute and
 * writes each child as a nested child element, recursing through that child's own attribute and
 * element writers. Its builder collects the children one call at a time.
 */
package org.talend.transform.flattener.map.builder.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Group extends MapElem {
  private static final String CHILD_ELEMENT_NAME = "child";

  final int groupType;
  /**
   * This is the list the builder filled; Map.Builder.fixup walks it to give the children ids
   * depth-first.
   */
  final List<MapElem> children;

  public Group(String name, String description, int groupType, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize, int usedCount,
      int namespaceIndex, String inheritsFrom, List<MapElem> children, List<Expression> expressions) {

    super(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom, expressions);
    this.groupType = groupType;
    this.children = children;
  }

  @Override
  protected void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
    xmlWriter.writeAttribute("groupType", Integer.toString(groupType));
  }

  @Override
  protected void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
    // Children are written in insertion order, each in its own child element. Attributes must be
    // written before nested elements, because a StAX writer only accepts attributes right after a
    // start element.
    for (MapElem mapElem : children) {
      xmlWriter.writeStartElement(CHILD_ELEMENT_NAME);
      mapElem.addAttributes(xmlWriter);
      mapElem.addElements(xmlWriter);
      xmlWriter.writeEndElement();
    }
  }

  public static abstract class Builder<B extends MapElem.Builder<B>> extends MapElem.Builder<B> {

    int groupType;
    List<MapElem> children = new ArrayList<>();

    public B groupType(int groupType) {
      this.groupType = groupType;
      return self();
    }

    /**
     * Appends, so children keep the order in which they were added.
     */
    public B addChild(MapElem child) {
      this.children.add(child);
      return self();
    }
  }
}
