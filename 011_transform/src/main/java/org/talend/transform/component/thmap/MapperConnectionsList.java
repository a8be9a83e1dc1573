package org.talend.transform.component.thmap;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.talend.core.model.process.IConnection;
import org.talend.transform.components.utils.ComponentUtils;

/**
 * An object for handling the connection of a mapper component
 */
public class MapperConnectionsList {

  private MapperComponent mapperComponent;

  /**
   * Construct a MapperConnectionList object for the given MapperComponent.
   * 
   * @param pMapperComponent
   *          the mapper component whose connections are handled
   */
  public MapperConnectionsList(MapperComponent pMapperComponent) {
    // A virtual generate node is swapped for the component behind its real graphical node. The
    // cast assumes that component is a MapperComponent.
    this.mapperComponent = pMapperComponent;
    if (this.mapperComponent.isVirtualGenerateNode()) {
      this.mapperComponent = ((MapperComponent) this.mapperComponent.getRealGraphicalNode().getExternalNode());
    }
  }

  /**
   * Return the incoming connections of the mapper component, ordered according to the parameter INCONNECTIONS_ORDER
   * if it is set
   */
  private List<? extends IConnection> synchronizeIncomingConnections() {
    List<? extends IConnection> inConnections = ComponentUtils.getIncomingConnections(mapperComponent);
    Object inOrder = ComponentUtils.getElementParameterValue(mapperComponent, "INCONNECTIONS_ORDER",
        null);
    // The order is applied only when it is a non-empty String; otherwise the connections come back
    // as found.
    if (!inConnections.isEmpty() && inOrder != null && inOrder instanceof String && !((String) inOrder).isEmpty()) {
      // Names are split on commas and matched exactly, without trimming. Unknown names are
      // dropped, unlisted connections are left out, and a repeated name repeats its connection.
      // For example, "b,a,x" over a, b, c gives [b, a].
      return Stream.of(((String) inOrder).split(",")).map(cn -> (IConnection) inConnections
          .stream().filter(c -> c.getName().equals(cn)).findFirst().orElse(null)).filter(Objects::nonNull)
          .collect(Collectors.toList());
    }
    return inConnections;
  }

  public List<? extends IConnection> getIncomingConnectionsOrdered() {
    // The list is rebuilt on every call; nothing is cached.
    return synchronizeIncomingConnections();
  }
}
