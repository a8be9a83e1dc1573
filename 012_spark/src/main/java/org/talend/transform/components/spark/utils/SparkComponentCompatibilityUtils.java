/*
 * Checks and rebuilds the InputCollection and OutputCollection structures on one side of a Spark
 * component map, and fills a payload setting left empty by older saved nodes.
 * isUsingCollectionStruct looks up the side's structure through StandardMapUtils and tests its
 * name and root. recreateSingleCollectionStruct delegates to createCollectionStruct and can then
 * point the map side at the result. createCollectionStruct names a record structure after the
 * connection structure's first visible record element, builds it with the Avro-based creator from
 * StructUtils, and wraps it in a saved collection structure.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.StructFactory;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.StandardMapUtils;
import org.talend.transform.components.utils.StructureCreationUtils;

public class SparkComponentCompatibilityUtils {


	public static final String INPUT_COLLECTION_STRUCT_NAME = "InputCollection"; //$NON-NLS-N$

	public static final String OUTPUT_COLLECTION_STRUCT_NAME = "OutputCollection"; //$NON-NLS-N$


	/**
	 *  Check if IN | OUT struct is an InputCollection/OutputCollection struct whose root element is multi-row
	 */
	public static boolean isUsingCollectionStruct(ConnectionType connectionType, MapNode map) {
		StructNode struct = StandardMapUtils.getCorrespondingStructure(connectionType, map);
		// Struct must be ...Collection and its root elem must be multi-row
		String collectionStructName = connectionType == ConnectionType.IN ? INPUT_COLLECTION_STRUCT_NAME : OUTPUT_COLLECTION_STRUCT_NAME;
		// The name comparison is exact, so a structure named differently, even only by case, is
		// never treated as a collection.
		if (!struct.getName().equals(collectionStructName)) {
			return false;
		}
		return StructureCreationUtils.isMultiRowElement(struct.getRootElem());
	}

	/**
	 * Recreate {Input|Output}Collection struct with single child
	 */
	public static StructNode recreateSingleCollectionStruct(INode componentNode, IProject iProject, StructNode connStruct, IConnection connection,
			MapNode map, ConnectionType connectionType, boolean resetStruct) throws Exception {
		// The direction follows connectionType: IN gives InputCollection, any other value gives
		// OutputCollection.
		StructNode structure = createCollectionStruct(EditorApi.getEditorApi(), iProject, connStruct, connection, componentNode, connectionType == ConnectionType.IN);
		if (resetStruct) {
			StandardMapUtils.resetStructure(map, structure, connectionType);
		}
		return structure;
	}

	/**
	 * Create {InputCollection | OutputCollection} struct
	 */
	public static StructNode createCollectionStruct(EditorApi api, IProject iProject, StructNode connStruct, IConnection connection, INode node,
			boolean in) throws Exception {

		// A missing connection structure or root element yields null, and nothing is created or
		// saved.
		ElemNode rootElem = connStruct == null ? null : connStruct.getRootElem();
		if (rootElem == null) {
			return null;
		}

		String structFolderRelativePath = StructureCreationUtils.getStructFolderRelativePath(connStruct, true, false);
		// Precondition: the root has at least one visible child, since the first one is taken as
		// the record element.
		RuntimeElemNode recordElemNode = rootElem.getVisibleChildren().get(0);

		MultiConnectionStructCreator.IRecordStructCreator recordStructCreator = StructUtils.getRecordStructCreator(api, node);
		// Example: folder "a/b" and a record element inheriting from a structure named
		// "ConnRecord" give "a/b/ConnRecord". Without inheritance, the creator derives the name
		// from the connection name.
		String infieldRecordInternalName = structFolderRelativePath + "/" + (recordElemNode.getInheritsFrom() != null ? recordElemNode.getInheritsFrom().getName()
				: recordStructCreator.getRecordStructName(connection.getName()));
		StructNode recordStructure = recordStructCreator.createRecordStruct(connection, infieldRecordInternalName, iProject, null);

		// Example: with folder "a/b" and in set, the new structure path is "a/b/InputCollection".
		StructNode newStruct = StructFactory.createStructCollection(iProject, api.getRuntime(),
				structFolderRelativePath + "/" + (in ? INPUT_COLLECTION_STRUCT_NAME : OUTPUT_COLLECTION_STRUCT_NAME),
				recordStructure);

		newStruct.modified(0);
		newStruct.uiSave();

		return newStruct;
	}


	/**
	 * Set an unset "disablePayload" parameter: true unless there is exactly one payload connection
	 */
	public static void loadPayloadSettingFromPreviousVersion(INode asbNode, IElementParameter disablePayloadParameter, ConnectionType connType) {
		// The value is filled in only when it is null or an empty string, so a stored "true" or
		// "false" is left alone.
		if (disablePayloadParameter != null && (disablePayloadParameter.getValue() == null || disablePayloadParameter.getValue().toString().isEmpty())) {
			List<? extends IConnection> connections = connType == ConnectionType.IN ? StudioUtils.getIncomingWrapConnections(asbNode)
					: StudioUtils.getOutgoingWrapConnections(asbNode);
			// Example: zero payload connections give "true", one gives "false", and two give
			// "true".
			disablePayloadParameter.setValue(Boolean.toString((connections.size() != 1)));
		}
	}
}
