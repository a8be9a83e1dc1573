/*
 * Tracks, for the input and output sides of a mapping component, which connection maps to which
 * structure, along with a fallback structure for a side addressed without a connection name and
 * flags for wrapping a single connection. Connections are registered first, either from lists with
 * null structures or from ready-made maps, and structures are then attached by connection name.
 * Lookups by name or position read the same maps. The wrap flags and the map contents together
 * decide whether each side's structure counts as generated.
 */
package org.talend.transform.component.thmap;

import com.valtano.transform.struct.StructNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IConnection;
import org.talend.transform.components.ConnectionType;

public class ThMapConfiguration extends MapCreationComponentConfiguration {
	
	private Map<IConnection, StructNode> inConnectionStructures, outConnectionStructures;
	
	private boolean wrapSingleInStructure = false;
	
	private boolean wrapSingleOutStructure = false;
	
	private StructNode noConnectionInStructure;
	
	private StructNode noConnectionOutStructure;

	/**
	 * Every connection starts with a null structure and only output wrapping is switched on, so a
	 * single output connection is wrapped, while a single input counts as generated until a
	 * structure is set for it.
	 */
	public ThMapConfiguration(List<? extends IConnection> inConnections, List<? extends IConnection> outConnections) {
		initializeConnections(ConnectionType.IN, inConnections);
		initializeConnections(ConnectionType.OUT, outConnections);
		
		wrapSingleOutStructure = true;
	}

	/**
	 * The given maps are used as they are and both wrap flags stay false; positional lookups
	 * follow these maps' own key order.
	 */
	public ThMapConfiguration(Map<IConnection,StructNode> pInConnectionStructures , Map<IConnection,StructNode> pOutConnectionStructures) {
		inConnectionStructures = pInConnectionStructures;
		outConnectionStructures = pOutConnectionStructures;
	}

	public StructNode getNoConnectionInStructure() {
		return noConnectionInStructure;
	}

	public void setNoConnectionInStructure(StructNode noConnectionInStructure) {
		this.noConnectionInStructure = noConnectionInStructure;
	}

	public StructNode getNoConnectionOutStructure() {
		return noConnectionOutStructure;
	}

	public void setNoConnectionOutStructure(StructNode noConnectionOutStructure) {
		this.noConnectionOutStructure = noConnectionOutStructure;
	}

	private void initializeConnections(ConnectionType type, List<? extends IConnection> sourceConnections) {
		// Creates the side's LinkedHashMap, stores it in the matching field and keeps a local
		// reference, so keys keep list order; a connection listed twice becomes one key.
		Map<IConnection, StructNode> destConnections = type.equals(ConnectionType.IN) ? 
				inConnectionStructures = new LinkedHashMap<IConnection, StructNode>() : (outConnectionStructures = new LinkedHashMap<IConnection, StructNode>());

		for (IConnection source : sourceConnections) {
			destConnections.put(source, null);
		}
	}
	
	public Map<IConnection,StructNode> getInConnectionStructures() {
		return inConnectionStructures;
	}

	public Map<IConnection,StructNode> getOutConnectionStructures() {
		return outConnectionStructures;
	}

	public IConnection getConnection(ConnectionType type, String name) {
        Map<IConnection, StructNode> connections = getConnectionStructures(type);
        // Linear scan by name where the first match wins; a name not found gives null.
        for(Iterator<IConnection> iterator = connections.keySet().iterator(); iterator.hasNext(); ) {
        	IConnection connection = iterator.next();
            if(connection.getName().equals(name))
                return connection;
        }

        return null;
    }

	public IConnection getIncomingConnection(int index) {
		return getConnection(inConnectionStructures, index);
	}

	public IConnection getOutgoingConnection(int index) {
		return getConnection(outConnectionStructures, index);
	}

    private static IConnection getConnection(Map<IConnection,StructNode> connectionStructures, int index) {
       // The keys are copied to an array on each call, so index 0 is the first key in map order;
       // an index equal to or above the size gives null.
       if(index < connectionStructures.size()) {
            return (IConnection) connectionStructures.keySet().toArray()[index];
        }

        return null;
    }


	public void setConnectionStruct(ConnectionType type, String connectionName, StructNode structNode) {
		if (ConnectionType.IN.equals(type)) {
			setInConnectionStruct(connectionName, structNode);
		} else
			setOutConnectionStruct(connectionName, structNode);
	}
	
	public void setInConnectionStruct(String connectionName, StructNode structNode) {
		// A null or empty name never reaches a connection; it sets the side's fallback structure
		// instead.
		if(connectionName != null && !connectionName.isEmpty()) {
			setConnectionStruct(inConnectionStructures, connectionName, structNode);
		} else {
			setNoConnectionInStructure(structNode);
		}		
	}


    public void setOutConnectionStruct(String connectionName, StructNode structNode) {
    	if(connectionName != null && !connectionName.isEmpty()) {
			setConnectionStruct(outConnectionStructures, connectionName, structNode);
    	} else {
    		setNoConnectionOutStructure(structNode);
    	}
    }

    protected static void setConnectionStruct(Map<IConnection,StructNode> connectionStructures, String connectionName, StructNode structNode) {
        
    	// Only the first connection whose name matches gets the structure; an unknown name leaves
    	// the map unchanged without any error.
    	for(IConnection in: connectionStructures.keySet()) {
        	if(in.getName().equals(connectionName)) {
        		connectionStructures.put(in, structNode);
        		break;
        	}
        }
	}

	public Map<IConnection,StructNode> getConnectionStructures(ConnectionType type) {
		// Any type other than IN, including null, selects the output side.
		if(ConnectionType.IN.equals(type)) {
			return inConnectionStructures;
		} else
			return outConnectionStructures;
	}
	
	public void setWrapSingleStructure(ConnectionType type, boolean pWrapStructure) {
		// As in getConnectionStructures, any type other than IN changes the output flag.
		if(ConnectionType.IN.equals(type))
			wrapSingleInStructure = pWrapStructure;
		else
			wrapSingleOutStructure = pWrapStructure;
	}

	public boolean isWrapSingleInStructure() {
		return wrapSingleInStructure;
	}

	public boolean isWrapSingleOutStructure() {
		return wrapSingleOutStructure;
	}

	/**
	 * Several connections of a side are always wrapped; a single one when the wizard asks so.
	 */
	@Override
	public boolean isWrapSingleStructure(ConnectionType type) {
		// Example: with the output flag false and two output connections, size 2 > 1 gives true.
		boolean wrapSingle = ConnectionType.IN.equals(type) ? wrapSingleInStructure : wrapSingleOutStructure;
		return wrapSingle || getConnectionStructures(type).size() > 1;
	}

	/**
	 * A side's structure is generated from its connections: a wrapper, or the single connection's
	 * structure when none was chosen for it. A side without connections uses a chosen structure.
	 */
	@Override
	public boolean isInputStructureGenerated() {
		return isStructureGenerated(ConnectionType.IN);
	}

	@Override
	public boolean isOutputStructureGenerated() {
		return isStructureGenerated(ConnectionType.OUT);
	}

	private boolean isStructureGenerated(ConnectionType type) {
		Map<IConnection, StructNode> connectionStructures = getConnectionStructures(type);
		if (connectionStructures.isEmpty()) {
			return false;
		}
		// Example: one input connection, no wrapping and a structure already set gives false, so
		// the chosen structure is used; while that structure is still null, the result is true.
		return isWrapSingleStructure(type) || connectionStructures.values().iterator().next() == null;
	}
}
