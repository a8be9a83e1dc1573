/*
 * Supports code generation for a node backed by an inner transform node by resolving how the outer
 * node's connections correspond to the transform node's connections. Sorted connection lists feed
 * both the record-path lookups and the payload decisions, and those lookups rely on the current
 * node's component map. getTdmInputConnection and getTdmOutputConnection return the given
 * connection unchanged when the node is not a TDMExternalNodeProvider. The remaining getters pass
 * through Spark variable names resolved for the node at construction.
 */
package org.talend.transform.components.spark.codegen;

import java.util.LinkedList;
import java.util.List;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.common.TSparkJavajetVariables;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.utils.ComponentUtils;

public class THMapUtil {

    /**
     * Only the ordinals are used, as integer codes: MAIN is 0 and REJECT is 1.
     */
    private enum RowType {
        MAIN,
        REJECT;
    }

    /**
     * Stays null when the constructor receives a node that is not a TDMExternalNodeProvider.
     */
    private TDMExternalNodeProvider node;

    private TSparkJavajetVariables variables;

    public THMapUtil(final INode node) {

        if (node instanceof TDMExternalNodeProvider) {
            this.node = (TDMExternalNodeProvider) node;
        }
        // Variables are resolved for any node type, even when the cast above does not apply.
        this.variables = TSparkJavajetVariables.getVariables(node);
    }

    public List<? extends IConnection> getIncomingConnections() {
        return getSortedConnections(ConnectionType.IN);
    }

    public List<? extends IConnection> getOutgoingConnections() {
        return getSortedConnections(ConnectionType.OUT);
    }

    private List<? extends IConnection> getSortedConnections(ConnectionType type) {
        INode transformNode = ComponentUtils.getTransformNode(node);
        List<? extends IConnection> transformConnections = ConnectionType.IN.equals(type)
            ? transformNode.getIncomingConnections()
            : transformNode.getOutgoingConnections();
        List<? extends IConnection> mainConnections = ConnectionType.IN.equals(type)
            ? node.getIncomingConnections()
            : node.getOutgoingConnections();
        // Outside a joblet the transform node's own filtered connections are returned directly, so
        // no mapping to outer connections is needed.
        if (!ComponentUtils.isJobletNode(node)) {
            return ConnectionType.IN.equals(type)
                ? ComponentUtils.getIncomingConnections(transformNode)
                : ComponentUtils.getOutgoingConnections(transformNode);
        }

        // For a joblet, each transform connection is mapped by unique name to its outer main
        // connection, so the result follows the transform node's order and skips connections with
        // no match. Example: transform [t1, t2] where only t2 matches m2 gives [m2].
        List<IConnection> sortedMainConnections = new LinkedList<>();
        for (IConnection transformConnection : transformConnections) {
            IConnection mainConnection = node.getConnectionsMap().getMainConnection(mainConnections,
                transformConnection.getUniqueName(), type);
            if (mainConnection != null) {
                sortedMainConnections.add(mainConnection);
            }
        }
        return sortedMainConnections;
    }

    private IConnection getTransformConnection(IConnection mainConnection, ConnectionType type) {
        INode transformNode = ComponentUtils.getTransformNode(node);
        List<? extends IConnection> transformConnections = ComponentUtils.getMainConnections(transformNode, type);
        // The lookup uses the outer connection's name against the transform node's main
        // connections of the same direction.
        return node.getConnectionsMap()
            .getTdmComponentConnection(transformConnections, mainConnection.getName(), type);
    }

    public IConnection getTdmInputConnection(IConnection mainConnection) {
        if (node == null) {
            return mainConnection;
        }
        IConnection transformNodeConnection = getTransformConnection(mainConnection, ConnectionType.IN);
        // If no transform connection corresponds, the outer connection is used as is.
        return transformNodeConnection == null ? mainConnection : transformNodeConnection;
    }

    public IConnection getTdmOutputConnection(IConnection mainConnection) {
        if (node == null) {
            return mainConnection;
        }
        IConnection transformNodeConnection = getTransformConnection(mainConnection, ConnectionType.OUT);
        return transformNodeConnection == null ? mainConnection : transformNodeConnection;
    }

    public String findInputConnectionRecordPath(final IConnection mainConnection) {
        return findConnectionRecordPath(ConnectionType.IN, mainConnection);
    }

    public String findOutputConnectionRecordPath(final IConnection mainConnection) {
        return findConnectionRecordPath(ConnectionType.OUT, mainConnection);
    }

