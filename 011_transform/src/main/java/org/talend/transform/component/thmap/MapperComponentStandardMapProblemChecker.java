package org.talend.transform.component.thmap;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.Problem;
import org.talend.core.model.process.Problem.ProblemStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.utils.StandardMapUtils;

/**
 * This implementation of the {@link MapperComponentProblemChecker} for Standard Map components
 */
public class MapperComponentStandardMapProblemChecker extends MapperComponentProblemChecker<MapNode> {

  /**
   * @param connectionContext,
   *          the ConnectionContext of the target MapperComponent
   * @param currentComp,
   *          the MapperComponent for which this checker has been created
   */
  public MapperComponentStandardMapProblemChecker(ThMapConnectionContext connectionContext, MapperComponent currentComp) {
    super(connectionContext, currentComp);
  }

  /**
   * If the IO expressions for the MapElemNode corresponding to the given Connection are invalid, an warning problem is
   * added.
   * 
   * @see MapperComponentProblemChecker#checkNonwrapperNonSchemaIoExpression(ConnectionType, List, boolean)
   */
  @Override
  protected void checkNonwrapperNonSchemaIoExpression(ConnectionType connType, List<Problem> problemList,
      boolean allowWrapperConn) {
    // Only the non-wrapper case is checked; when a wrapper connection is allowed this method adds
    // nothing.
    if (!allowWrapperConn) {
      MapNode map = getComponentMap().getMap();

      MapElemNode rootElemNode = StandardMapUtils.getCorrespondingMapElem(connType, map);
      if (!StandardMapUtils.hasIoUrlValue(rootElemNode, false)) {
        problemList.add(new Problem(getComponent(), NLS.bind(Messages.MapperProblemChecker_nonwrapper_payload_noConns_err,
            connType), ProblemStatus.WARNING));
      }
    }
  }

  /**
   * If a rep is needed but there is no corresponding connection an error problem is added. Otherwise, if the IO
   * expressions for the MapElemNodes corresponding to the given Connection are invalid, a warning problem is added.
   * 
   * @see MapperComponentProblemChecker#checkWrapperStructureIoExpressions(ConnectionType, List, boolean)
   */
  @Override
  protected void checkWrapperStructureIoExpressions(ConnectionType connType, List<Problem> problemList,
      boolean allowWrapperConn) {
    MapNode map = getComponentMap().getMap();
    boolean hasMapRepConn = false;
    boolean hasEmptyMappings = false;

    // Find the single MapElemNode corresponding to the Root element of the
    // hierarchy
    MapElemNode topMapElemNode = StandardMapUtils.getCorrespondingMapElem(connType, map);

    // Get a list that consists of MapElemNodes corresponding to the children of
    // the Root of the hierarchy
    // located at the second level. They correspond to the subschemas.
    List<MapElemNode> ioMapElemNodes = extractIoMapElemNodes(topMapElemNode, 0);
    // Nothing with an IO expression was found below the root, so the root itself must carry the IO
    // expression or the mappings count as empty.
    if (ioMapElemNodes.isEmpty()) {
      hasEmptyMappings = !StandardMapUtils.hasIoUrlValue(topMapElemNode, false);
    } else {
      for (MapElemNode ioMapElemNode : ioMapElemNodes) {
        // Check if the current child of the Root corresponds to the
        // RowRepresentation of the hierarchy!
        if (StandardMapUtils.isSchemaTypeMapping(ioMapElemNode, MapperComponent.THMAP_SCHEMA_REPS)) {
          // A rep child ends the scan. The error it leads to outranks any empty-mapping warning,
          // so the remaining children need not be checked.
          hasMapRepConn = true;
          break;
        }

        // If the current child does not correspond to the RowRepresentation,
        // then check if it has valid IO expressions
        if (!StandardMapUtils.hasIoUrlValue(ioMapElemNode, false)) {
          // No break here: a later child may still be a rep, which turns the result into an error.
          hasEmptyMappings = true;
        }
      }
    }

    // If a rep is needed, but it is missing --> error
    if (hasMapRepConn) {
      // This error is raised whatever allowWrapperConn is; only the warning below depends on it.
      problemList.add(new Problem(getComponent(), NLS.bind(Messages.MapperProblemChecker_mapRep_requiresConnection_err,
          connType), ProblemStatus.ERROR));
    } // If invalid IO expressions exist --> warning
    else if (!allowWrapperConn && hasEmptyMappings) {
      problemList.add(new Problem(getComponent(), NLS.bind(Messages.MapperProblemChecker_wrapper_noConns_err, connType),
          ProblemStatus.WARNING));
    }
  }

