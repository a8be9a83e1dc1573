package org.talend.transform.components.utils;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

import java.util.Arrays;
import java.util.List;

import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionType;

/**
 * Provides an utility set methods to help handling standardized Transforms.
 */
public class StandardMapUtils {

	/**
	 * First obtains {@link MapElemNode} (connection node) at given connectionIndex then searches through
	 * the node to find which contains IO Expr value and returns that node.
	 *
	 * @param rootMapElemNode the element node to search within recursively; it usually is the root brother node
	 *            representing the connection brother stored within the current map/root element node
	 * @param connectionIndex the index of the connection to retrieve the IO node from
	 * @return the child {@link MapElemNode} node that contains IO Value; null if it doesn't exist
	 */
	public static MapElemNode getConnectionIoMapNode(MapElemNode rootMapElemNode, int connectionIndex) {
		// A missing connection yields null here, before any IO search is attempted.
		MapElemNode connectionNode = getConnectionMapElemNode(rootMapElemNode, connectionIndex);
		if (connectionNode == null) {
			return null;
		}
		return findNodeWithIOExpr(connectionNode);
	}

	/**
	 * Provides the corresponding connection {@link MapElemNode} identified by connectionIndex;
	 * Only supports multi:multi mapping of Wrapped structures.
	 *
	 * @param rootMapElemNode represents the element node to search within recursively; it usually is the root brother node
	 *            representing the connection brother stored within the current
	 *            map/root element node
	 * @param connectionIndex the index of the connection to retrieve the IO node from
	 * @return the child MapElemNode node that contains IO Value; null if it doesn't exist
	 */
	public static MapElemNode getConnectionMapElemNode(MapElemNode rootMapElemNode, int connectionIndex) {
		if (rootMapElemNode == null) {
			return null;
		}
		// check currentLookupIndex vs connectionIndex as there might be deleted nodes.
		int childrenSize = rootMapElemNode.getVisibleChildren().size();
		// Counts only children that qualify as connections, so connectionIndex is a position among
		// those, not among all visible children. Example: children [A deleted, B, C holding a url
		// IO] gives index 0 to B, and index 1 returns null.
		int currentLookupIndex = 0;
		for (int index = 0; index < childrenSize; index++) {
			MapElemNode mapElemNode = (MapElemNode) rootMapElemNode.getChildAt(index);
			// Children whose IO (or a descendant's IO) carries a url are left out of the count, so
			// they never shift the numbering of the remaining connections.
			if (mapElemNode.isStructElemExists() && mapElemNode.hasInheritsFrom() && !mapElemNode.isDeleted()
					&& !hasIoUrlValue(mapElemNode, true)) {
				if (currentLookupIndex == connectionIndex) {
					return mapElemNode;
				}
				currentLookupIndex++;
			}
		}
		return null;
	}

	/**
	 * Checks whether the targeted Transform IO map element node contains a properly formatted URL as a IO
	 *
	 * @param mapElemNode represents the map element node to check the IO map value of (as ex Read())
	 *            recursively; it usually is the root brother node representing the connection brother stored
	 *            within the current map/root element node
	 * @param includeChildren if set then will recursively check contained child elements
	 * @return true if the targeted mapElemNode or contained child mapElemNodes (if includeChildren is set) contain a
	 *         properly formatted URL as a IO expression
	 */
	public static boolean hasIoUrlValue(MapElemNode mapElemNode, boolean includeChildren) {
		if (mapElemNode == null) {
			return false;
		}
		// A null expression means the node has no IO of its own; descendants are then searched
		// only when includeChildren is set.
		String ioExpr = mapElemNode.getExprText(5);
		if (ioExpr == null) {
			if (includeChildren) {
				for (Object child : mapElemNode.getChildren()) {
					if (hasIoUrlValue((MapElemNode) child, includeChildren)) {
						return true;
					}
				}
				return false;
			}
			return false;
		}
		// The whole text must match. Read(, Write(, ReadURL( and WriteURL( forms qualify. At least
		// one character is needed inside the quotes and after the closing quote. Example:
		// WriteURL(repName="X",url="f",action="A") matches, but url="" does not.
		return ioExpr.matches("(Read|Write)(URL)?\\((.*)url=\\\"([^\\\"]+)\\\"(.+)"); //$NON-NLS-1$
	}

