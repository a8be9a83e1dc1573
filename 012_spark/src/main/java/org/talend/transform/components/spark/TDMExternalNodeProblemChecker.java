package org.talend.transform.components.spark;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.INodeConnector;
import org.talend.core.model.process.Problem;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.utils.ComponentUtils;

/**
 * This class checks that connections match the requirements from the STRUCTURE or MAP file. A generic implementation
 * can handle some cases on its own.
 * 
 * 
 * @param <M> the type of the map
 */
public abstract class TDMExternalNodeProblemChecker<M extends Object> implements IComponentProblemChecker<M> {
    private final TDMSparkComponentConnectionContext connectionContext;

    private final TDMExternalNode<?, ?> component;

    private final String componentName;

    public TDMExternalNodeProblemChecker(TDMSparkComponentConnectionContext pConnectionContext,
            TDMExternalNode<?, ?> pExternalNode, String pComponentName) {
        connectionContext = pConnectionContext;
        component = pExternalNode;
        componentName = pComponentName;
    }

    protected TDMSparkComponentConnectionContext getConnectionContext() {
        return connectionContext;
    }

    protected TDMExternalNode<?, ?> getComponent() {
        return component;
    }

    protected String getComponentName() {
        return componentName;
    }

    @Override
    public List<Problem> checkConnections(final ConnectionType[] connectionTypes, ComponentMap<M> componentMap,
            boolean pCompleteCheck) {
        List<Problem> problems = new ArrayList<>();

        // Without a map nothing is checked, not even the connection count, and the result is an
        // empty, modifiable list.
        if (componentMap == null) {
            return problems;
        }

        // For each type the problems are appended in a fixed order: connection count, then map
        // structure, then schema modifications.
        for (ConnectionType type : connectionTypes) {
            TDMExternalNodeProvider node = component.getExternalNode();
            List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, type);
            problems.addAll(checkComponentConnections(component, type, mainConnections));
            problems.addAll(checkMap(type, componentMap));
            problems.addAll(getModificationErrors(type, mainConnections, componentMap));
        }

