/*
 * Base for nodes of the document that have a type, an id and a name. addAttributes writes a fixed
 * frame: the type, the id and the version for that type. It then lets the subclass add its own
 * attributes through addNamedAttributes, and ends with the base version, the name and an optional
 * description.
 */
package org.talend.transform.flattener.map.builder.api;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Named {

  private static final String TYPE = "1";
  private static final String VERSION = "4";

  /**
   * Not final because Map.Builder assigns ids after construction; it is 0 until build runs.
   */
  int id;
  final String type;
  final String name;
  final String description;
  final String version;

  protected Named(String name, String description, String type, String version) {
    this.name = name;
    this.description = description;
    this.type = type;
    this.version = version;
  }

  public void addAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
    xmlWriter.writeAttribute("t", type);
    xmlWriter.writeAttribute("id", Integer.toString(id));
    // Example: a map of type 190 and version 11 gets V190="11".
    xmlWriter.writeAttribute("V" + type, version);

    addNamedAttributes(xmlWriter);

    // Written for every named node, giving V1="4".
    xmlWriter.writeAttribute("V" + TYPE, VERSION);
    xmlWriter.writeAttribute("name", name);

    // A null description leaves the attribute out.
    if (description != null) {
      xmlWriter.writeAttribute("description", description);
    }
  }

  protected abstract void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException;

  public abstract static class Builder<B extends Builder<B>> {
    String type;

    String name;

    String description;

    String version;

    public B type(String type) {
      this.type = type;
      return self();
    }

    public B name(String name) {
      this.name = name;
      return self();
    }

    public B description(String description) {
      this.description = description;
      return self();
    }

    public B version(String version) {
      this.version = version;
      return self();
    }

    /**
     * Returns the concrete builder, so chained setters keep its type.
     */
    abstract B self();
  }
}
