package org.talend.transform.components;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IMapperModel;

/**
 * For each direction, maps an original tHMapIn/tHMapOut connection name to the list of names it
 * was renamed to. The last element is the current main connection name.
 */
public class ConnectionsMap implements IMapperModel {

    private Map<String, LinkedList<String>> inConnectionMapping;
    private Map<String, LinkedList<String>> outConnectionMapping;

    public ConnectionsMap() {
        inConnectionMapping = new LinkedHashMap<>();
        outConnectionMapping = new LinkedHashMap<>();
    }

    /**
     * Get the unique connection name of the main Talend job components (tFileInputDelimited, tFileOutputDelimited, ...)
     * which is related to the specified tHMapIn/tHMapOut connection name
     * 
     * @param tdmComponentConnectionName
     * @param tdmComponentToMainConnections
     * @return the main connection name, or null if there is no mapping
     */
    private static String getMainConnectionName(String tdmComponentConnectionName,
            Map<String, LinkedList<String>> tdmComponentToMainConnections) {
        LinkedList<String> connMapping = tdmComponentToMainConnections.get(tdmComponentConnectionName);
        // The last element is the most recent rename, for example "b" rather than "a" for the list
        // [a, b].
        return connMapping != null ? connMapping.getLast() : null;
    }

    /**
     * Get the main Talend connection (IConnection) which is mapped to the specified tHMapIn/tHMapOut connection name
     * 
     * @param mainConnections
     * @param tdmComponentConnectionName
     * @param connectionType
     * @return the matching connection, or null if none is found
     */
    public IConnection getMainConnection(List<? extends IConnection> mainConnections, String tdmComponentConnectionName,
            ConnectionType connectionType) {
        Map<String, LinkedList<String>> connMapping = (ConnectionType.IN.equals(connectionType)) ? inConnectionMapping
                : outConnectionMapping;
        final String mainConnName = getMainConnectionName(tdmComponentConnectionName, connMapping);
        // If there is no mapping, mainConnName is null, nothing matches and null is returned.
        return mainConnections.stream().filter(conn -> conn.getName().equals(mainConnName)).findAny().orElse(null);
    }

    /**
     * Get the connection of the specified tHMapIn/tHMapOut components which is related to the specified Talend main
     * component connection name
     * 
     * @param tdmComponentConnections
     * @param mainConnectionName
     * @param connectionType
     * @return the matching connection, or null if none is found
     */
    public IConnection getTdmComponentConnection(List<? extends IConnection> tdmComponentConnections, String mainConnectionName,
            ConnectionType connectionType) {
        Map<String, LinkedList<String>> connMapping = (ConnectionType.IN.equals(connectionType)) ? inConnectionMapping
                : outConnectionMapping;
        // Iterates in insertion order, so if two lists end with the same name the earliest
        // inserted key wins.
        for (String tdmConnName : connMapping.keySet()) {
            LinkedList<String> connMap = connMapping.get(tdmConnName);
            // Only the current, last name counts; earlier names in the list never match.
            if (connMap.getLast().equals(mainConnectionName)) {
                return tdmComponentConnections.stream().filter(conn -> conn.getName().equals(tdmConnName)).findAny().orElse(null);
            }
        }
        return null;
    }

    /**
     * Add a mapping between 2 connections
     * 
     * @param oldConnectionName
     * @param newConnectionName
     * @param type
     */
    public void add(String oldConnectionName, final String newConnectionName, ConnectionType type) {
        Map<String, LinkedList<String>> connectionMapping = (ConnectionType.IN.equals(type)) ? inConnectionMapping
                : outConnectionMapping;
        // Extends the list whose current name is oldConnectionName. For example add("a","b") gives
        // {a:[b]}, then add("b","c") gives {a:[b,c]}.
        for (String name : connectionMapping.keySet()) {
            LinkedList<String> connMapping = connectionMapping.get(name);
            if (connMapping == null) {
                connMapping = new LinkedList<>();
                connectionMapping.put(name, connMapping);
            }
            final String last = connMapping.getLast();
            if (last != null && last.equals(oldConnectionName)) {
                connMapping.addLast(newConnectionName);
                return;
            }
        }
        // No list ends with oldConnectionName, so a new list starts under that key holding only
        // the new name. An existing entry for the same key is replaced.
        connectionMapping.put(oldConnectionName, new LinkedList<String>() {

            {
                addFirst(newConnectionName);
            }
        });
    }
}
