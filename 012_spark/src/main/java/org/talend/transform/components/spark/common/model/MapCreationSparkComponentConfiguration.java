/*
 * Tracks which structure belongs to each incoming and outgoing connection of a map-creation
 * component, plus a flag per side for wrapping a single structure. The constructor seeds both maps
 * with every connection mapped to null. Structures are filled in later through setConnectionStruct
 * or the name-based setters, and connections can be fetched by position in their original order.
 */
package org.talend.transform.components.spark.common.model;

import com.valtano.transform.struct.StructNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.components.ConnectionType;

/**
 * {@link MapCreationSparkComponentConfiguration} is used to assign StructNode to connections and their type.
 *
 */
public class MapCreationSparkComponentConfiguration extends MapCreationComponentConfiguration {

	/**
	 * Keyed by connection in the order given to the constructor; each value stays null until a
	 * structure is assigned.
	 */
	private Map<IConnection, StructNode> inConnectionStructures;

	private Map<IConnection, StructNode> outConnectionStructures;
	boolean wrapSingleInStructure = false;

	boolean wrapSingleOutStructure = false;

	/**
	 * Kept apart from both connection maps and reached only through its own setter and getter.
	 */
	private StructNode noConnectionInStructure;

	public MapCreationSparkComponentConfiguration(List<? extends IConnection> inConnections,
			List<? extends IConnection> outConnections) {
		super();
		initializeConnections(ConnectionType.IN, inConnections);
		initializeConnections(ConnectionType.OUT, outConnections);
	}

	/**
	 * Builds a new LinkedHashMap for the side, so keys keep their order. Connections equal to one
	 * already added collapse into a single entry, which shifts the indexes used by getConnection.
	 */
	private void initializeConnections(ConnectionType type, List<? extends IConnection> sourceConnections) {
		Map<IConnection, StructNode> destConnections;
		if (type.equals(ConnectionType.IN)) {
			inConnectionStructures = new LinkedHashMap<IConnection, StructNode>();
			destConnections = inConnectionStructures;
		} else {
			outConnectionStructures = new LinkedHashMap<IConnection, StructNode>();
			destConnections = outConnectionStructures;
		}

		for (IConnection source : sourceConnections) {
			destConnections.put(source, null);
		}
	}

	/**
	 * Any type other than IN, including null, yields the outgoing map.
	 */
	public Map<IConnection, StructNode> getConnectionStructures(ConnectionType type) {
		if (ConnectionType.IN.equals(type)) {
			return inConnectionStructures;
		}
		return outConnectionStructures;
	}

	/**
	 * @return the inConnectionStructures
	 */
	public Map<IConnection, StructNode> getInConnectionStructures() {
		return inConnectionStructures;
	}

	/**
	 * @return the outConnectionStructures
	 */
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
	 * Copies the key set into an array on each call and picks by insertion order. With three
	 * connections, index 2 returns the third, index 3 returns null, and a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static IConnection getConnection(Map<? extends IConnection, StructNode> connectionStructures, int index) {
		if (index < connectionStructures.size()) {
			return (IConnection) connectionStructures.keySet().toArray()[index];
		}
		return null;
	}

	/**
	 * Putting an existing connection replaces its structure without moving it, while an unknown
	 * connection is appended and takes the next index. A null type throws NullPointerException in
	 * the switch.
	 */
	public void setConnectionStruct(ConnectionType type, IConnection connection, StructNode structNode) {
		switch (type) {
		case IN:
			inConnectionStructures.put(connection, structNode);
			break;
		case OUT:
			outConnectionStructures.put(connection, structNode);
			break;
		}
	}

	public void setWrapSingleStructure(ConnectionType type, boolean wrap) {
		switch (type) {
		case IN:
			this.wrapSingleInStructure = wrap;
			break;
		case OUT:
			this.wrapSingleOutStructure = wrap;
			break;
		}
	}

	public boolean isWrapSingleStructure(ConnectionType type) {
		return ConnectionType.IN.equals(type) ? wrapSingleInStructure : wrapSingleOutStructure;
	}

	public boolean isWrapSinglePayloadInStructure() {
		return this.wrapSingleInStructure;
	}

	public boolean isWrapSinglePayloadOutStructure() {
		return this.wrapSingleOutStructure;
	}

	public void setInConnectionStruct(String connectionName, StructNode structNode) {
		setConnectionStruct(inConnectionStructures, connectionName, structNode);
	}

	public void setOutConnectionStruct(String connectionName, StructNode structNode) {
		setConnectionStruct(outConnectionStructures, connectionName, structNode);
	}

	/**
	 * @return the wrapSingleInStructure
	 */
	public boolean isWrapSingleInStructure() {
		return wrapSingleInStructure;
	}

	/**
	 * @return the wrapSingleOutStructure
	 */
	public boolean isWrapSingleOutStructure() {
		return wrapSingleOutStructure;
	}

	/**
	 * Returns false only when at least one incoming connection exists and wrapping is off; a
	 * connection whose structure is still null counts too. With no connections the result is true
	 * whatever the flag.
	 */
	public boolean isInputStructureGenerated() {
		if (!inConnectionStructures.values().isEmpty() && !wrapSingleInStructure) {
			return false;
		}
		return true;
	}

	public boolean isOutputStructureGenerated() {
		if (!outConnectionStructures.values().isEmpty() && !wrapSingleOutStructure) {
			return false;
		}
		return true;
	}

	public void setNoConnectionInStructure(StructNode pNoConnectionInStructure) {
		this.noConnectionInStructure = pNoConnectionInStructure;
	}

	public StructNode getNoConnectionInStructure() {
		return noConnectionInStructure;
	}

}
