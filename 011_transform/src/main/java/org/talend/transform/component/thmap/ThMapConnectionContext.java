/*
 * Keeps, for one external node, a change status for each incoming and outgoing connection since
 * the last resynchronize, and mirrors in the node's element parameters whether each side is in
 * sync. The change methods compare the node's actual connections, or reported edits, with the
 * tracked maps. They mark entries ADDED, REMOVED, SCHEMA_MODIFIED or CONN_MODIFIED and clear that
 * side's synced flag. resynchronize rebuilds the maps as NONE, snapshots the connection names and
 * sets the flag back, and checkRemovedConnections turns removed connections into their positions
 * in that snapshot.
 */
package org.talend.transform.component.thmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IExternalNode;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentUtils;

public class ThMapConnectionContext implements IConnectionContext {

	/**
	 * Status of a tracked connection relative to the last resynchronize; NONE means unchanged.
	 */
	private enum UpdateType {
		REMOVED, ADDED, SCHEMA_MODIFIED, CONN_MODIFIED, NONE
	};

	private static final String ELEMENT_INCONNECTIONS_SYNCED = "INCONNECTIONS_SYNCED";
	private static final String ELEMENT_OUTCONNECTIONS_SYNCED = "OUTCONNECTIONS_SYNCED";

	/**
	 * Node whose connections are read through ComponentUtils and whose element parameters hold the
	 * two synced flags.
	 */
	IExternalNode externalNode;

	/**
	 * Ordered and looked up by connection name through the name comparator, so a different
	 * IConnection object with the same name finds the same entry, and each name has at most one
	 * entry.
	 */
	private Map<IConnection, UpdateType> trackedInConnections;
	private Map<IConnection, UpdateType> trackedOutConnections;

	/**
	 * Connection names in connection order at the last resynchronize: the index of a removed
	 * connection is its position here, the position of its structure in the map.
	 */
	private List<String> syncedInNames;
	private List<String> syncedOutNames;

	/**
	 * Sorted indices into the synced name lists, filled by checkRemovedConnections and emptied by
	 * resynchronize; getRemovedConnectionIndices hands out these same list objects.
	 */
	private final List<Integer> removedInIndices = new ArrayList<>();
	private final List<Integer> removedOutIndices = new ArrayList<>();

	/**
	 * Starts with every current connection at NONE, the same state resynchronize builds, but
	 * leaves the synced element parameters untouched.
	 */
	public ThMapConnectionContext(IExternalNode externalNode) {
		this.externalNode = externalNode;
		this.trackedInConnections = convertToMap(ComponentUtils
				.getIncomingConnections(this.externalNode), UpdateType.NONE);
		this.trackedOutConnections = convertToMap(ComponentUtils
				.getOutgoingConnections(this.externalNode), UpdateType.NONE);
		this.syncedInNames = names(ComponentUtils.getIncomingConnections(this.externalNode));
		this.syncedOutNames = names(ComponentUtils.getOutgoingConnections(this.externalNode));
	}

	/**
	 * Keeps the connections' own order, unlike the tracked maps, which sort by name; the removed
	 * indices depend on this order.
	 */
	private static List<String> names(List<? extends IConnection> connections) {
		List<String> names = new ArrayList<>();
		for (IConnection connection : connections) {
			names.add(connection.getName());
		}
		return names;
	}

	/**
	 * Records which of the connections of the last resynchronize are missing from the actual ones,
	 * by their index then; getRemovedConnectionIndices gives them until the next check.
	 */
	public void checkRemovedConnections(List<? extends IConnection> actualConnections, ConnectionType type) {
		List<Integer> removedIndices = ConnectionType.IN.equals(type) ? removedInIndices : removedOutIndices;
		List<String> syncedNames = ConnectionType.IN.equals(type) ? syncedInNames : syncedOutNames;
		// Results of the previous check are discarded, so the indices describe only the latest
		// one.
		removedIndices.clear();
		// getRemovedConnections also marks the missing entries REMOVED and clears the synced flag;
		// a name not in the snapshot gives -1 and is skipped, and a repeated name resolves to its
		// first position.
		for (IConnection removed : getRemovedConnections(actualConnections, type)) {
			int index = syncedNames.indexOf(removed.getName());
			if (index >= 0) {
				removedIndices.add(index);
			}
		}
		// Removed connections arrive in name order, not connection order, so they are sorted: with
		// snapshot [c, a, b] and only a still present, b then c give indices 2 and 0, stored as
		// [0, 2].
		Collections.sort(removedIndices);
	}