    private String findConnectionRecordPath(ConnectionType type, final IConnection mainConnection) {
        // A reject connection's record path is simply its own name, and no component map lookup is
        // done.
        if ("REJECT".equals(mainConnection.getConnectorName())) {
            return mainConnection.getName();
        }
        final SparkComponentMap<?> componentMap = node.getCurrentTDMNode().getComponentMap();
        // Without a component map there is no record path, so null is returned.
        if (componentMap == null) {
            return null;
        }
        INode transformNode = ComponentUtils.getTransformNode(node);
        IConnection tdmConnection = ConnectionType.IN.equals(type) ? getTdmInputConnection(mainConnection)
            : getTdmOutputConnection(mainConnection);
        switch (type) {
            case IN:
                return componentMap.findInputConnectionRecordPath(
                    ComponentUtils.getIncomingConnections(transformNode),
                    tdmConnection);
            case OUT:
                return componentMap.findOutputConnectionRecordPath(
                    ComponentUtils.getOutgoingConnections(transformNode),
                    tdmConnection);
        }
        // Reached only for a type other than IN or OUT.
        return null;
    }

    public boolean isInputPayloadConnection(final IConnection mainConnection) {
        return isPayloadConnection(mainConnection, ConnectionType.IN);
    }

    public boolean isOutputPayloadConnection(final IConnection mainConnection) {
        return isPayloadConnection(mainConnection, ConnectionType.OUT);
    }

    private boolean isPayloadConnection(final IConnection mainConnection, final ConnectionType type) {
        final SparkComponentMap<?> componentMap = node.getCurrentTDMNode().getComponentMap();
        if (componentMap == null) {
            return false;
        }

        // With multiple connections supported, a connection is a payload unless the component map
        // classifies it as a schema connection among the sorted connections of that direction for
        // the type list {"AVRO"}.
        if (componentMap.supportMultipleConnections(type)) {
            return !componentMap.isSchemaConnection(
                type,
                ConnectionType.IN.equals(type)
                    ? getIncomingConnections()
                    : getOutgoingConnections(),
                mainConnection,
                new String[] { "AVRO" });
        } else {
            return isSingleConnectionPayload(mainConnection, type, componentMap);
        }
    }

    private boolean isSingleConnectionPayload(final IConnection connection, final ConnectionType type,
            final SparkComponentMap<?> componentMap) {
        // A connection with more than one column is never a payload.
        if (connection.getMetadataTable().getListColumns().size() > 1) {
            return false;
        }
        // only one column connection, is payload connection by default, unless explicitly disabled
        String disablePayloadElemParameter = ConnectionType.IN.equals(type) ? "DISABLE_INPUT_AS_PAYLOAD"
            : "DISABLE_OUTPUT_AS_PAYLOAD";
        Object gen_disableAsPayload = ComponentUtils.getElementParameterValue(node, disablePayloadElemParameter, null);
        if (gen_disableAsPayload != null && !gen_disableAsPayload.toString().isEmpty()) {
            // An explicit setting wins. For example, "true" means disabled, so not a payload,
            // while "false" or any other non-empty text means payload.
            return !Boolean.valueOf(gen_disableAsPayload.toString());
        }

        if (connection.getMetadataTable().getListColumns().size() > 1) {
            return false;
        }
        // Without an explicit setting, a single-column connection is a payload unless the map
        // reports a single schema-type connection for {"AVRO"}.
        return !componentMap.isSingleSchemaTypeConnection(type, new String[] { "AVRO" });
    }

    public static int getOutputConnectionType(IConnection connection) {
        // For example, a connection on the "REJECT" connector yields 1, and every other connector
        // yields 0.
        if ("REJECT".equals(connection.getConnectorName())) {
            return RowType.REJECT.ordinal();
        } else {
            return RowType.MAIN.ordinal();
        }
    }

    /*
     * services for codegen
     */
    public String getSparkDatasetClassName() {
        // Each of these getters delegates to the TSparkJavajetVariables resolved for the node in
        // the constructor.
        return this.variables.getSparkDatasetClassName();
    }

    public String getSparkDataFlowContextName() {
        return this.variables.getSparkDataFlowContextName();
    }

    public String getSparkDataFlowName() {
        return this.variables.getSparkDataFlowName();
    }

    public String getSparkWithContextMethodName() {
        return this.variables.getSparkWithContextMethodName();
    }

    public String getSparkGetDatasetMethodName() {
        return this.variables.getSparkGetDatasetMethodName();
    }

    public String getSparkAddDatasetMethodName() {
        return this.variables.getSparkAddDatasetMethodName();
    }

}
