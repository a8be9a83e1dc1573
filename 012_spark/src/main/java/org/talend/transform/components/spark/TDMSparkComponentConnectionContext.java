/*
 * Detects which of an external node's connections have been removed since a baseline snapshot, and
 * stores the result as "index=name" text in the node parameters I_CONNECTION_REMOVED and
 * O_CONNECTION_REMOVED. The constructor takes the snapshot of each checked direction.
 * checkValidity either recomputes the removals against the node's current connections or, while
 * the node's process is not the active one, reloads the previously saved text.
 * areConnectionsInSync reports whether a parameter still holds removals. validate or resynchronize
 * accepts the current connections as the new baseline and clears the stored removals.
 */
package org.talend.transform.components.spark;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.designer.core.DesignerPlugin;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentUtils;

/**
 * Incoming and outgoing state are kept in parallel fields, and the checkIncoming and checkOutgoing
 * flags decide which side each operation touches.
 */
public class TDMSparkComponentConnectionContext implements IConnectionContext {

    public static final boolean INCOMING = true;

    public static final boolean OUTGOING = false;

    private static final String I_CONNECTION_REMOVED = "I_CONNECTION_REMOVED";

    private static final String O_CONNECTION_REMOVED = "O_CONNECTION_REMOVED";
    private static final String MAP_PARAM = "MAP";

    private TDMExternalNodeProvider externalNode;

    /**
     * Baseline for incoming connections; a connection's position in this list becomes its key in
     * removedInConnections.
     */
    private List<? extends IConnection> trackedInConnections = new LinkedList<>();

    private List<? extends IConnection> trackedOutConnections = new LinkedList<>();

    private boolean checkIncoming;

    private boolean checkOutgoing;

    /**
     * Maps a baseline index to the name of a removed connection.
     * getRemovedConnectionIndices(ConnectionType) exposes this same instance's key set, so it is
     * cleared and refilled in place rather than replaced during a recompute.
     */
    private Map<Integer, String> removedInConnections = new HashMap<>();

    private Map<Integer, String> removedOutConnections = new HashMap<>();

    /**
     * True after saved removals were restored while initializing; while true, checkValidity leaves
     * the incoming side alone so the restored entries survive until validate or resynchronize
     * resets them.
     */
    private boolean hasPreviousInContext = false;

    private boolean hasPreviousOutContext = false;

    public TDMSparkComponentConnectionContext(TDMExternalNodeProvider externalNode, boolean checkIncoming,
            boolean checkOutgoing) {
        this.externalNode = externalNode;
        this.checkIncoming = checkIncoming;
        this.checkOutgoing = checkOutgoing;
        // init reads checkIncoming and checkOutgoing, so it must run after both flags are
        // assigned.
        init(externalNode);
    }

    public void setCheckIncoming(boolean pCheckIncoming) {
        this.checkIncoming = pCheckIncoming;
    }

    public void setCheckOutgoing(boolean pCheckOutgoing) {
        this.checkOutgoing = pCheckOutgoing;
    }

    private void init(IExternalNode externalNode) {
        if (checkIncoming) {
            // at init, save list
            trackedInConnections = ComponentUtils.getIncomingConnections(externalNode);
        }
        if (checkOutgoing) {
            trackedOutConnections = ComponentUtils.getOutgoingConnections(externalNode);
        }
    }

    public boolean isCheckRequired(boolean incoming) {
        // For example, with checkIncoming true and checkOutgoing false, isCheckRequired(INCOMING)
        // is true and isCheckRequired(OUTGOING) is false.
        if (((this.checkIncoming) && incoming) || ((this.checkOutgoing) && !incoming)) {
            return true;
        }
        return false;
    }

    /**
     * @param type connection type to check
     * 
     * @return true if connections list are in sync
     */
    @Override
    public boolean areConnectionsInSync(ConnectionType type) {
        // Any type other than IN, including null, is handled as the outgoing side.
        if (ConnectionType.IN.equals(type)) {
            return !needInputSynchro();
        } else {
            return !needOutputSynchro();
        }
    }

    private boolean needInputSynchro() {
        return isParamDirty(I_CONNECTION_REMOVED);
    }

    private boolean needOutputSynchro() {
        return isParamDirty(O_CONNECTION_REMOVED);
    }

    private IElementParameter getExternalParameter(String paraName) {
        return externalNode.getElementParameter(paraName);
    }

    public boolean needToCheckValidity() {
        // A check is only meaningful once the current node has a component map.
        if (externalNode.getCurrentTDMNode().getComponentMap() != null) {
            return true;
        }
        return false;
    }

    public void checkValidity(INode node) {

        // When the node's process is not the active one, the saved parameter text is restored
        // instead of comparing against a snapshot.
        if (isInitializing(node)) {
            loadPreviousContext(node);
            return;
        }
        // Example: baseline [a, b, c] and current [a, c] store "1=b" in I_CONNECTION_REMOVED.
        if (checkIncoming && !hasPreviousInContext) {
            Map<Integer, String> removedConnections = getRemovedConnectionIndices(
                    ComponentUtils.getIncomingConnections(node), ConnectionType.IN);

            updateParamForIndexedConnections(I_CONNECTION_REMOVED, removedConnections);
        }
        if (checkOutgoing && !hasPreviousOutContext) {
            Map<Integer, String> removedConnections = getRemovedConnectionIndices(
                    ComponentUtils.getOutgoingConnections(node), ConnectionType.OUT);

            updateParamForIndexedConnections(O_CONNECTION_REMOVED, removedConnections);
        }
    }

