/*
 * Leaf map element with a data type code. It adds a dataType attribute and writes no nested
 * elements, so its output ends after the map-node reference and its expressions. Its builder
 * gathers the shared element settings and a data type, which defaults to 0.
 */
package org.talend.transform.flattener.map.builder.api;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Primitive extends MapElem {

  final int dataType;

  public Primitive(String name, String description, int dataType, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize, int usedCount,
      int namespaceIndex, String inheritsFrom, List<Expression> expressions) {
    super(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom, expressions);
    this.dataType = dataType;
  }

  @Override
  protected void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
    // Always written, even when it is 0, unlike the optional bounds in MapElem.
    xmlWriter.writeAttribute("dataType", Integer.toString(dataType));
  }

  /**
   * A leaf has no children, so nothing follows the expressions.
   */
  @Override
  protected void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException {

  }

  public static class Builder extends MapElem.Builder<Builder> {

    private int dataType;

    /**
     * The builder's expression list is passed on as it is, not copied.
     */
    public Primitive build() {
      return new Primitive(name, description, dataType, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom,
          expressions);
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

}
