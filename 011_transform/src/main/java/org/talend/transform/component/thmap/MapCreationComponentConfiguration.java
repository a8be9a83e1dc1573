/*
 * Abstract configuration for a mapper component that pairs each incoming and outgoing connection
 * with a structure node, kept per direction in maps that subclasses supply. Lookups by type, by
 * name or by index branch on ConnectionType: IN goes to the incoming side and every other value
 * goes to the outgoing side. The map type starts as DSQL_MAP until setMapType changes it. The
 * no-connection structure getters return null and their setters discard the argument unless a
 * subclass overrides them.
 */
package org.talend.transform.component.thmap;

import com.valtano.transform.struct.StructNode;

import java.util.Map;

import org.talend.core.model.process.IConnection;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMapType;

public abstract class MapCreationComponentConfiguration {

	private ComponentMapType _mapType = ComponentMapType.DSQL_MAP;

	public StructNode getNoConnectionInStructure() {
		return null;
	}

	public void setNoConnectionInStructure(StructNode noConnectionInStructure) {
	}

	public StructNode getNoConnectionOutStructure() {
		return null;
	}

	public void setNoConnectionOutStructure(StructNode noConnectionOutStructure) {
	}

	public abstract Map<IConnection, StructNode> getInConnectionStructures();

	public abstract Map<IConnection, StructNode> getOutConnectionStructures();

	/**
	 * Scans the keys of the direction's connection map in iteration order and returns the first
	 * one whose name equals name. Returns null when no name matches or the map is empty.
	 */
	public IConnection getConnection(ConnectionType type, String name) {
		Map<IConnection, StructNode> connections = getConnectionStructures(type);
		for (IConnection connection : connections.keySet()) {
			if (connection.getName().equals(name)) {
				return connection;
			}
		}
		return null;
	}

	public IConnection getConnection(ConnectionType type, int index) {
		return ConnectionType.IN.equals(type) ? getIncomingConnection(index) : getOutgoingConnection(index);
	}

	public abstract IConnection getIncomingConnection(int index);

	public abstract IConnection getOutgoingConnection(int index);

	public void setConnectionStruct(ConnectionType type, String connectionName, StructNode structNode) {
		if (ConnectionType.IN.equals(type)) {
			setInConnectionStruct(connectionName, structNode);
		} else {
			setOutConnectionStruct(connectionName, structNode);
		}
	}

	/**
	 * Helper for the subclass setters: it replaces the value of the first key whose name matches
	 * and then stops, so it never adds a key. An unknown name leaves the map unchanged, and with
	 * duplicate names only the first in iteration order is updated.
	 */
	protected static void setConnectionStruct(Map<IConnection, StructNode> connectionStructures, String connectionName,
			StructNode structNode) {
		for (IConnection in : connectionStructures.keySet()) {
			if (in.getName().equals(connectionName)) {
				connectionStructures.put(in, structNode);
				break;
			}
		}
	}

	public abstract void setInConnectionStruct(String connectionName, StructNode structNode);

	public abstract void setOutConnectionStruct(String connectionName, StructNode structNode);

	public Map<IConnection, StructNode> getConnectionStructures(ConnectionType type) {
		return ConnectionType.IN.equals(type) ? getInConnectionStructures() : getOutConnectionStructures();
	}

	public abstract void setWrapSingleStructure(ConnectionType type, boolean wrapSingle);

	public abstract boolean isWrapSingleStructure(ConnectionType type);

	public abstract boolean isWrapSingleInStructure();

	public abstract boolean isWrapSingleOutStructure();

	public abstract boolean isInputStructureGenerated();

	public abstract boolean isOutputStructureGenerated();

	public ComponentMapType getMapType() {
		return _mapType;
	}

	public void setMapType(ComponentMapType mapType) {
		this._mapType = mapType;
	}
}
