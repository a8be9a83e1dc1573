/*
 * Holds the input and output connections of a map component, each in its own ordered map, together
 * with the structure node later attached to each connection, plus a per-direction flag for
 * wrapping a single structure. The constructor registers every connection with a null structure
 * and keeps list order. Setters then fill in structures by connection object or by name, and index
 * lookups read that same order. The generated-structure checks combine whether any connection
 * exists with the matching wrap flag.
 */
package org.talend.transform.components.spark.thmaprecord;

import com.valtano.transform.struct.StructNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.components.ConnectionType;

public class ThMapRecordConfiguration extends MapCreationComponentConfiguration {

    /**
     * Keys keep constructor order, so a connection's position here is the index that
     * getIncomingConnection uses; values stay null until a structure is set.
     */
    private Map<IConnection, StructNode> inConnectionStructures;
    private Map<IConnection, StructNode> outConnectionStructures;
    boolean wrapSingleInStructure = false;
    boolean wrapSingleOutStructure = false;

    public ThMapRecordConfiguration(List<? extends IConnection> inConnections, List<? extends IConnection> outConnections) {
        initializeConnections(ConnectionType.IN, inConnections);
        initializeConnections(ConnectionType.OUT, outConnections);
    }

    /**
     * A duplicate connection in the list collapses into one entry at its first position, and an
     * empty list leaves an empty map.
     */
    private void initializeConnections(ConnectionType type, List<? extends IConnection> sourceConnections) {
        Map<IConnection, StructNode> destConnections;
        if (type.equals(ConnectionType.IN)) {
            inConnectionStructures = destConnections = new LinkedHashMap<>();
        } else {
            outConnectionStructures = destConnections = new LinkedHashMap<>();
        }

        // Structures are assigned later; keep the connection order
        for (IConnection source : sourceConnections) {
            destConnections.put(source, null);
        }
    }

    /**
     * Any type other than IN, including null, yields the output map.
     */
    public Map<IConnection, StructNode> getConnectionStructures(ConnectionType type) {
        if (ConnectionType.IN.equals(type)) {
            return inConnectionStructures;
        } else {
            return outConnectionStructures;
        }
    }

    public Map<IConnection, StructNode> getInConnectionStructures() {
        return inConnectionStructures;
    }

    public Map<IConnection, StructNode> getOutConnectionStructures() {
        return outConnectionStructures;
    }

    public IConnection getIncomingConnection(int index) {
        return getConnection(inConnectionStructures, index);
    }

    public IConnection getOutgoingConnection(int index) {
        return getConnection(outConnectionStructures, index);
    }

    /**
     * Index follows insertion order: with connections A then B, index 1 gives B and index 2 gives
     * null. A negative index throws when the copied key array is indexed.
     */
    private static IConnection getConnection(Map<? extends IConnection, StructNode> connectionStructures, int index) {
        if (index < connectionStructures.size()) {
            return (IConnection) connectionStructures.keySet().toArray()[index];
        }

        return null;
    }

    /**
     * Replacing the value of a known connection keeps its position. A connection not given to the
     * constructor is added at the end and becomes the highest index.
     */
    public void setConnectionStruct(ConnectionType type, IConnection connection, StructNode structNode) {
        switch (type) {
        case IN:
            inConnectionStructures.put(connection, structNode);
            break;
        case OUT:
            outConnectionStructures.put(connection, structNode);
            break;
        default:
            break;
        }
    }

    public void setInConnectionStruct(String connectionName, StructNode structNode) {
        setConnectionStruct(inConnectionStructures, connectionName, structNode);
    }

    public void setOutConnectionStruct(String connectionName, StructNode structNode) {
        setConnectionStruct(outConnectionStructures, connectionName, structNode);
    }

    public void setWrapSingleStructure(ConnectionType type, boolean wrap) {
        switch (type) {
        case IN:
            wrapSingleInStructure = wrap;
            break;
        case OUT:
            wrapSingleOutStructure = wrap;
            break;
        default:
            break;
        }
    }

    /**
     * As in getConnectionStructures, anything but IN reads the output flag.
     */
    public boolean isWrapSingleStructure(ConnectionType type) {
        return ConnectionType.IN.equals(type) ? wrapSingleInStructure : wrapSingleOutStructure;
    }

    public boolean isWrapSinglePayloadInStructure() {
        return wrapSingleInStructure;
    }

    public boolean isWrapSinglePayloadOutStructure() {
        return wrapSingleOutStructure;
    }

    public boolean isWrapSingleInStructure() {
        return wrapSingleInStructure;
    }

    public boolean isWrapSingleOutStructure() {
        return wrapSingleOutStructure;
    }

    /**
     * Null structures still count as entries, so this is false only when at least one input
     * connection exists and wrapping is off. For example, two connections with wrapping off give
     * false, and zero connections give true.
     */
    public boolean isInputStructureGenerated() {
        if (!inConnectionStructures.values().isEmpty() && !wrapSingleInStructure) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as the input check, applied to the output connections and their wrap flag.
     */
    public boolean isOutputStructureGenerated() {
        if (!outConnectionStructures.values().isEmpty() && !wrapSingleOutStructure) {
            return false;
        } else {
            return true;
        }
    }
}