        return problems;
    }

    /**
     * Validate the input or output structure of the map for the given connection type.
     * 
     * @param type the connection type
     * @param componentMap the map of the component.
     * @return the list of problems. Empty if no problems.
     */
    public List<Problem> checkMap(ConnectionType type, ComponentMap<M> componentMap) {
        List<Problem> problems = new ArrayList<>();

        // IN selects the input structure. Any other type selects the output structure.
        StructNode structNode = ConnectionType.IN.equals(type) ? componentMap.getInputStruct() : componentMap
                .getOutputStruct();
        if (structNode == null) {
            Problem noStructProblem = createNoStructureProblem(type);
            // Subclasses may return null to suppress the missing-structure error.
            if (noStructProblem != null) {
                problems.add(noStructProblem);
            }
        }
        return problems;
    }

    /**
     * This creates the no structure problem that is appropriate for the component. It may return null if the problem
     * does not apply to the component.
     * 
     * @param type the connection type
     */
    protected Problem createNoStructureProblem(ConnectionType type) {
        return error(NLS.bind(Messages.TDMExternalNodeProblemChecker_noStructErr, type));
    }

    /**
     * Matches on element name among the process's graphical nodes. Returns null when no name
     * matches.
     */
    private static INode getGraphicalNode(TDMExternalNode<?, ?> component) {
        INode node = component.getExternalNode();
        for (Object obj : node.getProcess().getGraphicalNodes()) {
            INode graphicalNode = (INode) obj;
            if (graphicalNode.getElementName().equals(node.getElementName())) {
                return graphicalNode;
            }
        }
        return null;
    }

    /**
     * Checks that the component has at least the minimum number of FLOW connections for the given type.
     * 
     * @param component
     * @param type
     * @param mainConnections
     * @return the list of problems. Empty if no problems.
     */
    public static List<Problem> checkComponentConnections(TDMExternalNode<?, ?> component, ConnectionType type,
            List<? extends IConnection> mainConnections) {
        String componentName = component.getComponentName();

        INode graphicalNode = getGraphicalNode(component);
        // Without a matching graphical node or a FLOW connector, no count problem is reported.
        if (graphicalNode == null) {
            return Collections.emptyList();
        }

        INodeConnector connector = graphicalNode.getConnectorFromName("FLOW"); //$NON-NLS-1$
        if (connector == null) {
            return Collections.emptyList();
        }

        // Only the minimum decides the error. The maximum only chooses the wording.
        int minLinkSize = ConnectionType.IN.equals(type) ? connector.getMinLinkInput() : connector.getMinLinkOutput();
        if (mainConnections.size() < minLinkSize) {
            int maxLinkSize = ConnectionType.IN.equals(type) ? connector.getMaxLinkInput() : connector.getMaxLinkOutput();
            // A maximum of exactly 1 selects the singular message. Any other maximum selects the
            // plural one.
            return Collections.singletonList(error(NLS.bind(maxLinkSize == 1
                    ? Messages.TDMExternalNodeProblemChecker_noConnection_err
                    : Messages.TDMExternalNodeProblemChecker_noConnections_err, type.toString(), componentName)));
        }
        return Collections.emptyList();
    }

    /**
     * @return the list of problems. Empty if no problems.
     */
    protected List<Problem> getModificationErrors(final ConnectionType type,
            final List<? extends IConnection> mainConnections, ComponentMap<M> componentMap) {
        // With no connections there is nothing to compare. A missing connection is reported by
        // checkComponentConnections instead.
        if (componentMap == null || mainConnections.isEmpty()) {
            return new ArrayList<>();
        }

        List<Problem> problems = new ArrayList<>();

        boolean isMultiConnectionsSupported = componentMap.supportMultipleConnections(type);
        // Maps that accept several connections per direction get per-connection payload checks.
        // Other maps get the single-connection rules.
        problems.addAll(isMultiConnectionsSupported ? getMultiConnSchemaErrors(type, mainConnections, componentMap)
                : getSingleConnErrors(type, mainConnections));

        return problems;
    }

    private List<Problem> getMultiConnSchemaErrors(final ConnectionType type,
            final List<? extends IConnection> mainConnections, ComponentMap<M> componentMap) {
        List<Problem> problems = new ArrayList<>();
        Collection<Integer> removedConnections = connectionContext.getRemovedConnectionIndices(type);
        // index walks mainConnections while mapElemIndex walks the map's connection elements.
        // Indices recorded as removed for this type are skipped, so each remaining connection is
        // paired with its own map element. Example: removed {1} pairs connections 0, 1, 2 with map
        // elements 0, 2, 3.
        for (int mapElemIndex = 0, index = 0; index < mainConnections.size(); index++, mapElemIndex++) {
            IConnection connection = (IConnection) mainConnections.get(index);
            // A loop, not an if, so runs of consecutive removed indices (e.g. {1, 2}) are all
            // skipped. mapElemIndex only ever grows.
            while (removedConnections.contains(mapElemIndex)) {
                mapElemIndex++;
            }
            int metadataColSize = connection.getMetadataTable().getListColumns().size();
            if (isMultiConnPayloadTypeConnectionNode(type, componentMap, mapElemIndex)) {
                // A payload connection must carry exactly one column. Zero or several columns mean
                // its schema was edited away from the map.
                if (metadataColSize > 1 || metadataColSize == 0) {
                    String msg = NLS.bind(Messages.TDMExternalNodeProblemChecker_payloadModified_err,
                            connection.getName(), type);
                    problems.add(error(msg));
                }
            }
        }
        return problems;
    }

    /**
     * correspondingMapElemIndex is already shifted past removed connections, so it indexes the
     * map's elements, not the connection list.
     */
    protected abstract boolean isMultiConnPayloadTypeConnectionNode(ConnectionType type, ComponentMap<M> componentMap,
            int correspondingMapElemIndex);

    private List<Problem> getSingleConnErrors(ConnectionType type, final List<? extends IConnection> mainConnections) {
        List<Problem> problems = new ArrayList<>();
        // Several connections are reported once. The payload column check below still runs only
        // when there is exactly one.
        if (mainConnections.size() > 1) {
            String msg = NLS.bind(Messages.TDMExternalNodeProblemChecker_singleConnectionOnly_err, type, componentName);
            problems.add(error(msg));
        }

        // Without payload mapping, the column count of the single connection is not checked.
        if (!component.isPayloadMapping(type) || mainConnections.size() == 0) {
            return problems;
        }

        if (mainConnections.size() == 1) {
            int columnSize = mainConnections.get(0).getMetadataTable().getListColumns().size();
            if (columnSize > 1) {
                String msg = NLS.bind(Messages.TDMExternalNodeProblemChecker_payloadModified_err, mainConnections.get(0)
                        .getName(), type);
                problems.add(error(msg));
            }
        }
        return problems;
    }

    /**
     * Creates an error problem with the given message
     * 
     * @param message the message of the problem
     * @return an error problem
     */
    public static Problem error(String message) {
        return createProblem(message, Problem.ProblemStatus.ERROR);
    }

    /**
     * Creates a problem with the given message and status.
     * 
     * @param message the message of the problem
     * @param status the status of the problem.
     * @returns a problem with the given message and status.
     */
    public static Problem createProblem(String message, Problem.ProblemStatus status) {
        Problem problem = new Problem();
        problem.setDescription(message);
        problem.setStatus(status);
        return problem;
    }
}
