/*
 * Keeps a mapper component's input and output structures in step with the component's main
 * incoming and outgoing connections. synchronizeConnectionsToMap stores the context, node,
 * project, editor and map in fields of the shared instance, then runs a validation pass. For each
 * side that has a map element, it checks whether the generated structure is stale and asks the
 * user to confirm. It then recreates the structure, either as a copy of one connection's columns
 * or as a wrapper, records its path and incarnation on the node, saves the map and resynchronizes
 * the context. Every private method reads those fields, so synchronizeConnectionsToMap must set
 * them first on each run.
 */
package org.talend.transform.component.thmap;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.Problem;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.components.utils.StructureCreationUtils;
import org.talend.transform.components.utils.TDMProjectUtils;

public class ThMapComponentSynchronizer {

	/**
	 * Representation name compared case-insensitively; a multi-connection structure is only
	 * synchronized when its side's representation has this name.
	 */
	private static final String MAP = "MAP"; //$NON-NLS-1$
	/**
	 * Node parameter keys holding, per side, the structure incarnation recorded at the last
	 * regeneration, stored as a decimal string.
	 */
	private static final String SOURCE_TDM_STRUCT_INCARNATION = "SOURCE_TDM_STRUCT_INCARNATION"; //$NON-NLS-1$
	private static final String TARGET_TDM_STRUCT_INCARNATION = "TARGET_TDM_STRUCT_INCARNATION"; //$NON-NLS-1$

	/**
	 * Node parameter keys holding, per side, the project-relative path of the structure generated
	 * for this component; synchronization only proceeds when the current structure's path matches.
	 */
	private static final String SOURCE_GENERATED_TDM_STRUCT_PATH = "SOURCE_GENERATED_TDM_STRUCT_PATH"; //$NON-NLS-1$
	private static final String TARGET_GENERATED_TDM_STRUCT_PATH = "TARGET_GENERATED_TDM_STRUCT_PATH"; //$NON-NLS-1$
	private static final String ROW_GENERATED_TDM_STRUCT_DELIM = "_"; //$NON-NLS-1$

	/**
	 * Created on the first getInstance call and returned unchanged afterwards, so the fields below
	 * carry over between calls.
	 */
	private static ThMapComponentSynchronizer INSTANCE;
	/**
	 * Overwritten at the start of every synchronizeConnectionsToMap call, so they always describe
	 * the most recent request.
	 */
	private ThMapConnectionContext connectionContext;
	private INode node;
	private IProject project;
	private Editor editor;
	private MapNode map;


	/**
	 * ERRORS means the validation pass failed and nothing was touched, UPDATED means at least one
	 * side was recreated, and NONE means neither side changed.
	 */
	enum ConnectionSyncStatus {
		ERRORS,
		UPDATED,
		NONE
	}

	private ThMapComponentSynchronizer() {
	}