    private void updateParamForIndexedConnections(final String externalParameter,
            Map<Integer, String> connectionsWithIndex) {
        // Setting the parameter to null makes isParamDirty report the side as in sync.
        if (connectionsWithIndex.isEmpty()) {
            clearParams(externalParameter);
            return;
        }
        // Produces text such as "0=a, 2=c", which loadSavedRemovedConnections parses back.
        String paramsStr = connectionsWithIndex.keySet().stream()
                .map(key -> key + "=" + connectionsWithIndex.get(key)).collect(Collectors.joining(", "));

        ComponentUtils.setElementParameter(externalNode, externalParameter, paramsStr);
    }

    private static boolean isInitializing(INode node) {
        final IRunProcessService service = DesignerPlugin.getDefault().getRunProcessService();

        // Only a non-null active process equal to the node's own process counts as not
        // initializing.
        if ((service.getActiveProcess() != null) && service.getActiveProcess().equals(node.getProcess())) {
            return false;
        } else {
            return true;
        }
    }

    private void loadPreviousContext(INode node) {
        if (checkIncoming) {
            removedInConnections = loadSavedRemovedConnections(I_CONNECTION_REMOVED);
            // An empty saved value leaves the side to be recomputed on the next checkValidity.
            hasPreviousInContext = !removedInConnections.isEmpty();
        }
        if (checkOutgoing) {
            removedOutConnections = loadSavedRemovedConnections(O_CONNECTION_REMOVED);
            hasPreviousOutContext = !removedOutConnections.isEmpty();
        }
    }

    private Map<Integer, String> loadSavedRemovedConnections(final String externalParameter) {
        Object removed = ComponentUtils.getElementParameterValue(externalNode, externalParameter, null);
        if ((removed != null) && (removed instanceof String) && !((String) removed).isEmpty()) {
            String removedConnections = (String) removed;
            String[] values = removedConnections.split(",");
            // Only the first entry is tested for "="; if it has none, nothing is restored and an
            // empty map is returned.
            if (values[0].contains("=")) {
                // entries are saved joined by ", ", so strip the leading blank
                return Arrays.stream(values).map(entry -> entry.trim().split("="))
                        .collect(Collectors.toMap(entry -> Integer.valueOf(entry[0]), entry -> entry[1]));
            }
        }
        // A mutable map is returned because validate and getRemovedConnectionIndices later call
        // clear on it.
        return new LinkedHashMap<>();
    }

    public void validate(INode node) {
        if (checkIncoming) {
            validateIncomingConnections(node);
        }
        if (checkOutgoing) {
            validateOutgoingConnections(node);
        }
    }

    private void validateIncomingConnections(INode node) {
        if (checkIncoming) {
            // The new baseline is read from the external node itself, not from the node argument.
            trackedInConnections = ComponentUtils.getIncomingConnections(externalNode);
            clearParams(I_CONNECTION_REMOVED);
            removedInConnections.clear();
            hasPreviousInContext = false;
        }
    }

    private void validateOutgoingConnections(INode node) {
        if (checkOutgoing) {
            trackedOutConnections = ComponentUtils.getOutgoingConnections(externalNode);
            clearParams(O_CONNECTION_REMOVED);
            removedOutConnections.clear();
            hasPreviousOutContext = false;
        }
    }

    private boolean isParamDirty(String parameterName) {
        // A value that is only whitespace counts as clean.
        Object paramValue = externalNode.getElementParameter(parameterName).getValue();
        if (paramValue != null && !paramValue.toString().trim().isEmpty()) {
            return true;
        }
        return false;
    }

    private void clearParams(String... parameterNames) {
        for (String parameterName : parameterNames) {
            getExternalParameter(parameterName).setValue(null);
        }
    }

    @Override
    public void resynchronize(ConnectionType type) {
        if (ConnectionType.IN.equals(type)) {
            // Resynchronizing one side re-snapshots and clears only that side.
            validateIncomingConnections(externalNode);
        } else {
            validateOutgoingConnections(externalNode);
        }
    }

    private Map<Integer, String> getRemovedConnectionIndices(List<? extends IConnection> actualConnections,
            ConnectionType type) {
        List<? extends IConnection> expectedConnections = ConnectionType.IN.equals(type) ? trackedInConnections
                : trackedOutConnections;
        Map<Integer, String> removedConnectionIndices = ConnectionType.IN.equals(type) ? removedInConnections
                : removedOutConnections;
        // The returned map is the shared field itself, so earlier results are replaced, not
        // merged.
        removedConnectionIndices.clear();

        for (int index = 0; index < expectedConnections.size(); ++index) {
            IConnection expectedConn = expectedConnections.get(index);
            // Connections are matched by name only, so a renamed connection is reported as removed
            // at its baseline index.
            boolean hasMatch = actualConnections.stream().anyMatch(actualConn -> actualConn.getName().equals(expectedConn.getName()));
            if (!hasMatch) {
                removedConnectionIndices.put(index, expectedConn.getName());
            }
        }
        return removedConnectionIndices;
    }

    @Override
    public Collection<Integer> getRemovedConnectionIndices(ConnectionType type) {
        // The returned key set is a live view and changes on the next recompute or validate.
        return ConnectionType.IN.equals(type) ? removedInConnections.keySet() : removedOutConnections.keySet();
    }
}
