/*
 * Builds a wrapper structure that holds one collection structure per main connection, for either
 * the input or the output side of a map. createStructure walks the connections in order and picks
 * one of three things for each: a payload used as is or wrapped in an inherited collection, an
 * existing schema collection, or a new collection around a record structure built by an
 * IRecordStructCreator. It then hands the list to StructFactory to make the wrapper and points
 * each rep's row element path at the wrapper root. getConnectionStructures reads the
 * per-connection structures back from a map tree, and deletePreviousWrapperStructures removes the
 * wrapper file and the files named after each connection.
 */
package org.talend.transform.components.utils;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StructFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.TableReader;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class MultiConnectionStructCreator {

	/**
	 * Used as the last path segment of the input-side wrapper; deletePreviousWrapperStructures
	 * deletes by the same name.
	 */
	public static final String INPUT_WRAPPER_STRUCT_NAME = "InputWrapper"; //$NON-NLS-1$

	public static final String OUTPUT_WRAPPER_STRUCT_NAME = "OutputWrapper"; //$NON-NLS-1$

	/**
	 * Returns null for any ConnectionType other than IN and OUT.
	 */
	public static String getWrapperName(ConnectionType connectionType) {
        switch (connectionType) {
        case IN:
            return INPUT_WRAPPER_STRUCT_NAME;
        case OUT:
            return OUTPUT_WRAPPER_STRUCT_NAME;
        default:
            return null;
        }
	}

	/**
	 * Default creator: it builds each record structure from the connection's metadata table
	 * through SingleConnectionStructCreator with isRecordStruct true, and takes the record name
	 * from the interface default.
	 */
	public static IRecordStructCreator getRecordStructCreator(final EditorApi editorApi) {
		return new IRecordStructCreator() {
			@Override
			public StructNode createRecordStruct(IConnection connection, String structContainerPath, IProject iProject,
					BaseTypeNode defaultRep) throws Exception {
				return SingleConnectionStructCreator.createSingleConnectionStruct(editorApi, connection, structContainerPath,
						iProject, defaultRep, true);
			}
		};
	}

    /**
     * Creates the wrapper structure, using the default record struct creator when none is given.
     *
     * @param schemaConnectionStructs
     *            the existing schema structures by connection
     * @param payloadConnectionStructs
     *            the existing payload structures by connection
     * @return the wrapper structure
     * @throws Exception
     */
	public static StructNode createStructure(EditorApi editorApi, IProject iProject, String structContainerPath,
			List<? extends IConnection> mainConnections,final Map<IConnection, StructNode> schemaConnectionStructs,
            final Map<IConnection, StructNode> payloadConnectionStructs,
			BaseTypeNode defaultRep, ConnectionType connectionType, IRecordStructCreator recordStructCreator,
			boolean loopOnPayloadNodes) throws Exception {
		// A null creator is replaced here so that the runtime-level overload can call it without
		// checking.
		if (recordStructCreator == null) {
			recordStructCreator = getRecordStructCreator(editorApi);
		}
		return createStructure(editorApi.getRuntime(), iProject, structContainerPath, mainConnections, schemaConnectionStructs, payloadConnectionStructs,
				defaultRep, connectionType, recordStructCreator, loopOnPayloadNodes);
	}


	/**
	 * Creates the wrapper structure holding one collection structure per main connection.
	 *
	 * @return the wrapper structure
	 * @throws Exception
	 */
	public static StructNode createStructure(RuntimeEngineInternal runtime, IProject iProject, String structContainerPath,
			List<? extends IConnection> mainConnections, Map<IConnection, StructNode> schemaConnectionStructs,
			Map<IConnection, StructNode> payloadConnectionStructs, BaseTypeNode defaultRep, ConnectionType connectionType,
			IRecordStructCreator recordStructCreator, boolean loopOnPayloadNodes) throws Exception {
		// Filled in connection order; getOrCreateConnectionName scans this list to avoid name
		// clashes, so each structure must be added before the next connection is named.
		List<StructNode> connectionNodeStructures = new LinkedList<StructNode>();
		// Adds a separator only for a non-empty container, e.g. "maps" becomes "maps/" while ""
		// stays "", so names resolve at the top level.
		structContainerPath = structContainerPath + (structContainerPath.isEmpty() ? "" : "/");
		for (IConnection connection : mainConnections) {
		    // Either lookup may be null: no payload entry means a record-based collection is
		    // built, and no schema entry means nothing is reused.
		    StructNode payloadStruct = payloadConnectionStructs.get(connection);
		    StructNode schemaStruct = schemaConnectionStructs.get(connection);

			String connectionName = getOrCreateConnectionName(connectionNodeStructures, connection);
			String connectionNodeStructurePath = structContainerPath + connectionName;
			if (payloadStruct == null) { // no payload, record struct:
				boolean hasRecordStruct = false;
				String recordStructPath = structContainerPath + recordStructCreator.getRecordStructName(connectionName);
				// reusing existing schemaStruct :
				if (schemaStruct != null) {
					// An existing schema collection is expected to hold its record as the first
					// child of its root; when that child inherits from a structure, that
					// structure's name replaces the default record path.
					RuntimeElemNode recordElem = (RuntimeElemNode)schemaStruct.getRootElem().getChildAt(0);
					if(recordElem.getInheritsFrom()!=null) {
					recordStructPath = structContainerPath + recordElem.getInheritsFrom().getName();
						hasRecordStruct = true;
					}
					// The collection path follows the existing schema structure's resource name
					// even when its record is not reused.
					connectionNodeStructurePath = structContainerPath + schemaStruct.getResource().getName();
				}
				// create record Struct and create collectionStruct
				StructNode recordStruct = recordStructCreator.createRecordStruct(connection, recordStructPath, iProject,
						defaultRep);
				// Reuse happens only when both the schema structure and its inherited record were
				// found; otherwise a new collection wraps the record just built. The record
				// structure is created or reused at recordStructPath in both cases.
				if(schemaStruct!=null && hasRecordStruct) {
				    // reuse the existing schema structure
                    connectionNodeStructures.add(schemaStruct);
				}else {
					connectionNodeStructures.add(StructFactory.createStructCollection(runtime, connectionNodeStructurePath,
							recordStruct));
				}
			} else { // Payload structure
				// A payload whose root has exactly one visible child inheriting from another
				// structure already is a collection and is used directly; any other payload is
				// wrapped.
				if (isStructCollection(payloadStruct)) {
					connectionNodeStructures.add(payloadStruct);
				} else {
					StructNode payloadNode = createPayloadNode(runtime, connectionNodeStructurePath,
							payloadStruct, loopOnPayloadNodes);
					connectionNodeStructures.add(payloadNode);
				}
			}
		}
		// The wrapper is created with no rep (null is passed), so defaultRep is added just below.
		StructNode wrapperStructure = createWrapperStructure(
		        runtime,
		        iProject, 
		        structContainerPath, 
		        null, 
		        connectionNodeStructures, 
		        getWrapperName(connectionType));
		// The rep is added, but the default rep is cleared to null rather than set to it.
		wrapperStructure.addRep(defaultRep, null);
		wrapperStructure.setDefaultRep(null);
		// setup rowElemPath
		String rowElemPath = wrapperStructure.getRootElem().getIdentifyingPath();
		// Every rep under this header gets the wrapper root's identifying path as its row element
		// path; a null iterator leaves the reps untouched.
		BaseNode repHeader = wrapperStructure.getHeader(162);
		Iterator<?> repChildrenIt = repHeader.allChildren();
		while (repChildrenIt != null && repChildrenIt.hasNext()) {
			RepNode repChild = (RepNode) repChildrenIt.next();
			repChild.setRowElemPath(rowElemPath);
		}
		// Marked modified and saved only after all rep changes, so the saved wrapper includes the
		// row element paths.
		wrapperStructure.modified(0);
		wrapperStructure.uiSave();
		return wrapperStructure;
	}

    /**
     * Builds a collection that inherits from the payload and types its row element by the payload
     * root; max occurrences is set to -1 when looping is requested or the payload root's group
     * type is 2.
     */
    private static StructNode createPayloadNode(RuntimeEngineInternal runtime, String connectionNodeStructurePath,
			StructNode payloadStruct, boolean loopOnPayloadNodes) {
		StructNode payloadNode = StructFactory.createInheritedStructCollection(runtime, connectionNodeStructurePath,
				payloadStruct);
		ElemNode rootElem = payloadNode.getRootElem();
		// Assumes the inherited collection's root holds its row element at index 0.
		ElemNode payloadChild = (ElemNode) rootElem.getChildAt(0);
		ElemNode payloadStructRoot = payloadStruct.getRootElem();
		payloadChild.setElemGroupDataType(payloadStructRoot);
		if (loopOnPayloadNodes||(payloadStructRoot.getGroupType() ==2)) {
			payloadChild.setOccurMaxTimes(-1);
			payloadNode.modified(0);
		}
		payloadNode.modified(0);
		payloadNode.uiSave();
		return payloadNode;
	}

	/**
	 * Get connection's name or create one with the same 'base' but with included (sub)index suffix.
	 *
	 * @param collectionNodes
	 * @param connection
	 */
	private static String getOrCreateConnectionName(List<StructNode> collectionNodes, IConnection connection) {
		// Splits a name such as "row_3" into prefix "row" and suffix 3; any other shape keeps the
		// full name as prefix with suffix 1. Each existing collection with the same prefix raises
		// the suffix past its own: e.g. for connection "row" after "row" and "row_2", the suffix
		// goes 1 to 2 to 3, giving "row_3". Order matters: after "row_2" then "row" it reaches 3
		// and the bare "row" no longer changes it.
		int connectionNameSuffix = 1;
		String connectionNamePrefix = connection.getName();
		String[] connectionNameSplit = connectionNamePrefix.split("_");
		if (connectionNameSplit.length == 2 && StringUtils.isNumeric(connectionNameSplit[1])) {
			connectionNamePrefix = connectionNameSplit[0];
			connectionNameSuffix = Integer.parseInt(connectionNameSplit[1]);
		}
		for (StructNode collectionNode : collectionNodes) {
			String collectionName = collectionNode.getName();
			String[] splitNames = collectionName.split("_");
			// Any exception thrown while comparing, such as from Integer.parseInt, skips that
			// collection instead of aborting the naming.
			try {
				if (connectionNamePrefix.equals(splitNames[0]) && (splitNames.length == 1 || (splitNames.length == 2 && StringUtils.isNumeric(splitNames[1])))) {
					if (splitNames.length == 1 && connectionNameSuffix == 1) {
						connectionNameSuffix = 2;
						continue;
					} else if (splitNames.length == 2 && StringUtils.isNumeric(splitNames[1])) {
						int currentSuffix = Integer.parseInt(splitNames[1]);
						if (connectionNameSuffix <= currentSuffix) {
							connectionNameSuffix = ++currentSuffix;
						}
					}
				}
			} catch (Exception e) {

			}
		}
		// With suffix 1 the original name is returned unchanged, so "row_1" with no clash stays
		// "row_1".
		return connectionNameSuffix == 1 ? connection.getName() : connectionNamePrefix + "_" + String.valueOf(connectionNameSuffix);
	}

	/**
	 * Null gives false; otherwise true only for a root with exactly one visible child that
	 * inherits from another structure.
	 */
	private static boolean isStructCollection(StructNode structNode) {
		if (structNode == null) {
			return false;
		}
		RuntimeElemNode rootElem = structNode.getRootElem();
		List children = rootElem.getVisibleChildren();
		if (children.size() != 1) {
			return false;
		}
		RuntimeElemNode child = (RuntimeElemNode) children.get(0);
		if (child.getInheritsFrom() != null) {
			return true;
		}
		return false;
	}



	/**
	 * The wrapper is placed at the container path plus the wrapper name; a rep is added and made
	 * default only when one is given.
	 */
	private static StructNode createWrapperStructure(RuntimeEngineInternal runtime, IProject iProject,
			String structContainerPath, BaseTypeNode wrapperStructRep, List<StructNode> collectionNodes, String wrapperStructName) {
		StructNode structure = StructFactory.createStructWrapper(iProject, runtime, structContainerPath + wrapperStructName, collectionNodes);
		if (wrapperStructRep != null) {
			structure.addRep(wrapperStructRep, null);
			structure.setDefaultRep(structure.getRepByType(wrapperStructRep));
		}
		structure.uiSave();
		return structure;
	}

	/**
	 * Check if a connection recordStructure must be updated against the connectionStructure.
	 *
	 * @param connection the connection to inspect
	 * @param connectionNodeRootElem the connection structure root elem.
	 * @return true or false
	 */
	public static boolean needUpdate(IConnection connection, RuntimeElemNode connectionNodeRootElem) {
		// Reports true when the shape can't be matched to the metadata: null root, null or several
		// root children, or an empty row. With no metadata table it reports false unless one of
		// the first two checks has already fired.
		if (connectionNodeRootElem == null) {
			return true;
		}
		List rootChildren = connectionNodeRootElem.getVisibleChildren();
		if (rootChildren == null || rootChildren.size() > 1) {
			return true;
		}
		if (connection.getMetadataTable() == null) {
			return false;
		}
		if (rootChildren.isEmpty()) {
			return true;
		}
		// The row element is followed to the structure it inherits from, so columns are compared
		// against the record structure itself.
		RuntimeElemNode rowElemNode = (RuntimeElemNode) rootChildren.get(0);
		if (rowElemNode.getInheritsFrom() != null) {
			rowElemNode = rowElemNode.getInheritsFrom().getRootElem();
		}
		List children = rowElemNode.getVisibleChildren();
		if (children == null || children.isEmpty()) {
			return true;
		}
		// Compares by position: the count first, then each child's name against the column label
		// and its data type against TableReader.setupType; e.g. columns (id, name) against
		// children (name, id) need an update. Children that are not RuntimeElemNode are skipped
		// but still counted.
		if (children.size() != connection.getMetadataTable().getListColumns().size()) {
			return true;
		}
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof RuntimeElemNode) {
				RuntimeElemNode child = (RuntimeElemNode) children.get(i);
				if (!child.getName().equals(connection.getMetadataTable().getListColumns().get(i).getLabel())) {
					return true;
				}
				if (child.getDataType() != TableReader.setupType(connection.getMetadataTable().getListColumns().get(i), null)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pairs each connection with the map element at a running index that skips removedIndices,
	 * e.g. removed {1} maps connections 0, 1, 2 to elements 0, 2, 3. A missing element maps to
	 * null. Otherwise the element's inherited structure is stored when its io node equals it or is
	 * null and includeGeneratedSchemaStructs is set, or when its io node differs and
	 * includeInheritedPayloadStructs is set. The LinkedHashMap keeps connection order.
	 */
	public static Map<IConnection, StructNode> getConnectionStructures(MapElemNode rootMapElemNode, List<? extends IConnection> connections, boolean includeInheritedPayloadStructs, boolean includeGeneratedSchemaStructs, boolean addAllConnections, Collection<Integer> removedIndices) {

		Map<IConnection, StructNode> connectionToStructs = new LinkedHashMap<IConnection, StructNode>();
		int mapElemNodeIndex = 0;
		for (int connectionIndex = 0; connectionIndex < connections.size(); connectionIndex++) {
			IConnection connection = connections.get(connectionIndex);
			// Pre-inserting null keeps connections that match neither inclusion flag in the
			// result.
			if (addAllConnections) {
				connectionToStructs.put(connection, null);
			}
			while (removedIndices.contains(mapElemNodeIndex)) { // skip removed map element indexes
				mapElemNodeIndex++;
			}
			MapElemNode connectionNode = StandardMapUtils.getConnectionMapElemNode(rootMapElemNode, mapElemNodeIndex);
			MapElemNode connectionIoNode =  connectionNode == null? null : StandardMapUtils.getConnectionIoMapNode(rootMapElemNode, mapElemNodeIndex);
			mapElemNodeIndex++;
			if (connectionNode == null) {
				connectionToStructs.put(connection, null);
			} else {
				boolean hasIoOnConnectionNode = connectionNode.equals(connectionIoNode);
				if (includeGeneratedSchemaStructs && (hasIoOnConnectionNode||connectionIoNode==null)) {
					connectionToStructs.put(connection, connectionNode.getInheritsFrom());
				} else if (includeInheritedPayloadStructs && connectionIoNode!=null && !hasIoOnConnectionNode) {
					connectionToStructs.put(connection, connectionNode.getInheritsFrom());
				}
			}
		}
		return connectionToStructs;

	}

	/**
	 * Deletes the side's wrapper file, then each connection's file by plain connection name, plus
	 * its record structure file when the configuration holds no payload struct for it.
	 */
	public static void deletePreviousWrapperStructures(String mapContainerPath, MapCreationComponentConfiguration thMapConfig, ConnectionType type) {
		TransformResourceUtil.deletePhysicalStructStudioFile(mapContainerPath + "/" + getWrapperName(type));
		Map<IConnection, StructNode> connectionStructures = thMapConfig.getConnectionStructures(type);
		for (Map.Entry<IConnection, StructNode> connectionToStruct : connectionStructures.entrySet()) {
			String connectionName = connectionToStruct.getKey().getName();
			TransformResourceUtil.deletePhysicalStructStudioFile(mapContainerPath + "/" + connectionName);
			StructNode payloadStruct = connectionToStruct.getValue();
			if (payloadStruct == null) {
				TransformResourceUtil.deletePhysicalStructStudioFile(mapContainerPath + "/" + StructureCreationUtils.getRecordStructName(connectionName));
			}
		}
	}


	/**
	 * Callback that builds a connection's record structure at the given path; getRecordStructName
	 * sets that path's last segment and by default uses the same StructureCreationUtils naming
	 * that deletePreviousWrapperStructures deletes.
	 */
	public static interface IRecordStructCreator {
		StructNode createRecordStruct(IConnection connection, String structContainerPath, IProject iProject,
				BaseTypeNode defaultRep) throws Exception;

		default String getRecordStructName(String connectionName) {
			return StructureCreationUtils.getRecordStructName(connectionName);
		};

	}

	public static interface IConnectionMatcher {
		IConnection matchConnection(List<? extends IConnection> connections, String recordElemName);
	}



}