	public static ThMapComponentSynchronizer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ThMapComponentSynchronizer();
		}
		return INSTANCE;
	}

	/**
	 * Both sides are processed independently and the result combines them: with input unchanged
	 * and output recreated, updated becomes true and UPDATED is returned.
	 */
	public ConnectionSyncStatus synchronizeConnectionsToMap(ThMapConnectionContext pConnectionContext, INode pNode, MapNode pMap,
			IProject pProject, Editor pEditor) {
		connectionContext = pConnectionContext;
		node = pNode;
		project = pProject;
		editor = pEditor;
		map = pMap;

		// Validation runs before any structure work; on failure the error dialog has already been
		// shown.
		if (!checkIfCanContinueRegeneration()) {
			return ConnectionSyncStatus.ERRORS;
		}
		boolean updated = false;
		// Each side is skipped when the map has no element for it; otherwise the element comes
		// from the map node that ComponentUtils resolves for that side.
		if (pMap.getInputMapElem() != null) {
			MapNode firstMap = ComponentUtils.getCorrespondingMapNode(ConnectionType.IN, map);
			// The |= operator means the output side is still checked even when the input side
			// already reported an update.
			updated |= checkAndUpdateStructures(node.getIncomingConnections(), firstMap.getInputMapElem(), ConnectionType.IN);
		}
		if (pMap.getOutputMapElem() != null) {
			MapNode lastMap = ComponentUtils.getCorrespondingMapNode(ConnectionType.OUT, map);
			updated |= checkAndUpdateStructures(node.getOutgoingConnections(), lastMap.getOutputMapElem(), ConnectionType.OUT);
		}
		if (updated) {
			closeMapEditor();
		}
		return updated ? ConnectionSyncStatus.UPDATED : ConnectionSyncStatus.NONE;
	}

	private void closeMapEditor() {
		// An editor holding unsaved changes to this map is left open; only a clean editor is
		// closed after an update.
		if (editor != null && !editor.isEditorOpenedAndDirty(map.getResource())) {
			editor.closeMainNode(map, false);
		}
	}

	/**
	 *
	 * @return returns true if the struct has been modified and we need to regenerate mappings
	 */
	private boolean checkAndUpdateStructures(List<? extends IConnection> connections, MapElemNode mapElemNode,
			ConnectionType type) {
		// The side decides which pair of node parameter keys is read and written further down.
		boolean isInput = ConnectionType.IN.equals(type);
		String incarnationProp = isInput ? SOURCE_TDM_STRUCT_INCARNATION : TARGET_TDM_STRUCT_INCARNATION;
		String generatedStructProp = isInput ? SOURCE_GENERATED_TDM_STRUCT_PATH : TARGET_GENERATED_TDM_STRUCT_PATH;
                // Only main connections are passed on, both for the staleness test and for
                // recreation.
                List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(connections);
                boolean update = maybeUpdateStruct(mainConnections, mapElemNode, type, generatedStructProp, incarnationProp);
		if (!update) {
			return false;
		}
		final MapNode mapNode = mapElemNode.getMapNode();
                boolean recreated = checkAndRecreateStruct(mapElemNode, mainConnections, type, generatedStructProp, incarnationProp);
		if (recreated) {
			// The map is saved right after the structure swap, then saved again once IO
			// expressions may have changed.
			mapNode.modified(0);
			mapNode.uiSave();
			boolean isMultiConnection = ComponentUtils.isMultiConnectionStruct(connections, mapElemNode, type);
			if (isMultiConnection && editor != null) {
				// For a multi-connection structure the IO expressions default to the name of this
				// side's representation type. That name is replaced by the one the runtime's type
				// manager returns for id 178, when that lookup yields a type.
				String repForIoExpr = isInput ? mapNode.getInputRepRuntime().getRepType().getName()
						: mapNode.getOutputRepRuntime().getRepType().getName();
                EditorApi editorApi = editor.getEditorApi();
                RuntimeEngineInternal runtime = editorApi.getRuntime();
                BaseTypeNode defaultRep = runtime == null ? null : runtime.getNodeTypeManager().getType(178);
                if (defaultRep != null) {
                    repForIoExpr	= defaultRep.getName();
                }
				MapCreationUtils.setIoExpressions(mapNode, isInput, repForIoExpr);
			}
			mapNode.modified(0);
			mapNode.uiSave();
			// The context is resynchronized so that later areConnectionsInSync calls compare
			// against the new structure.
			connectionContext.resynchronize(type);
		}
		return recreated;
	}

	private boolean maybeUpdateStruct(List<? extends IConnection> connections, MapElemNode mapElemNode, ConnectionType connectionType,
			String generatedStructProperty, String incarnationProperty) {
		// With no main connections or no map element there is nothing to compare, so no update is
		// proposed.
		if (connections.size() == 0 || mapElemNode == null) {
			return false;
		}
		RepRuntime repRuntime = ConnectionType.IN.equals(connectionType) ? mapElemNode.getMapNode().getInputRepRuntime()
				: mapElemNode.getMapNode().getOutputRepRuntime();

		if (repRuntime == null) {
			return false;
		}

		//check if the MapNode representation is MAP, or if it is a single connection
		if (!MAP.equalsIgnoreCase(repRuntime.getRepType().getName())
				&& ComponentUtils.isMultiConnectionStruct(connections, mapElemNode, connectionType)) {
		    // can only synchronize MAP structure (i.e. multiconnection structure)
		    // or single connection structure
			return false;
		}
		// A deleted structure cannot be regenerated in place; an error is shown when an editor
		// exists, and false is returned.
		StructNode structNode = mapElemNode.getStructNode();
		if (TDMProjectUtils.isDeleted(structNode)) {
			if (editor != null) {
				editor.showError(NLS.bind(Messages.MapperComponent_structDeleted_err, structNode.getResource().getFullPath()
						.removeFileExtension()));
			}
			return false;
		}
		boolean usesAnExternalStruct = false;
		boolean hasExternalUpdates = false;
		// The path must equal the value stored under the generated-structure key, so a structure
		// the component did not generate is never replaced.
		String structurePath = structNode.getResource().getProjectRelativePath().toString();
		//check that the current struct used by the map component is the one generated for it
		if (!ComponentUtils.compareElementParameterValue(node, generatedStructProperty, false, structurePath)) {
			return false;
		}
		//check if one of the connections is not in sync with the structure
		final Object incValue = ComponentUtils.getElementParameterValue(node, incarnationProperty, null);
		if (incValue == null || StringUtils.isEmpty((String) incValue)) {
			return false;
		}
		//check that the input struct is newer than the last resync we had done
		if (structNode.getIncarnation() > Integer.parseInt((String) incValue)) {
			// Example: stored value "3" and structure incarnation 5 means the structure changed
			// since the last regeneration, so the external-update warning is chosen. A non-numeric
			// stored value makes parseInt throw.
			hasExternalUpdates = true;
		}

		boolean needsUpdate = false;

		// A null map from ComponentUtils is treated as no schema-based connections.
		Map<IConnection, StructNode> schemaBasedConnections = ComponentUtils.getConnectionStructures(mapElemNode, connections, false, true, false);
		List<IConnection> recordConnsList = new LinkedList<IConnection>();
                if (schemaBasedConnections != null) {
                        recordConnsList.addAll(schemaBasedConnections.keySet());
                }
		// The structure is stale when the context reports connections out of sync or
		// ComponentUtils reports a needed structure update.
		needsUpdate |= checkIfConnectionsAreInSync(recordConnsList, connectionType, mapElemNode);
		if (needsUpdate) {
			// A null message makes the confirmation step fall back to its default regeneration
			// warning.
			String confirmationMsg = null;
			if (usesAnExternalStruct) {
				confirmationMsg = NLS.bind(Messages.ThMapComponentSynchronizer_existingStruct_warnMsg, connectionType,
						structNode.getName());
			} else if (hasExternalUpdates) {
				confirmationMsg = NLS.bind(Messages.ThMapComponentSynchronizer_updatedExt_warnMsg, connectionType,
						structNode.getName());
			}
			// Even when stale, the update only goes ahead if the user confirms.
			return checkIfCanContinueRegeneration(mapElemNode, connectionType, confirmationMsg);
		} else {
			//our design is up to date, don't need to regenerate anything.
			return false;
		}
	}

        /**
         * On success the new path and incarnation become the baseline for the next staleness
         * check. A null structure or any exception ends in an error dialog, with the exception
         * message appended.
         */
        private boolean checkAndRecreateStruct(MapElemNode mapElemNode, List<? extends IConnection> connections, ConnectionType type, String generatedStructProp,
                        String structIncarnationProp) {
		RuntimeEngineInternal runtime = editor.getEditorApi().getRuntime();
		// Stays empty unless an exception is caught, so the error text then carries only the bound
		// message.
		String errDetails = "";
		try {
                    StructNode struct = recreateStruct(runtime, connections, type, mapElemNode, generatedStructProp);
			if (struct != null) {
				String structurePath = struct.getResource().getProjectRelativePath().toString();
				editor.showInfo(Messages.MapperComponent_infoTitle,
						NLS.bind(Messages.MapperComponent_generatedDesc, type, structurePath));
				ComponentUtils.setElementParameter(node, generatedStructProp, structurePath);
				ComponentUtils.setElementParameter(node, structIncarnationProp, Integer.toString(struct.getIncarnation()));
				return true;
			}
		} catch (Exception e) {
			errDetails += e.getMessage();
		}
		editor.showError(
				Messages.MapperComponent_updateTitle_err,
				NLS.bind(Messages.MapperComponent_updateMsg_err, type, mapElemNode.getStructNode().getName()) + errDetails,
				1);
		return false;
	}

	/**
	 * Collects the problem checker's connection problems, plus one line per main connection, on
	 * either side, whose metadata table has no columns.
	 */
	private boolean checkIfCanContinueRegeneration() {
		StringBuffer errMsg = new StringBuffer();
		final MapperComponent eNode = (MapperComponent) node.getExternalNode();
		final MapperProblemChecker problemChecker = eNode.getProblemChecker();
		for (Problem problem : problemChecker.checkConnections(map, false)) {
			errMsg.append(problem.getDescription() + "\n"); //$NON-NLS-1$
		}
		StringBuffer noColsErrMsg = new StringBuffer();
		for (ConnectionType type : ConnectionType.values()) {
			List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, type);
			for (IConnection connection : mainConnections) {
				List<IMetadataColumn> columns = connection.getMetadataTable().getListColumns();
				if (columns.isEmpty()) {
					noColsErrMsg.append(NLS.bind(Messages.MapperComponent_noColumns_err, type, connection.getName()) + "\n"); //$NON-NLS-1$
				}
			}
		}
		// The trailing hint is added only when at least one connection lacked columns.
		if (noColsErrMsg.length() > 0) {
			noColsErrMsg.append(Messages.ThMapComponentSynchronizer_noCols_errMsg);
		}
		errMsg.append(noColsErrMsg);
		// Any collected text blocks regeneration and is shown in one error dialog.
		if (errMsg.length() == 0) {
			return true;
		}
		MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.MapperComponent_errDlgtitle, errMsg.toString()
				+ Messages.MapperComponent_structRegen_err);
		return false;
	}

	/**
	 * Returns true only after a positive answer from the user; without an editor there is no way
	 * to ask, so the result is false.
	 */
	private boolean checkIfCanContinueRegeneration(MapElemNode mapElemNode, ConnectionType type, String confirmationMsg) {
		if (editor == null) {
			return false;
		}
		MapNode mapNode = mapElemNode.getMapNode();
		StructNode structNode = mapElemNode.getStructNode();
		// An empty or null message is replaced by a default naming the side, the structure and the
		// map's project-relative path.
		String regenMsg = confirmationMsg != null && !confirmationMsg.isEmpty() ? confirmationMsg : NLS.bind(
				Messages.ThMapComponentSynchronizer_structRegen_warnMsg, new Object[] { type, structNode.getName(),
						mapNode.getResource().getProjectRelativePath() });
		// If the map is open with unsaved changes, the question carries an extra warning, and a
		// yes closes that editor before regeneration.
		if (editor.isEditorOpenedAndDirty(mapNode.getResource())) {
			boolean regenerate = editor.showQuestion(Messages.MapperComponent_regeneration_title,
					regenMsg + Messages.MapperComponent_regeneration_warning);
			if (!regenerate) {
				return false;
			}
			editor.closeMainNode(mapNode, false);
			return true;
		}
		return editor.showQuestion(Messages.MapperComponent_structRegen_title, regenMsg);
	}

	/**
	 * Reports whether regeneration is needed; the structural comparison is only run when the
	 * context says the connections are in sync.
	 */
	private boolean checkIfConnectionsAreInSync(List<? extends IConnection> connections, ConnectionType connectionType,
			MapElemNode mapElemNode) {

		boolean areConnectionsInSync = connectionContext.areConnectionsInSync(connectionType);
		if (!areConnectionsInSync) {
			return true;
		}
		return ComponentUtils.isStructureUpdateNeeded(connections, connectionType, mapElemNode);
	}

	/**
	 * Exactly one connection on a non-multi-connection structure yields a fresh structure copied
	 * from its columns. Every other case, including zero or several connections, builds a wrapper.
	 */
	private StructNode recreateStruct(RuntimeEngineInternal runtime, List<? extends IConnection> connections, ConnectionType connectionType,
			MapElemNode mapElemNode, String generatedStructProp) throws Exception {
		boolean isMultiConnectionStruct = ComponentUtils.isMultiConnectionStruct(connections, mapElemNode, connectionType);
		if (connections.size() == 1 && !isMultiConnectionStruct) {
			// for single connection we just create a structure copying
			// connection columns

			return StructureCreationUtils
					.createSingleConnectionStruct(
							connections.get(0),
							StructureCreationUtils.getStructFolderRelativePath(mapElemNode.getStructNode(), false, false),
							project, false);
		} else {
			return recreateWrapperStructure(runtime, connections, connectionType, mapElemNode, generatedStructProp);
		}
	}

	/**
	 * The wrapper reuses the previous structure's folder and default representation so that it
	 * replaces the old one in place.
	 */
	private StructNode recreateWrapperStructure(RuntimeEngineInternal runtime, List<? extends IConnection> connections,
			ConnectionType connectionType, MapElemNode mapElemNode, String generatedStructProp) throws Exception {
		StructNode previousStruct = mapElemNode.getStructNode();
		String structContainerPath = StructureCreationUtils.getStructFolderRelativePath(previousStruct, true, false);
		BaseTypeNode defaultRep = previousStruct.getDefaultRep().getBaseTypeNode();
		Map<IConnection, StructNode> connectionStructs = ComponentUtils.getConnectionStructures(mapElemNode, connections, true, false, true);

		List<StructNode> connectionPayloadStructs = StructureCreationUtils.extractConnectionPayloadStructures(EditorApi.getEditorApi(), mapElemNode);
		// A payload structure whose name matches no current connection may belong to a renamed
		// connection. The context supplies the new name, and a match maps that connection to the
		// structure its row root's first child inherits from.
		for (StructNode connectionStruct : connectionPayloadStructs) {
			String connectionName = connectionStruct.getName();
			IConnection connection = ThMapConnectionContext.findConnectionInList(connectionStructs.keySet(), connectionName);
			if (connection == null) {
				String newConnectionName = connectionContext.findNewConnectionName(connectionType, connectionName);
				connection = ThMapConnectionContext.findConnectionInList(connectionStructs.keySet(), newConnectionName);
				if (connection != null) {
					final ElemNode rowStructRoot = connectionStruct.getRootElem();
					connectionStructs.put(connection, ((RuntimeElemNode) rowStructRoot.getChildAt(0)).getInheritsFrom());
				}
			}
		}
		StructNode wrapperStruct = StructureCreationUtils.createWrapperStruct(runtime, project, structContainerPath,
				connectionStructs, defaultRep, connectionType);
		// The map's structure reference is only reset when the wrapper's name differs, which
		// forces dependent elements to update.
		if (!previousStruct.getName().equals(wrapperStruct.getName())) {
			//Force the update of associated elements
			if (ConnectionType.IN.equals(connectionType)) {
				mapElemNode.getMapNode().setInputStruct(wrapperStruct);
			} else {
				mapElemNode.getMapNode().setOutputStruct(wrapperStruct);
			}
		}
		return wrapperStruct;
	}

	private static boolean hasExpectedRepRuntime(String expectedRepName, ConnectionType connectionType, MapElemNode mapElemNode) {
		RepRuntime repRuntime = ConnectionType.IN.equals(connectionType) ? mapElemNode.getMapNode().getInputRepRuntime()
				: mapElemNode.getMapNode().getOutputRepRuntime();
		return expectedRepName.equalsIgnoreCase(repRuntime.getRepType().getName());
	}
}