  /**
   * Checks if for each MapElemNode that is mapped with either the top or, depending on the wrapper type, the
   * second-level MapElemNodes, the corresponding IO expressions have a valid value. If not, an error problem is added.
   * 
   * @see MapperComponentProblemChecker#checkConnectionsWithNoIoExpr(ConnectionType, List)
   */
  @Override
  protected void checkConnectionsWithNoIoExpr(ConnectionType connType, List<Problem> problemList) {
    // The loop pairs the i-th connection with the i-th map element, so it runs only when the
    // connections of this type are in sync.
    if (!getConnectionContext().areConnectionsInSync(connType)) {
      return;
    }

    MapNode map = getComponentMap().getMap();
    List<? extends IConnection> connectionList = getComponent().getTransformConnections(connType);

    MapElemNode topMapElemNodeWithSubschemas = StandardMapUtils.getCorrespondingMapElem(connType, map);

    if (StandardMapUtils.hasElemNodesWithNoConnection(connectionList, topMapElemNodeWithSubschemas)) {
      // A map element without a connection gives this warning, and the per-connection IO check is
      // then skipped entirely.
      problemList.add(new Problem(getComponent(), NLS.bind(Messages.MapperProblemChecker_noOfConnections_sync_err, connType),
          ProblemStatus.WARNING));
    } else {
      // Any type other than IN is treated as the output side.
      boolean rep = ConnectionType.IN.equals(connType) ? (map.getInputRepRuntime() != null) : (map
          .getOutputRepRuntime() != null);
      for (int i = 0; i < connectionList.size(); ++i) {
        IConnection connection = connectionList.get(i);

        // Get the MapElemNode corresponding to the current connection
        MapElemNode connectionMapElemNode = StandardMapUtils.getConnectionMapElemNode(topMapElemNodeWithSubschemas, i);
        // A connection with no matching map element is passed over without a problem.
        if (connectionMapElemNode != null) {
          // Get the MapElemNode that contains the IO value
          MapElemNode mapNode = StandardMapUtils.getConnectionIoMapNode(topMapElemNodeWithSubschemas, i);
          // If the MapElemNode that corresponds to the IO value does not
          // exist, and either there are several connections or the single
          // connection has no rep, then an error problem is added.
          if (mapNode == null && (connectionList.size() > 1 || (connectionList.size() == 1 && !rep))) {
            // A single connection with a runtime rep is exempt. With two or more connections, each
            // one lacking an IO node gets its own error whether or not a rep exists.
            problemList.add(new Problem(getComponent(), NLS.bind(Messages.MapperProblemChecker_missingIoExpr_err,
                ConnectionType.IN.equals(connType) ? "ReadURL"
                    : "WriteURL", connection.getName()), ProblemStatus.ERROR));
          }
        }
      }
    }
  }

  /**
   * Recursive method that finds the MapElemNodes for a schema that represents Adapters (and, therefore, may stand at
   * any level) and returns them as a list.
   * 
   * @param mapNode,
   *          the MapElemNode of the Map of the current component that corresponds to the Root of the schema and is
   *          searched for the MapElemNodes that represent Adapters
   * @param level,
   *          the level of the current node. Only levels 0 (Root), 1, 2 will be searched
   * @return a list of MapElemNodes that correspond to adapters
   */
  private static List<MapElemNode> extractIoMapElemNodes(MapElemNode mapNode, int level) {
    // The lambda below fills this list, so it must stay one shared instance rather than be
    // reassigned.
    List<MapElemNode> result = new ArrayList<MapElemNode>();

    // Called with 0, this examines children one, two and three steps below the root. A call at
    // level 3 returns empty.
    if (level > 2) { // if deeper than second level, return an empty list
      return result;
    }
    List<?> mapNodeChildren = mapNode.childrenList();

    // If there are no children return directly
    if (null == mapNodeChildren) {
      return result;
    }

    final int nextLevel = level + 1;
    // Children that are not MapElemNodes are ignored, and a kept node's own subtree is not
    // searched.
    mapNodeChildren.forEach(o -> {
      if (o instanceof MapElemNode) {
        MapElemNode elemNode = (MapElemNode) o;
        // If it has an IO URL expression, keep it, otherwise search its children
        if (null != elemNode.getExprText(5)) {
          result.add(elemNode);
        } else {
          result.addAll(extractIoMapElemNodes(elemNode, nextLevel));
        }
      }
    });

    return result;
  }
}
