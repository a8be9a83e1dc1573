/*
 * Creates or reuses a plain structure for a map side with a single connection, fills it from the
 * connection's metadata table through TableReader, and gives it the default rep.
 * MultiConnectionStructCreator also uses createSingleConnectionStruct to build per-connection
 * record structures. The other helpers check whether such a structure still matches the metadata
 * and delete its file by connection name.
 */
package org.talend.transform.components.utils;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.osgi.util.NLS;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.component.thmap.TableReader;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class SingleConnectionStructCreator {

	/**
	 * 
	 * @return created/reused structure
	 * @throws Exception
	 */
	public static StructNode createStructure(EditorApi editorApi, MapCreationComponentConfiguration config, ConnectionType connectionType, String containerPath, IProject project, BaseTypeNode defaultRep) throws Exception {
	    
		
		// More than one connection throws here; with zero entries, next() below throws
		// NoSuchElementException.
		Map<IConnection, StructNode> connectionStructures = config.getConnectionStructures(connectionType);
		if (connectionStructures.size() > 1) {
			throw new Exception("This can only create a non-wrapper structure.");
		}
		Map.Entry<IConnection, StructNode> connectionStruct = connectionStructures.entrySet().iterator().next();
		StructNode structNode = connectionStruct.getValue();
		StructNode struct;
		// An existing structure is returned as it is, with no check against the current metadata.
		if (structNode != null) {
			struct = structNode;
		} else {
			struct = createSingleConnectionStruct(editorApi, connectionStruct.getKey(), containerPath, project, defaultRep, false);
		}
		return struct;
	}

	/**
	 * Creates or reuses the struct at structPath, fills it through the TableReader constructor,
	 * adds defaultRep and makes it the default, then saves. Any failure is rethrown as a new
	 * Exception whose message binds the connection name and the original message; the original
	 * exception is not attached as cause.
	 */
	public static StructNode createSingleConnectionStruct(EditorApi api, IConnection connection, String structPath,
			IProject project, BaseTypeNode defaultRep, boolean isRecordStruct) throws Exception {
		StructNode struct = null;
		IMetadataTable metadataTable = connection.getMetadataTable();
		try {
			struct = api.createOrReuseStruct(project, structPath);
			new TableReader(api, struct, metadataTable, isRecordStruct);
			struct.addRep(defaultRep, null);
			struct.setDefaultRep(struct.getRepByType(defaultRep));
			struct.uiSave();
		} catch (Exception e) {
			throw new Exception(NLS.bind(Messages.StructureCreationUtils_structCreation_err, connection.getName(), e.getMessage()));
		}
		return struct;
	}
	

	/**
	 * Check if the structure must be updated for a single-connection struct.
	 *
	 * @param structNode the struct to inspect.
	 * @return true/false.
	 */
	public static boolean isSingleStructUpdateNeeded(StructNode structNode, IConnection connection) {
		// Only a root with exactly one child is checked; any other shape returns false, so such
		// structures are never reported for update.
		ElemNode root = structNode.getRootElem();
		if (root.getChildren().length != 1) {
			return false;
		}
		ElemNode onlyChild = (ElemNode) root.getChildAt(0);
		return TableReader.isNeedUpdateStructRow(root, onlyChild.getName(), connection.getMetadataTable());
	}

	public static void deletePreviousStructure(String mapContainerPath, IConnection connnection) {
		// Removes only the file named after the connection; any record structure file is left
		// alone.
		String structurePath = mapContainerPath + "/" + connnection.getName();
		TransformResourceUtil.deletePhysicalStructStudioFile(structurePath);
	}
}