	/**
	 * Checks if the targeted rootMapElemNode is a Wrapped multi:multi mapping according to the connection
	 * type.
	 *
	 * @param rootMapElemNode represents the root element node of the current map
	 * @param type using ConnectionType.IN will check for Multiple Input in the targeted rootMapElemNode,
	 *            ConnectionType.OUT will check for Multiple Output according to the targeted
	 *            rootMapElemNode
	 * @param nonPayloadReps used to restrain the scope of Reps that might be considered as Wrappers; to
	 *            avoid false positive
	 * @return true if the targeted rootMapElemNode is a Wrapped multi:multi structure for targeted
	 *         connectionType false in all other cases
	 */
	public static boolean isGeneratedWrapperStructure(MapElemNode rootMapElemNode, ConnectionType type,
			String... nonPayloadReps) {
		if (rootMapElemNode == null) {
			return false;
		}
		StructNode structNode = rootMapElemNode.getStructNode();
		String defaultWrapperName = MultiConnectionStructCreator.getWrapperName(type);
		// The wrapper name for this connection type is checked first, so any other root is
		// rejected without looking at its children.
		if (!structNode.getName().equals(defaultWrapperName)) {
			return false;
		}
		Object[] allChildren = rootMapElemNode.getChildren();
		if (allChildren == null || allChildren.length == 0) {
			return false;
		}
		// Only the first child that is neither deleted nor missing its struct element decides the
		// result; later children are not examined.
		for (Object child : allChildren) {
			if (!(child instanceof MapElemNode)) {
				return false;
			}
			MapElemNode mapElemNode = (MapElemNode) child;
			// This node must be either a generated schema node or a generated payload node,
			// checked against the same rep list.
			if (!mapElemNode.isDeleted() && mapElemNode.isStructElemExists()) {
				if (!isGeneratedSchemaNode(mapElemNode, nonPayloadReps)
						&& !isGeneratedPayloadNode(mapElemNode, nonPayloadReps)) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the targeted rootMapElemNode is a potential Wrapped multi:multi mapping through IO mapping
	 * check without checking the connectionType.
	 *
	 * @param rootMapElemNode represents the root element node of the current map
	 * @return true if the rootMapElemNode contains IO without URL value (ex: empty
	 *         <tt>WriteURL(url='',repName='DataBase Connection-Manager',action='CREATE')</tt>
	 *         ,<tt>ReadURL(url='',repName='DataBase Connection-Manager',action="CREATE")</tt> in the
	 *         mapping of root elements;
	 *         false is returned if a root element has no IO expression; may
	 *         return false positive when the mapping has a particular configuration of unused IO Values
	 */
	public static boolean supportsMultiConnections(MapElemNode rootMapElemNode) {
		if (rootMapElemNode == null) {
			return false;
		}
		Object[] allChildren = rootMapElemNode.getChildren();
		if (allChildren == null || allChildren.length == 0) {
			return false;
		}
		// Returns true as soon as one live child's IO node has no url. A live child with no IO
		// node at all makes the result false. When every live child has a url IO, or no child is
		// live, the loop ends and false is returned.
		for (Object child : allChildren) {
			if (!(child instanceof MapElemNode)) {
				return false;
			}
			MapElemNode mapElemNode = (MapElemNode) child;
			if (!mapElemNode.isDeleted() && mapElemNode.isStructElemExists()) {
				MapElemNode ioNode = findNodeWithIOExpr(mapElemNode);
				if (ioNode == null) {
					return false;
				}
				if (!StandardMapUtils.hasIoUrlValue(ioNode, false)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the targeted ioNode expected Representation using the targeted rep parameter for both generic
	 * and legacy type WriteUrl() formats for compatibility.
	 *
	 * @param ioNode expected to be an IO Map element node; used to get the ex. 'Record' in (IO)
	 *            <tt>WriteURL(repName='Record')</tt> typically
	 * @param rep expected TDM auto-generated Rep value to check against; ex: Record
	 * @return true when the targeted ioNode has the exact same rep parameter else false
	 */
	public static boolean hasExpectedIoRep(MapElemNode ioNode, String rep) {
		if (ioNode == null) {
			return false;
		}
		// When both an effective rep and an expression exist, the rep type name decides and the
		// expression text is ignored.
		RepRuntime ioNodeRepRuntime = ioNode.getEffectiveRep(); // Relevant for generated types.
		String exprText = ioNode.getExprText(5);
		if (exprText != null && ioNodeRepRuntime != null) { // generated schema, wrapper, recipe, etc.
			return ioNodeRepRuntime.getRepType().getName().equals(rep);
		}
		if (exprText == null) { // legacy type
			return false;
		}
		// The legacy form needs an exact double-quoted match. Example: rep "Record" matches
		// repName="Record" but not repName='Record'.
		return exprText.contains("repName=\"" + rep + "\""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Checks if the targeted rootMapElemNode is an auto-generated connection schema type.
	 *
	 * @param connectionMapElemNode represents the root element node of the current map
	 * @param schemaReps used to restrain the scope of Reps that might be considered as connection
	 *            transient schemas types; allowed to have false positives as schemaReps is using an
	 *            exclusion logic
	 * @return true if the targeted connectionMapElemNode is a Multi:Mapping generated type; false in all
	 *         other cases
	 */
	static boolean isGeneratedSchemaNode(MapElemNode connectionMapElemNode, String... schemaReps) {
		if (connectionMapElemNode == null) {
			return false;
		}
		StructNode structNode = connectionMapElemNode.getInheritsFrom();
		if (structNode == null) {
			return false;
		}
		RuntimeElemNode connectionNodeRoot = structNode.getRootElem();
		if (connectionNodeRoot == null) {
			return false;
		}
		List children = connectionMapElemNode.getVisibleChildren();
		// A generated schema connection has exactly one visible child, which must be iterable and
		// inherit from a structure.
		if (children.size() != 1) {
			return false;
		}
		RuntimeElemNode onlyChild = (RuntimeElemNode) children.get(0);
		if (!onlyChild.canIter() || !onlyChild.hasInheritsFrom()) {
			return false;
		}

		MapElemNode connectionIoMapNode = findNodeWithIOExpr(connectionMapElemNode);
		if (connectionIoMapNode == null) {
			return false;
		}
		List<String> schemaRepsList = Arrays.asList(schemaReps);
		RepRuntime repRuntime = connectionIoMapNode.getRepRuntime();
		// Holds only when the connection node itself carries the IO expression (not a descendant)
		// and its rep name is listed in schemaReps.
		if (connectionMapElemNode.equals(connectionIoMapNode) && schemaRepsList.contains(repRuntime.getRepType().getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the targeted connectionMapNode represents a payload connection when used for output or input
	 * mapping; kind of reverse checking the {@link #isGeneratedSchemaNode(MapElemNode, String...)} by
	 * definitions; ex: multi Read() to multi Record...
	 *
	 * @param rootMapElemNode represents the root element node of the current map
	 * @param mapElemIndex the index of the connection to get the map element node brother;
	 *            starts from 0 to <tt>size()</tt> of the list of connections monitored internally
	 * @param nonPayloadReps used to restrain the scope of Reps that might be considered as potential payloads;
	 *            must include all non-payload reps
	 * @return true if the targeted rootMapElemNode contain a connection identified by connection index and is a
	 *         Multi:Mapping generated type; false in all other cases
	 */
	public static boolean isGeneratedPayloadNode(MapElemNode rootMapElemNode, int mapElemIndex,
			String... nonPayloadReps) {
		MapElemNode connectionMapElemNode = getConnectionMapElemNode(rootMapElemNode, mapElemIndex);
		if (connectionMapElemNode == null) {
			return false;
		}
		return isGeneratedPayloadNode(connectionMapElemNode, nonPayloadReps);
	}

	/**
	 * Checks if the targeted connectionMapNode represents a payload connection when used for output or input
	 * mapping; kind of reverse checking the {@link #isGeneratedSchemaNode(MapElemNode, String...)} by
	 * definitions; ex: multi Read() to multi Record...
	 *
	 * @param connectionMapElemNode represents a connection from a rootMapElemNode
	 * @param nonPayloadReps used to restrain the scope of Reps that might be considered as potential payloads;
	 *            must include all non-payload reps
	 * @return true if the targeted connectionMapNode is a Multi:Mapping generated payload type; false in all
	 *         other cases
	 */
	public static boolean isGeneratedPayloadNode(MapElemNode connectionMapElemNode, String... nonPayloadReps) {
		if (connectionMapElemNode == null) {
			return false;
		}
		MapElemNode connectionIoMapNode = findNodeWithIOExpr(connectionMapElemNode);
		if (connectionIoMapNode == null) { // not generated yet
			if (!connectionMapElemNode.hasInheritsFrom()) { // referenced schema
				return false;
			}
			connectionIoMapNode = connectionMapElemNode;
		}
		List<String> nonPayloadRepsList = Arrays.asList(nonPayloadReps);
		// A null effective rep is looked up as an empty name in nonPayloadReps.
		RepRuntime repRuntime = connectionIoMapNode.getEffectiveRep();
		/*
		 * connectionIoMapNode is the direct first child of the wrapper connectionMapElemNode
		 * => connectionIoMapNode is the payload connection of interest
		 */
		if (!connectionMapElemNode.equals(connectionIoMapNode)
				&& connectionMapElemNode.getAllChildAt(0).equals(connectionIoMapNode)
				&& !nonPayloadRepsList.contains(repRuntime != null ? repRuntime.getName() : "")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * First checks whether the mapElemNode contains an IO Expr else will cascade the search through the
	 * children nodes; the first child which contains the IO Expr property is returned...
	 *
	 * @param mapElemNode the targeted node to search within
	 * @return the first encountered node with IO expr within the mapElemNode or its descendants;
	 *         else null if not found
	 */
	public static MapElemNode findNodeWithIOExpr(MapElemNode mapElemNode) {
		if (mapElemNode == null) {
			return null;
		}
		// A node qualifies only with a ReadURL or WriteURL prefix and an inherited structure. The
		// search is depth-first in child order, and the first match wins.
		String exprText = mapElemNode.getExprText(5);
		if (exprText != null && (exprText.startsWith("ReadURL") || exprText.startsWith("WriteURL")) //$NON-NLS-1$ //$NON-NLS-2$
				&& mapElemNode.getInheritsFrom() != null) {
			return mapElemNode;
		}
		for (Object element : mapElemNode.getReadOnlyChildren()) {
			MapElemNode child = (MapElemNode) element;
			MapElemNode nodeWithIo = findNodeWithIOExpr(child);
			if (nodeWithIo != null) {
				return nodeWithIo;
			}
		}
		return null;
	}

	/**
	 * Returns true once the number of live children without a url IO exceeds
	 * mainConnections.size(). Example: with 2 connections, the third such child returns true.
	 */
	public static boolean hasElemNodesWithNoConnection(List<? extends IConnection> mainConnections,
			MapElemNode rootMapElemNode) {
		List mapElemNodes = rootMapElemNode.getVisibleChildren();
		int connectionIndex = 0;
		// count previous connections to handle case where the first connection is a deleted element
		for (int index = 0; index < mapElemNodes.size(); index++) {
			MapElemNode mapElemNode = (MapElemNode) mapElemNodes.get(index);
			if (!mapElemNode.isDeleted() && mapElemNode.isStructElemExists()) {
				MapElemNode mapElemIoNode = getConnectionIoMapNode(rootMapElemNode, index);
				if (mapElemIoNode == null || !hasIoUrlValue(mapElemIoNode, false)) {
					if (connectionIndex >= mainConnections.size()) {
						return true;
					}
					connectionIndex++;
				}
			}
		}
		return false;
	}

	/**
	 * A null structure leaves the map untouched. The map is marked modified and saved only after
	 * an IN or OUT structure has been set.
	 */
	public static void resetStructure(MapNode mapNode, StructNode structure, ConnectionType connectionType) {
		if (structure == null) {
			return;
		}
		switch (connectionType) {
		case IN: {
			mapNode.setInputStruct(structure);
			break;
		}
		case OUT: {
			mapNode.setOutputStruct(structure);
			break;
		}
		default:
			return;
		}
		mapNode.modified(0);
		mapNode.uiSave();
	}

	/**
	 * For OUT, the getNextMap chain is followed to its last map. Example: A -> B -> C gives C for
	 * OUT and A for IN. Other types give null.
	 */
	public static MapNode getCorrespondingMapNode(ConnectionType type, MapNode currentMapNode) {
		switch (type) {
		case IN: {
			return currentMapNode;
		}
		case OUT: {
			MapNode finalMapNode = currentMapNode;
			while (finalMapNode != null && finalMapNode.getNextMap() != null) {
				finalMapNode = finalMapNode.getNextMap();
			}
			return finalMapNode;
		}
		default:
			return null;
		}
	}

	public static MapElemNode getCorrespondingMapElem(ConnectionType type, MapNode currentMapNode) {
		if (currentMapNode == null) {
			return null;
		}
		MapNode correspondingMap = getCorrespondingMapNode(type, currentMapNode);
		return ConnectionType.IN.equals(type) ? correspondingMap.getInputMapElem() : correspondingMap.getOutputMapElem();
	}

	public static StructNode getCorrespondingStructure(ConnectionType type, MapNode currentMapNode) {
		if (currentMapNode == null) {
			return null;
		}
		MapNode correspondingMap = getCorrespondingMapNode(type, currentMapNode);
		return ConnectionType.IN.equals(type) ? correspondingMap.getInputStruct() : correspondingMap.getOutputStruct();
	}

	public static RepRuntime getCorrespondingRepRuntime(ConnectionType type, MapNode currentMapNode, int connectionIndex) {
		MapElemNode rootMapElemNode = getCorrespondingMapElem(type, currentMapNode);
		if (rootMapElemNode == null) {
			return null;
		}
		// The indexed connection lookup is used only for multi-connection roots or the older
		// wrapped single-schema case; otherwise the root itself is the IO node.
		boolean isMultiConnectionsSupported = supportsMultiConnections(rootMapElemNode)
				|| ComponentCompatibilityUtils.isOldWrappedSingleSchemaConnection(type, currentMapNode);
		MapElemNode ioConnectionNode = isMultiConnectionsSupported ? getConnectionIoMapNode(rootMapElemNode, connectionIndex)
				: rootMapElemNode;
		// With no IO node for that index, the map-level rep runtime of the corresponding map is
		// returned instead.
		if (ioConnectionNode == null) {
			MapNode correspondingMap = getCorrespondingMapNode(type, currentMapNode);
			return ConnectionType.IN.equals(type) ? correspondingMap.getInputRepRuntime()
					: correspondingMap.getOutputRepRuntime();
		}
		return ioConnectionNode.getEffectiveRep();
	}

	public static boolean isSchemaTypeMapping(ConnectionType type, MapNode mapNode, String[] schemaTypeReps) {
		MapNode refMap = getCorrespondingMapNode(type, mapNode);
		if (refMap != null) {
			// Only the map-level rep runtime is consulted here; a null rep gives false.
			RepRuntime repRuntime = ConnectionType.IN.equals(type) ? refMap.getInputRepRuntime()
					: refMap.getOutputRepRuntime();
			return repRuntime == null ? false
					: Arrays.asList(schemaTypeReps).contains(repRuntime.getRepType().getName());
		}
		return false;
	}

	public static boolean isSchemaTypeMapping(MapElemNode mapElemNode, String[] schemaTypeReps) {
		if (mapElemNode == null) {
			return false;
		}
		MapElemNode ioElemNode = findNodeWithIOExpr(mapElemNode);
		// When no IO expression is found below, the node's own rep runtime is used.
		if (ioElemNode == null) {
			ioElemNode = mapElemNode;
		}
		RepRuntime repRuntime = ioElemNode.getRepRuntime();
		return repRuntime == null ? false : Arrays.asList(schemaTypeReps).contains(repRuntime.getRepType().getName());
	}

	public static boolean isPayloadTypeConnection(ConnectionType type, MapElemNode rootMapElemNode, int mapElemIndex,
			String[] nonPayloadReps) {
		if (rootMapElemNode == null) {
			return false;
		}
		// Single-connection or old wrapped maps are judged at map level, and mapElemIndex is then
		// ignored.
		if (!supportsMultiConnections(rootMapElemNode)
				|| ComponentCompatibilityUtils.isOldWrappedSingleSchemaConnection(type, rootMapElemNode.getMapNode())) {
			return ComponentCompatibilityUtils.isPayloadTypeMapping(type, rootMapElemNode.getMapNode(), nonPayloadReps);
		}
		MapElemNode ioMapElemNode = getConnectionIoMapNode(rootMapElemNode, mapElemIndex);
		if (ioMapElemNode == null) {
			return false;
		}
		// Matching any one non-payload rep is enough to reject the connection.
		for (String nonPayloadRep : nonPayloadReps) {
			if (hasExpectedIoRep(ioMapElemNode, nonPayloadRep)) {
				return false;
			}
		}
		return true;
	}

	public static boolean requiresMultipleIO(ConnectionType type, MapNode mapNode) {
		if (mapNode == null) {
			return false;
		}
		MapElemNode rootMapElemNode = getCorrespondingMapElem(type, mapNode);
		return supportsMultiConnections(rootMapElemNode);
	}

	public static RepRuntime getCorrespondingRepRuntime(ConnectionType type, MapNode mapNode) {
		MapElemNode rootMapElemNode = getCorrespondingMapElem(type, mapNode);
		if (rootMapElemNode == null) {
			return null;
		}
		return rootMapElemNode.getEffectiveRep();
	}

	/**
	 * Provides the connection {@link MapElemNode} also referenced as connection brother (mapNode must be
	 * previously validated to contain multiple IO mapping)
	 *
	 * @param orderedMainConnections the ordered connections list reference
	 * @param connection the connection to get its associated child map element node
	 * @param mapNode the mapNode to get the connection brothers from
	 * @param type the connection type
	 * @return the matching connection map element node; null in all other cases
	 * @see StandardMapUtils#getConnectionMapElemNode(MapElemNode, int) in case you have the index of the
	 *      connection instead of the connection object itself
	 */
	public static MapElemNode getConnectionMapElemNode(List<? extends IConnection> orderedMainConnections,
			IConnection connection, MapNode mapNode, ConnectionType type) {
		// The position in orderedMainConnections is used as the connection number among the
		// qualifying children of the root.
		int connectionIndex = ComponentUtils.getConnectionIndex(orderedMainConnections, connection);
		MapElemNode rootMapElemNode = getCorrespondingMapElem(type, mapNode);
		return getConnectionMapElemNode(rootMapElemNode, connectionIndex);
	}

	public static String findConnectionRecordPath(List<? extends IConnection> transformConnections,
			IConnection transformConnection, ConnectionType type, MapNode mapNode) {
		if (mapNode == null) {
			return ""; //$NON-NLS-1$
		}
		MapElemNode mapElemNode = getCorrespondingMapElem(type, mapNode);
		if (mapElemNode == null) {
			return ""; //$NON-NLS-1$
		}
		// Connections are matched by name; the first name match decides, and its list position is
		// used as the connection index.
		for (int index = 0; index < transformConnections.size(); index++) {
			IConnection conn = transformConnections.get(index);
			if (transformConnection.getName().equals(conn.getName())) {
				MapElemNode connectionIoNode = StandardMapUtils.getConnectionIoMapNode(mapElemNode, index);
				if (connectionIoNode != null) {
					return connectionIoNode.getPathToRoot('/');
				}
				break;
			}
		}
		// Fallback when the name is absent or no IO node exists. Example: root "Input" and
		// connection "row1" give "/Input/row1".
		return "/" + mapElemNode.getName() + "/" + transformConnection.getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean requiresMultipleSources(MapNode mapNode, INode node) {
		// Multiple sources are needed only when the input side needs multiple IO and the
		// single-wrapper-source case does not apply.
		if (StandardMapUtils.requiresMultipleIO(ConnectionType.IN, mapNode)
				&& !ComponentCompatibilityUtils.isSingleWrapperSourceOnly(mapNode, node)) {
			return true;
		}
		return false;
	}

	public static boolean requiresMultipleResults(MapNode mapNode, INode node) {
		// Same rule as requiresMultipleSources, applied to the output side.
		if (StandardMapUtils.requiresMultipleIO(ConnectionType.OUT, mapNode)
				&& !ComponentCompatibilityUtils.isSingleWrapperResultOnly(mapNode, node)) {
			return true;
		}
		return false;
	}

}
