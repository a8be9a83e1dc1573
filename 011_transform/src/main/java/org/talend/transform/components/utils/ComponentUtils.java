/*
 * Static helpers for transform components in a job graph: they filter a node's connections, read
 * and write element parameters, find transform nodes (also inside joblets), read boolean switches
 * and build map paths that are not already taken. Every connection getter goes through one private
 * filter, which drops deactivated connections and excluded connector names and keeps only line
 * styles of connection category 1 or 2. Node lookups walk the graphical nodes of a process and
 * recurse into the process of a joblet component when a name carries that joblet's prefix.
 * createUniqueMapPath calls isMapPathInUse repeatedly, checking each candidate against the other
 * nodes of the same component type. The class keeps no state apart from its string constants.
 */
package org.talend.transform.components.utils;

import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.Element;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.ITransformComponent;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ComponentUtils {
  public static final String REQUIRES_ECLIPSE_RUNTIME_PREFERENCE_KEY =
                                                                     "RequiresEclipseRuntime"; //$NON-NLS-1$
  /**
   * Connector name with two roles here: the connection getters exclude it by default, and
   * updateMetadataOnConnectionRemoved keeps metadata for connections that use it.
   */
  public static final String CONNECTION_REJECT = "REJECT";

  /**
   * System property that overrides the Eclipse preference read by isAllowDsqlMapJavaCall.
   */
  private static final String DSQL_ALLOW_JAVA_CALL_SYSTEM_PROPERTY =
                                                                   "org.talend.transform.dsql.allowJavaCall"; //$NON-NLS-1$
  /**
   * System property that overrides the Eclipse preference read by
   * isOptimizationOfProjectExportDisabled.
   */
  private static final String DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT =
                                                                     "org.talend.transform.disable.project.export.optimization"; //$NON-NLS-1$

  private static List<? extends IConnection> getMainConnections(List<? extends IConnection> connections) {
    return getMainConnections(connections, CONNECTION_REJECT);
  }

  /**
   * The varargs replace the default exclusion, so a call with no connector names keeps REJECT
   * connections.
   */
  private static List<? extends IConnection> getMainConnections(List<? extends IConnection> connections,
      String... excludedConnectors) {
    return getMainConnections(connections, true, excludedConnectors);
  }

  /**
   * Builds a new LinkedList in input order, so callers can change the result without touching the
   * source list, and a null source gives an empty list. Example: [A active FLOW, B deactivated, C
   * active REJECT] with activatedOnly true and REJECT excluded gives [A], provided A's line style
   * has category 1 or 2.
   */
  private static List<? extends IConnection> getMainConnections(List<? extends IConnection> connections,
      boolean activatedOnly, String... excludedConnectors) {
    List<IConnection> mainConnections = new LinkedList<>();
    if (connections == null) {
      return mainConnections;
    }
    List<String> excludedConnectorsList = Arrays.asList(excludedConnectors);

    for (IConnection conn : connections) {
      if (activatedOnly && !conn.isActivate()) {
        continue;
      }
      if (excludedConnectorsList.contains(conn.getConnectorName())) {
        continue;
      }
      // keep only connections of connection category 1 or 2
      if (conn.getLineStyle().hasConnectionCategory(1) ||
          conn.getLineStyle().hasConnectionCategory(2)) {
        mainConnections.add(conn);
      }
    }
    return mainConnections;
  }

  /**
   * Outside a joblet, the given connection is returned unchanged. Inside one, it is matched to the
   * joblet node's incoming connection in the main job by input id, and the first match wins.
   */
  public static IConnection getMainJobIncomingConnection(INode mainNode, INode transformNode, IConnection transformNodeConnection) {
    if (!isJobletNode(mainNode)) {
      return transformNodeConnection;
    }
    List<? extends IConnection> mainIncomingConnections = getIncomingConnections(mainNode);
    for (IConnection mainInConnection : mainIncomingConnections) {
      int inputId = mainInConnection.getInputId();
      if (transformNodeConnection.getInputId() == inputId) {
        return mainInConnection;
      }
    }
    // No corresponding connection in main process
    return transformNodeConnection;
  }

  /**
   * Any ConnectionType other than IN or OUT yields null rather than an empty list, so callers must
   * check for it.
   */
  public static List<? extends IConnection> getMainConnections(INode node, ConnectionType type) {
    switch (type) {
    case IN:
      return getIncomingConnections(node);
    case OUT:
      return getOutgoingConnections(node);
    default:
      return null;
    }
  }

  public static List<? extends IConnection> getIncomingConnections(INode node) {
    if (node == null) {
      return new ArrayList<>();
    }
    return getIncomingConnections(node, CONNECTION_REJECT);
  }
  /**
   * A call with no connector names excludes nothing, so REJECT connections are kept.
   */
  public static List<? extends IConnection> getIncomingConnections(INode node, String... excludedConnectors) {
    if (node == null) {
      return new ArrayList<>();
    }
    List<? extends IConnection> incomingConnections = node.getIncomingConnections();
    //order the connections to get the main ones at first
    incomingConnections.sort((c1, c2) ->
      c1.getLineStyle().compareTo(c2.getLineStyle())
    );
    return getMainConnections(incomingConnections, excludedConnectors);
  }

  /**
   * Unlike the incoming getters, outgoing lists are not sorted and keep the node's order.
   */
  public static List<? extends IConnection> getOutgoingConnections(INode node) {
    if (node == null) {
      return new ArrayList<>();
    }
    return getMainConnections(node.getOutgoingConnections());
  }
  public static List<? extends IConnection> getOutgoingConnections(INode node, String... excludedConnectors) {
    if (node == null) {
      return new ArrayList<>();
    }
    return getMainConnections(node.getOutgoingConnections(), excludedConnectors);
  }

  /**
   * Deactivated connections are kept here, but REJECT connectors and line styles outside
   * categories 1 and 2 are still dropped.
   */
  public static List<? extends IConnection> getAllOutgoingConnections(INode node) {
    if (node == null) {
      return new ArrayList<>();
    }
    return getMainConnections(node.getOutgoingConnections(), false, CONNECTION_REJECT);
  }

  /**
   * A missing parameter returns defaultValue, but a parameter whose value is null returns false,
   * not the default. A non-Boolean value is parsed from its string with Boolean.valueOf: "TRUE"
   * gives true, "yes" gives false.
   */
  public static boolean getElementParameterBooleanValue(INode node, String elementParamProperty, boolean defaultValue) {
    IElementParameter parameter = node.getElementParameter(elementParamProperty);
    if (parameter == null) {
      return defaultValue;
    }
    Object value = parameter.getValue();
    if (value == null) {
      return false;
    }
    return (value instanceof Boolean) ? Boolean.TRUE.equals(value) : Boolean.valueOf(value.toString());
  }

  /**
   * Does nothing when the node has no parameter of that name.
   */
  public static void setElementParameter(INode node, String elementParamProperty, Object value) {
    IElementParameter parameter = node.getElementParameter(elementParamProperty);
    if (parameter != null) {
      parameter.setValue(value);
    }
  }

  /**
   * valueIfNull covers both a missing parameter and a null value. Otherwise the actual value's
   * equals decides, so Boolean.TRUE compared with "true" gives false.
   */
  public static boolean compareElementParameterValue(INode node, String elementParamProperty,
      boolean valueIfNull, Object expectedValue) {
    IElementParameter parameter = node.getElementParameter(elementParamProperty);
    if (parameter == null) {
      return valueIfNull;
    }
    Object actualValue = parameter.getValue();
    if (actualValue == null) {
      return valueIfNull;
    }
    return actualValue.equals(expectedValue);
  }

  public static Object getElementParameterValue(INode node, String elementParamProperty, Object valueIfNull) {
    IElementParameter parameter = node.getElementParameter(elementParamProperty);
    if (parameter != null && parameter.getValue() != null) {
      return parameter.getValue();
    }
    return valueIfNull;
  }

  /**
   * Create-or-update. A new parameter is registered through a cast to Element, so a node that is
   * not an Element throws ClassCastException. An existing parameter keeps its name, and all the
   * other listed attributes are overwritten.
   */
  public static IElementParameter addOrSetElementParameter(INode node, String parameterName, String context,
      EComponentCategory category, EParameterFieldType fieldType, Object value, boolean show) {
    IElementParameter elementParameter = node.getElementParameter(parameterName);
    if (elementParameter == null) {
      elementParameter = new ElementParameter(node);
      elementParameter.setName(parameterName);
      ((Element) node).addElementParameter(elementParameter);
    }

    elementParameter.setCategory(category);
    elementParameter.setFieldType(fieldType);
    elementParameter.setValue(value);
    elementParameter.setContext(context);
    elementParameter.setShow(show);
    return elementParameter;
  }

  //TODO: need to take the context into consideration and the value depending on a context...
  public static IElementParameter addChildElementParameter(INode node, String parentParameterName,
      String parentChildParamKey, String context, String parameterName, EComponentCategory category,
      EParameterFieldType fieldType, Object value, boolean show) {
    // Returns null when the parent is missing. The child is stored under parentChildParamKey, not
    // under parameterName, so a later call with the same key reuses the entry and overwrites its
    // context, name, value and other fields.
    IElementParameter parentParameter = node.getElementParameter(parentParameterName);
    if (parentParameter == null) {
      return null;
    }
    Map<String, IElementParameter> childParameters = parentParameter.getChildParameters();
    IElementParameter childParameter = childParameters.get(parentChildParamKey);
    if (childParameter == null) {
      childParameter = new ElementParameter(node);
      //the child parameters map is used for all contexts so 
      //the key of the map must be different from the parameter name so it's not overwritten
      //for each context
      childParameters.put(parentChildParamKey, childParameter);
    }

    // Every call rewrites the context too, so the entry for a key reflects only the most recent
    // call.
    childParameter.setContext(context);
    childParameter.setName(parameterName);
    childParameter.setFieldType(fieldType);
    childParameter.setCategory(category);
    childParameter.setParentParameter(parentParameter);
    childParameter.setValue(value);
    childParameter.setShow(show);
    return childParameter;
  }

  /**
   * Looks up the child map by parameterName. A value stored with addChildElementParameter is only
   * found when the caller passes the same key used there.
   */
  public static Object getChildElementParameterValue(INode node, String parentParameterName,
      String parameterName, Object defaultIfNull) {
    IElementParameter parentParameter = node.getElementParameter(parentParameterName);
    if (parentParameter == null) {
      return defaultIfNull;
    }
    Map<String, IElementParameter> childParameters = parentParameter.getChildParameters();
    IElementParameter childParameter = childParameters.get(parameterName);
    if (childParameter == null) {
      // Falls back to a flat parameter named parent and child joined by a colon. Example: parent
      // "SETTINGS" and child "MODE" look up "SETTINGS:MODE" and return defaultIfNull if that is
      // absent too.
      return getElementParameterValue(node, parentParameterName + ':' + parameterName, defaultIfNull);
    }
    // A child that is found returns its value even when that value is null; the default is not
    // applied.
    return childParameter.getValue();
  }

  /**
   * Matches by connection name, not identity, and returns the first match. Example: [row1, row2,
   * row3] searched for a connection named row2 gives 1; an absent name gives -1.
   */
  public static int getConnectionIndex(List<? extends IConnection> transformNodeConnections,
      IConnection transformNodeConnection) {
    int connectionIndex = -1;
    // the index is the 0 based index (code uses this convention)
    int index = 0;
    for (IConnection conn : transformNodeConnections) {
      if (transformNodeConnection.getName().equals(conn.getName())) {
        connectionIndex = index;
        break;
      }
      ++index;
    }
    return connectionIndex;
  }

  /**
   * Removes at most one metadata table whose name equals the connection's meta name, then releases
   * the connection's unique name in the process.
   */
  public static void updateMetadataOnConnectionRemoved(INode node, IConnection connection) {
    IProcess process = node.getProcess();
    if (process instanceof IProcess2) {
      if (((IProcess2) process).isRefactoringToJoblet()) {
        // do not remove metadata while the node is being moved to a joblet
        return;
      }
    }

    // The iterator's remove is used so the list can change during the loop; this needs the node's
    // metadata list to support removal.
    Iterator<IMetadataTable> it = node.getMetadataList().iterator();

    boolean found = false;
    while (it.hasNext() && !found) {
      IMetadataTable table = it.next();
      // This depends only on the connection, so for a REJECT connector every table is skipped and
      // nothing is removed.
      if (CONNECTION_REJECT.equals(connection.getConnectorName())) {
        // Reject connections keep their metadata
        continue;
      }
      if (!table.getTableName().equals(connection.getMetaName())) {
        continue;
      }
      it.remove();
      found = true;
    }

    // Runs even when no table was removed, and for REJECT connections too.
    process.removeUniqueConnectionName(connection.getName());
  }

  /**
   * Here a connection counts as schema-based only when its metadata table has more than one
   * column; zero or one column gives false.
   */
  public static boolean isSchemaBasedConnection(IConnection connection) {
    if (connection == null) {
      return false;
    }

    IMetadataTable metadataTable = connection.getMetadataTable();
    if (metadataTable == null) {
      return false;
    }

    if (metadataTable.getListColumns().size() > 1) {
      return true;
    }
    return false;
  }

  /**
   * The FAMILY value is cast to String, so a non-String value throws ClassCastException. The check
   * is a substring match on "Joblets".
   */
  public static boolean isJobletComponent(INode node) {
    IElementParameter familyParam = node.getElementParameter("FAMILY");
    if (familyParam != null && ((String) familyParam.getValue()).contains("Joblets")) {
      return true;
    }
    return false;
  }

  /**
   * Returns false when the routelets bundle is absent or has no bundle context; under OSGi a
   * bundle that is not started has none. The component then matches by simple class name, so any
   * class named RouteletComponent counts.
   */
  public static boolean isRouteletComponent(INode node) {
    String routeletBundleID = "org.talend.repository.routelets";
    Bundle bundle = Platform.getBundle(routeletBundleID);
    if (bundle == null || bundle.getBundleContext() == null) {
      return false;
    }
    else if (node.getComponent().getClass().getSimpleName().equals("RouteletComponent")) {
      return true;
    }
    return false;
  }

  /**
   * For a virtual generated node, every occurrence of each suffix is removed from the unique name
   * before the lookup. Example: "tHMap_1_IN" with suffix "_IN" becomes "tHMap_1".
   */
  public static INode getTransformNode(INode node, String[] virtualSuffixes) {
    String nodeName = node.getUniqueName();
    boolean isVirtualNode = node.isVirtualGenerateNode();
    if (isVirtualNode) {
      for (String virtualSuffix : virtualSuffixes) {
        nodeName = nodeName.replace(virtualSuffix, "");
      }
    }
    return getTransformNode(nodeName, node.getProcess());
  }
  public static INode getTransformNode(INode node) {
    return getTransformNode(node.getUniqueName(), node.getProcess());
  }

  /**
   * True when any graphical node in the node's process is a joblet component, whether or not the
   * given node is part of it.
   */
  public static boolean isJobletContext(INode node) {
    IProcess process = node.getProcess();
    for (INode graphNode : process.getGraphicalNodes()) {
      if (ComponentUtils.isJobletComponent(graphNode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recursive search. A joblet component whose element name prefixes nodeName has "<name>_"
   * stripped, and the search continues in the joblet's own process. Example: "jb_1_tHMap_1" inside
   * joblet "jb_1" is searched as "tHMap_1". At this level only transform components with an exact
   * name match count, and the first one ends the loop.
   */
  public static INode getTransformNode(String nodeName, IProcess process) {
    // For Joblet, the node names are prefixed with the joblet name
    INode graphicalNode = null;
    for (INode graphNode : process.getGraphicalNodes()) {
      String graphNodeName = graphNode.getElementName();

      if (isJobletComponent(graphNode)) {
        if (nodeName.startsWith(graphNodeName)) {
          // replaceFirst treats the joblet name as a regular expression, not as literal text.
          String nonJobletName = nodeName.replaceFirst(graphNodeName + "_", "");
          graphicalNode = getTransformNode(nonJobletName, (graphNode.getComponent().getProcess()));
          if (graphicalNode != null) {
            // node was found inside the joblet, so return it
            return graphicalNode;
          }
        }
      }

      // A joblet node whose inner search failed still falls through to this check.
      ITransformComponent tdmComponent = getTransformComponent(graphNode);
      if (tdmComponent != null) {
        if (nodeName.equals(graphNodeName)) {
          graphicalNode = graphNode;
          break;
        }
      }
    }
    return graphicalNode;
  }

  /**
   * True when the node's element name starts with the element name of any joblet component in the
   * same process.
   */
  public static boolean isJobletNode(INode node) {
    IProcess process = node.getProcess();
    for (INode graphNode : process.getGraphicalNodes()) {
      String graphNodeName = graphNode.getElementName();

      if (isJobletComponent(graphNode)) {
        if (node.getElementName().startsWith(graphNodeName)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns null when neither the node nor its external node implements ITransformComponent.
   */
  public static ITransformComponent getTransformComponent(INode node) {
    // Return ITransformComponent if it is the basic component, or if its external node is one.
    if (node instanceof ITransformComponent) {
      return (ITransformComponent) node;
    }

    IExternalNode externalNode = node.getExternalNode();
    if (externalNode instanceof ITransformComponent) {
      return (ITransformComponent) externalNode;
    }

    return null;
  }

  /**
   * Compares by name. A null entry or a null connection counts as no match.
   */
  public static boolean isConnectionInList(Collection<? extends IConnection> connections, IConnection connection) {
    return connections.stream().anyMatch(c -> (c != null && connection != null) ? //
        c.getName().equals(connection.getName()) : false);
  }

  /**
   * Returns the first connection with that name, or null when none matches.
   */
  public static IConnection findConnectionInList(Collection<? extends IConnection> connections, String connectionName) {
    List<Object> connectionsFound = connections.stream().filter(c -> c.getName().equals(connectionName))
        .collect(Collectors.toList());
    if (connectionsFound.size() == 0) {
      return null;
    }
    return (IConnection) connectionsFound.get(0);
  }

  /**
   * A null list, an empty list or a list of only deactivated connections all count as terminal.
   */
  public static boolean isTerminal(INode node) {
    List<? extends IConnection> outgoingConns = node.getOutgoingConnections();
    if (outgoingConns == null) {
      return true;
    }
    for (IConnection iConnection : outgoingConns) {
      if (iConnection.isActivate())
        return false;
    }
    return true;
  }

  /**
   * Returns null unless the property's element is a designer Node.
   */
  public static IComponent getComponent(IDynamicProperty dp) {
    Element elt = dp.getElement();
    boolean isNode = elt instanceof Node;
    if (!isNode) {
      return null;
    }
    return ((Node) elt).getComponent();
  }

  public static boolean isJobletProcess(IProcess2 process) {
    return process.getProperty().getItem() instanceof JobletProcessItem;
  }

  /**
   * A system property set on the command line overrides the workspace preference; see
   * getBooleanPreference.
   */
  public static boolean isAllowDsqlMapJavaCall() {
    return getBooleanPreference("com.valtano.transform", //$NON-NLS-1$
        "com.valtano.transform.dsql.map.enableDsqlMapJavaCall", //$NON-NLS-1$
        DSQL_ALLOW_JAVA_CALL_SYSTEM_PROPERTY);
  }

  public static boolean isOptimizationOfProjectExportDisabled() {
    return getBooleanPreference("org.talend.transform.components", //$NON-NLS-1$
        "org.talend.transform.components.DisableOptimizationOfProjectExport", //$NON-NLS-1$
        DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT);
  }

  /**
   * A set system property wins even when it says false; Boolean.valueOf makes any text other than
   * "true" (any case) false. Without it, the instance-scope preference is read with a default of
   * false. Example: the property set to "TRUE" gives true whatever the preference holds.
   */
  private static boolean getBooleanPreference(String pluginId, String prefKey, String systemPropName) {
    String stringValue = System.getProperty(systemPropName);
    // a command line setting takes precedence over the preferences
    if (stringValue == null) {
      IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(pluginId);
      if (prefs == null) {
        return false;
      }
      return prefs.getBoolean(prefKey, false);
    }
    return Boolean.valueOf(stringValue);
  }

  /**
   * Calculates a map name that is not already in use and similar to initialMapPath,
   * if initialMapPath is not already in use.
   *
   * @param elem - The node that requested a new map name in order to properly check
   *          whether the calculated map name is already in use.
   * @param initialMapPath - The initial map path to consider when calculating a new map name.
   * @param getNodeMapPathParamFn - A function that returns the "Map Path" parameter of the given INode.
   * @return The unused map name similar to initialMapPath or initialMapPath.
   */
  public static String createUniqueMapPath(INode elem, String initialMapPath, Function<INode, String> getNodeMapPathParamFn) {
    int nextSuffix = 1;
    String strPrefix = initialMapPath;
    String finalMapPath = initialMapPath;

    // Splits off a trailing numeric suffix. Examples: "map_3" gives prefix "map" and next suffix
    // 4; "map" gives "map" and 1; "map_v2" has a non-numeric suffix, so the whole string is the
    // prefix and the first candidate is "map_v2_1"; "map_" has nothing after the underscore, so
    // the prefix is "map" and the first candidate is "map_1".
    int suffixIndex = initialMapPath.lastIndexOf("_");
    if (suffixIndex == -1) {
      // There is no suffix
      suffixIndex = initialMapPath.length();
    } else if ((suffixIndex + 1) < initialMapPath.length()) {
      String strSuffix = initialMapPath.substring(suffixIndex + 1, initialMapPath.length());
      boolean isIntSuffix = strSuffix.chars().allMatch(c -> Character.isDigit(c));

      if (isIntSuffix) {
        // There is a suffix => try to increment it
        nextSuffix = Integer.parseInt(strSuffix) + 1;
      } else {
        // The suffix is not a number => consider all string as the prefix
        suffixIndex = initialMapPath.length();
      }
    }
    strPrefix = initialMapPath.substring(0, suffixIndex);

    // initialMapPath is returned unchanged when it is free. Otherwise candidates are tried in
    // order: "map_3" in use leads to "map_4", then "map_5", until one is not in use.
    while (isMapPathInUse(elem, finalMapPath, getNodeMapPathParamFn)) {
      finalMapPath = strPrefix + "_" + String.valueOf(nextSuffix);
      nextSuffix++;
    }

    return finalMapPath;
  }

  /**
   * Checks only the other nodes of the same component type in elem's process; elem itself is
   * skipped so its own path never counts as a clash.
   */
  private static boolean isMapPathInUse(INode elem, String mapPath, Function<INode, String> getNodeMapPathParamFn) {
    IPath pathToCheck = new Path(mapPath);
    List<? extends INode> nodes = elem.getProcess().getAllNodesOfType(elem.getComponent().getName());
    for (INode node : nodes) {
      if (elem.equals(node)) {
        continue;
      }

      // the file name based on the node's name (when there's no map path)
      if (node.getUniqueName().equals(pathToCheck.lastSegment())) {
        return true;
      }

      String mapPathParam = getNodeMapPathParamFn.apply(node);

      // An absolute map path starts with the project name followed by one more segment.
      // It can only clash if the project is the current one; in that case the first
      // 2 segments are removed before comparing it with pathToCheck.
      IPath mapPathForNode = new Path(mapPathParam);
      if (mapPathForNode.isAbsolute()) {
        // The first segment is the project name
        String projectName = mapPathForNode.segment(0);
        // Maps stored in another project cannot clash. For the current project, dropping the first
        // two segments leaves a relative path. Example: "/Proj/maps/customer" becomes "customer"
        // and clashes with a pathToCheck of "customer".
        if (!projectName.equals(MapperComponent.getCurrentProjectName())) {
          // map located in another project
          continue;
        }

        mapPathForNode = mapPathForNode.removeFirstSegments(2);
      }

      // IPath equality compares segments and the absolute flag, so only the stripped relative form
      // can match a relative pathToCheck.
      if (pathToCheck.equals(mapPathForNode)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether the map at the given path is a DSQL map.
   *
   * @param mapPath
   * @return true if the map file is a DSQL map
   */
  public static boolean isDSQLMap(String mapPath) {
    // Resolves the map path to a workspace file and passes it to the DSQL map check.
    IFile file = TransformResourceUtil.getMapIFile(mapPath);
    return DsqlMapFileUtils.isDsqlMap(file);
  }
}
