/*
 * Base for the nodes of a mapping tree. It holds occurrence and size bounds, a usage count, a
 * namespace index, an inherits-from name and the attached expressions. Named writes the shared
 * attributes and calls addNamedAttributes here; that method writes the optional values and then
 * asks the subclass for its own attributes through addMapElemAttributes. addElements then writes a
 * map-node reference, the expressions in order, and the subclass's nested elements.
 */
package org.talend.transform.flattener.map.builder.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class MapElem extends Named {

  private static final String TYPE = "200";
  private static final String VERSION = "8";

  /**
   * Type and version pairs are written as V<type>=<version> attributes; these values give V283="2"
   * and V281="13".
   */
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
   * Every element gets its own MapRef, which points at idref 1, the id Map.Builder gives the map
   * itself.
   */
  final MapRef mapNode;

  /**
   * Set by Map.Builder.fixup, not by the constructor; it stays false unless the element is
   * numbered into a map's input tree.
   */
  boolean input;
  boolean structElemExists;
  int usedCount;
  String repHandlerStruct;
  boolean visible = true;
  String inheritsFrom;

  final String V1 = "4";

  public MapElem(String name, String description, int occurMinTimes, int occurMaxTimes, int minSize, int maxSize, int usedCount, int namespaceIndex, String inheritsFrom,
      List<Expression> expressions) {
    super(name, description, TYPE, VERSION);
    this.occurMinTimes = occurMinTimes;
    this.occurMaxTimes = occurMaxTimes;
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.usedCount = usedCount;
    this.namespaceIndex = namespaceIndex;
    this.inheritsFrom = inheritsFrom;
    mapNode = new MapRef();
    this.expressions = expressions;
  }

  @Override
  protected void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
    // Written before the optional attributes; attributes appear in the order of these calls.
    xmlWriter.writeAttribute("V" + runtimeType, runtimeVersion);

    if (input) {
      xmlWriter.writeAttribute("input", "true");
    }
    // A zero bound counts as unset and is left out, so an explicit 0 and a value never set give
    // the same output.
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

    // Only positive values are written; 0 and negative counts or indexes are both left out.
    if (usedCount > 0) {
      xmlWriter.writeAttribute("usedCount", Integer.toString(usedCount));
    }

    if (namespaceIndex > 0) {
      xmlWriter.writeAttribute("namespaceIndex", Integer.toString(namespaceIndex));
    }

    if (inheritsFrom != null) {
      xmlWriter.writeAttribute("inheritsFrom", inheritsFrom);
    }

    // Subclass attributes come after the shared optional ones and before the expression-holder
    // version.
    addMapElemAttributes(xmlWriter);

    xmlWriter.writeAttribute("V" + expressionHolderType, expressionHolderVersion);
  }

  public void addElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
    mapNode.toXml(xmlWriter);
    // Expressions are written in the order they were added, after the map-node reference and
    // before any children.
    expressions.forEach(e -> e.toXml(xmlWriter));
    toMapElemElements(xmlWriter);
  }

  protected abstract void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException;

  protected abstract void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException;

  /**
   * Numeric fields default to 0 and the string to null; addNamedAttributes treats both as absent,
   * so settings never made are not written.
   */
  public static abstract class Builder<B extends Named.Builder<B>> extends Named.Builder<B> {
    int occurMinTimes;
    int occurMaxTimes;
    int minSize;
    int maxSize;
    int usedCount;
    int namespaceIndex;
    String inheritsFrom;
    /**
     * The built element keeps a reference to this list, so expressions added after build also
     * appear on that element.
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

    public B inheritsFrom(String inheritsFrom) {
      this.inheritsFrom = inheritsFrom;
      return self();
    }

    public B addExpression(Expression expression) {
      this.expressions.add(expression);
      return self();
    }

    @Override
    protected abstract B self();
  }
}