	@Override
	public List<Integer> getRemovedConnectionIndices(ConnectionType type) {
		return ConnectionType.IN.equals(type) ? removedInIndices : removedOutIndices;
	}

	private static Map<IConnection, UpdateType> convertToMap(
			final List<? extends IConnection> connections,
			final UpdateType updateType) {
		// Anonymous TreeMap subclass filled in its instance initializer; elements that are not
		// IConnection are skipped, and a later connection with an already present name only
		// replaces the value.
		return new TreeMap<IConnection, UpdateType>(getConnectionComparator()) {
			private static final long serialVersionUID = 1L;

			{
				CollectionUtils.forAllDo(connections, new Closure() {
					@Override
					public void execute(Object input) {
						if (!(input instanceof IConnection))
							return;

						IConnection item = (IConnection) input;
						put(item, updateType);

					}
				});
			}
		};
	}

	private static Comparator<IConnection> getConnectionComparator() {
		return new Comparator<IConnection>() {
			@Override
			public int compare(IConnection c1, IConnection c2) {
				return c1.getName().compareTo(c2.getName());
			}
		};
	}

	/**
	 * Matches by name rather than identity; a null connection matches nothing, and neither do
	 * elements that are not IConnection.
	 */
	static boolean isConnectionInList(
			Collection<? extends IConnection> connections,
			final IConnection connection) {
		return CollectionUtils.exists(connections, new Predicate() {
			@Override
			public boolean evaluate(Object arg0) {
				if (!(arg0 instanceof IConnection) || connection == null)
					return false;

				return ((IConnection) arg0).getName().equals(
						connection.getName());
			}
		});
	}

	/**
	 * Collects, in the map's name order, the keys whose status equals expectedType.
	 */
	private static List<IConnection> convertToList(
			final Map<IConnection, UpdateType> trackedConnections,
			final UpdateType expectedType) {

		return new ArrayList<IConnection>() {

			private static final long serialVersionUID = 1L;

			{
				CollectionUtils.forAllDo(trackedConnections.keySet(),
						new Closure() {
							@Override
							public void execute(Object input) {
								if (!(input instanceof IConnection))
									return;

								IConnection item = (IConnection) input;
								UpdateType updateType = trackedConnections
										.get(item);
								if (expectedType.equals(updateType))
									add(item);
							}
						});

			}
		};
	}

	/**
	 * The flag lives on the node as an element parameter, so areConnectionsInSync reads it back
	 * from the node rather than from this object.
	 */
	public void setConnectionsSynced(ConnectionType type, boolean synced) {
		if (ConnectionType.IN.equals(type))
			ComponentUtils.setElementParameter(externalNode,
					ELEMENT_INCONNECTIONS_SYNCED, synced);
		else
			ComponentUtils.setElementParameter(externalNode,
					ELEMENT_OUTCONNECTIONS_SYNCED, synced);
	}

	@Override
	public boolean areConnectionsInSync(ConnectionType type) {
		if (ConnectionType.IN.equals(type))
			return ComponentUtils.getElementParameterBooleanValue(externalNode,
					ELEMENT_INCONNECTIONS_SYNCED, true);
		else
			return ComponentUtils.getElementParameterBooleanValue(externalNode,
					ELEMENT_OUTCONNECTIONS_SYNCED, true);

	}

	@Override
	public void resynchronize() {
		// Set connections to synced
		resynchronize(ConnectionType.IN);
		resynchronize(ConnectionType.OUT);
	}

	@Override
	public void resynchronize(ConnectionType type) {
		// Rereads the node's current connections for one side only; the other side's tracking and
		// flag stay as they are.
		switch (type) {
		case IN:
			this.trackedInConnections = convertToMap(ComponentUtils
					.getIncomingConnections(this.externalNode), UpdateType.NONE);
			this.syncedInNames = names(ComponentUtils.getIncomingConnections(this.externalNode));
			this.removedInIndices.clear();
			ComponentUtils.setElementParameter(externalNode,
					ELEMENT_INCONNECTIONS_SYNCED, true);
			break;
		case OUT:
			this.trackedOutConnections = convertToMap(ComponentUtils
					.getOutgoingConnections(this.externalNode), UpdateType.NONE);
			this.syncedOutNames = names(ComponentUtils.getOutgoingConnections(this.externalNode));
			this.removedOutIndices.clear();
			ComponentUtils.setElementParameter(externalNode,
					ELEMENT_OUTCONNECTIONS_SYNCED, true);
			break;
		default:
			break;
		}

	}

	public List<IConnection> getAddedConnections(
			List<? extends IConnection> actualConnections, ConnectionType type) {

		Map<IConnection, UpdateType> expectedConnections = ConnectionType.IN
				.equals(type) ? this.trackedInConnections
				: this.trackedOutConnections;

		// A connection counts as added when its name is untracked or marked REMOVED, so removing
		// and re-adding a name reports it as added. The result lists every ADDED entry, including
		// ones marked by earlier calls.
		for (IConnection actualCon : actualConnections)
			if (!expectedConnections.keySet().contains(actualCon)
					|| expectedConnections.get(actualCon).equals(
							UpdateType.REMOVED)) {
				expectedConnections.put(actualCon, UpdateType.ADDED);
				setConnectionsSynced(type, false);
			}

		return convertToList(expectedConnections,
				UpdateType.ADDED);
	}

	public List<IConnection> getRemovedConnections(
			List<? extends IConnection> actualConnections, ConnectionType type) {

		Map<IConnection, UpdateType> expectedConnections = ConnectionType.IN
				.equals(type) ? this.trackedInConnections
				: this.trackedOutConnections;

		// Iterates the live key set: iter.remove drops the entry, and put on an existing key only
		// replaces its value, which does not disturb the iterator.
		Iterator<IConnection> iter = expectedConnections.keySet().iterator();
		while (iter.hasNext()) {
			IConnection expectedCon = iter.next();
			UpdateType updateType = expectedConnections.get(expectedCon);
			if (!isConnectionInList(actualConnections, expectedCon)) {
				// A connection added and then removed since the last resynchronize leaves no
				// trace; any other missing one, including a modified one, is marked REMOVED.
				if (UpdateType.ADDED.equals(updateType))
					iter.remove();
				else {
					expectedConnections.put(expectedCon, UpdateType.REMOVED);
					setConnectionsSynced(type, false);
				}

			}
		}

		return convertToList(
				expectedConnections, UpdateType.REMOVED);
	}

	public List<? extends IConnection> getModifiedConnections(
			ConnectionType type) {
		List<IConnection> modifiedConnections;

		Map<IConnection, UpdateType> expectedConnections = ConnectionType.IN
				.equals(type) ? this.trackedInConnections
				: this.trackedOutConnections;

		// Only SCHEMA_MODIFIED entries are returned; CONN_MODIFIED ones are not listed here.
		modifiedConnections = convertToList(expectedConnections,
				UpdateType.SCHEMA_MODIFIED);

		return modifiedConnections;
	}

	public void metadataInputChanged(IODataComponent dataComponent) {
		IConnection connection = dataComponent.getConnection();
		UpdateType updateType = this.trackedInConnections.get(connection);
		// Only an already tracked input that was not newly added changes status, and only when
		// columns were added or removed; the output variant below skips the column check.
		if (updateType != null
				&& !UpdateType.ADDED.equals(updateType)
				&& (dataComponent.getRemoveMetadataColumns().size() > 0 || dataComponent
						.getNewMetadataColumns().size() > 0)) {
			this.trackedInConnections.put(connection,
					UpdateType.SCHEMA_MODIFIED);
			setConnectionsSynced(ConnectionType.IN, false);
		}
	}

	public void metadataOutputChanged(IODataComponent dataComponent) {
		IConnection connection = dataComponent.getConnection();
		UpdateType updateType = this.trackedOutConnections.get(connection);
		if (updateType != null && !UpdateType.ADDED.equals(updateType)) {
			this.trackedOutConnections.put(connection,
					UpdateType.SCHEMA_MODIFIED);
			setConnectionsSynced(ConnectionType.OUT, false);
		}
	}

	public void connectionModified(ConnectionType type,
			final String connectionName) {

		Map<IConnection, UpdateType> connectionsMap = type
				.equals(ConnectionType.IN) ? this.trackedInConnections
				: this.trackedOutConnections;

		Object conn = CollectionUtils.find(connectionsMap.keySet(),
				new Predicate() {
					@Override
					public boolean evaluate(Object connection) {
						return ((IConnection) connection).getName().equals(
								connectionName);
					}
				});

		// An unknown name leaves the map and the synced flag unchanged.
		if (conn == null)
			return;
		connectionsMap.put((IConnection) conn, UpdateType.CONN_MODIFIED);

		setConnectionsSynced(type, false);
	}

	public void clearConnectionStatus(ConnectionType type,
			IConnection connection) {
		Map<IConnection, UpdateType> connectionsMap = type
				.equals(ConnectionType.IN) ? this.trackedInConnections
				: this.trackedOutConnections;
		// Resets to NONE without touching the synced flag; an untracked connection gets a new
		// entry.
		connectionsMap.put(connection, UpdateType.NONE);
	}

}
