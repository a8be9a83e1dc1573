package org.talend.transform.components.maps;

import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.Problem;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.MultiConnectionStructCreator.IRecordStructCreator;
import org.talend.transform.components.utils.SingleConnectionStructCreator;
import org.talend.transform.components.utils.StructureCreationUtils;
import org.talend.transform.components.utils.TDMProjectUtils;

/**
 * Synchronizes a component map with a component: regenerates the map structures from the component connections
 * (if possible)
 *
 */
public abstract class ComponentMapSynchronizer<M> {

	// If all connections should be included in the container map,
	// regardless their presence in the job, either as inputs or outputs
	private static final boolean INCLUDE_ALL_CONNECTIONS = true;

	// If schema nodes should be included in the connection structures
	private static final boolean INCLUDE_SCHEMA_NODES = true;

	// If payload nodes should be included in the connection structures
	private static final boolean INCLUDE_PAYLOAD_NODES = true;

	private String componentName;
	private IConnectionContext connectionContext;
	private IComponentProblemChecker<M> problemChecker;
	private INode node;
	private RepTypeNode defaultSchemaRep;
	private IProject project;
	private String resyncElementParameter;
	private ComponentMap<M> componentMap;

	public ComponentMapSynchronizer(String pComponentName, IConnectionContext pConnectionContext, INode pNode,
			IComponentProblemChecker<M> pProblemChecker, RepTypeNode pDefaultSchemaRep, IProject pProject,
			String pResyncElementParameter) {
		componentName = pComponentName;
		connectionContext = pConnectionContext;
		problemChecker = pProblemChecker;
		node = pNode;
		defaultSchemaRep = pDefaultSchemaRep;
		project = pProject;
		resyncElementParameter = pResyncElementParameter;
	}

	protected RepTypeNode getDefaultSchemaRep() {
		return defaultSchemaRep;
	}

	public String getComponentName() {
		return componentName;
	}

	public IConnectionContext getConnectionContext() {
		return connectionContext;
	}

	public IComponentProblemChecker<M> getProblemChecker() {
		return problemChecker;
	}

	public INode getNode() {
		return node;
	}

	public IProject getProject() {
		return project;
	}

	public String getResyncElementParameter() {
		return resyncElementParameter;
	}

	protected ComponentMap<M> getComponentMap() {
		return componentMap;
	}

	/**
	 * Synchronize the input and output connections of the component and the corresponding map
	 * 
	 * @param pComponentMap
	 *            the component's map
	 * @param connectionTypes
	 *            the types of connections to synchronize (IN, OUT or both)
	 * @param pRecordStructCreator
	 *            creator of the record structures
	 * 
	 * @return NONE if nothing was synchronized, ERRORS if an error was found, otherwise the updated connection
	 *         directions
	 */
	public EnumSet<ConnectionSyncStatus> synchronizeConnectionsToMap(ComponentMap<M> pComponentMap,
			ConnectionType[] connectionTypes, IRecordStructCreator pRecordStructCreator) {
		if (pComponentMap == null) {
			return EnumSet.of(ConnectionSyncStatus.NONE);
		}
		IFile mapFile = pComponentMap.getFile();
		if (TDMProjectUtils.isDeleted(mapFile)) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.ComponentSynchronizer_sync_title,
					NLS.bind(Messages.ComponentSynchronizer_MapperComponent_mapDeleted_err,
							mapFile.getFullPath().removeFileExtension()));
			return EnumSet.of(ConnectionSyncStatus.ERRORS);
		}
		// Stored only after the null and deleted-file checks, so on those early returns
		// getComponentMap() still returns the previous map, or null.
		componentMap = pComponentMap;
		// Check if component and map are in synch
		Map<ConnectionType, ConnectionSyncStatus> connectionSyncStatus = checkIfSyncRequired(pComponentMap,
				connectionTypes);
		// Any ERRORS entry aborts before anything is rewritten, and the resync flag is still
		// cleared so the next run does not start as an explicit resync.
		if (connectionSyncStatus.containsValue(ConnectionSyncStatus.ERRORS)) {
			ComponentUtils.setElementParameter(node, resyncElementParameter, Boolean.FALSE);
			return EnumSet.of(ConnectionSyncStatus.ERRORS);
		}

		EnumSet<ConnectionSyncStatus> status = synchronize(pComponentMap, pRecordStructCreator, connectionSyncStatus);
		// Restore the job flag "regenerate schema" to false
		ComponentUtils.setElementParameter(node, resyncElementParameter, Boolean.FALSE);
		return status;
	}

	protected Map<ConnectionType, ConnectionSyncStatus> checkIfSyncRequired(ComponentMap<M> pComponentMap,
			ConnectionType[] connectionTypes) {
		Map<ConnectionType, ConnectionSyncStatus> connectionTypeStatus = new HashMap<>();
		// True only when the user explicitly asked to regenerate structures; an explicit resync
		// skips the confirmation prompt and shows component problems in a dialog.
		boolean explicitResync = ComponentUtils.getElementParameterBooleanValue(node, resyncElementParameter, false);
		// Verify the synchronization status for each main connection type
		for (ConnectionType type : connectionTypes) {
			// Stops at the first direction reporting ERRORS, so later directions get no entry in
			// the returned map.
			ConnectionSyncStatus syncAction = getSyncAction(pComponentMap, type, explicitResync);
			connectionTypeStatus.put(type, syncAction);
			if (ConnectionSyncStatus.ERRORS.equals(syncAction)) {
				return connectionTypeStatus;
			}
		}
		// Component problems turn every direction into ERRORS, even those that were NONE, so the
		// caller aborts the whole synchronization.
		if (!checkComponentProblems(pComponentMap, connectionTypes, explicitResync)) {
			// Set status to errors in case component problems were found
			connectionTypeStatus.replaceAll((k, v) -> v = ConnectionSyncStatus.ERRORS);
			return connectionTypeStatus;
		}
		// Ask only for implicit syncs where at least one direction needs an update; NONE-only
		// results pass through without a dialog.
		if (!explicitResync && (connectionTypeStatus.containsValue(ConnectionSyncStatus.UPDATE_REQUIRED_INPUT)
				|| connectionTypeStatus.containsValue(ConnectionSyncStatus.UPDATE_REQUIRED_OUTPUT))) {
			String question = NLS.bind(Messages.ComponentSynchronizer_synchronize_question, node.getUniqueName(),
					componentName);
			MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(),
					Messages.ComponentSynchronizer_sync_title, null, question, MessageDialog.WARNING,
					new String[] { Messages.ComponentSynchronizer_sync_btn, Messages.ComponentSynchronizer_close_btn },
					0);
			// Button index 0 is the Synchronize button; any other return value (Close, Escape, window close) cancels.
			if (dialog.open() != 0) {
				// Close
				connectionTypeStatus.replaceAll((k, v) -> v = ConnectionSyncStatus.NONE);
				return connectionTypeStatus;
			}
		}
		return connectionTypeStatus;
	}

	private ConnectionSyncStatus getSyncAction(ComponentMap<M> pComponentMap, ConnectionType type,
			boolean explicitResync) {
		StructNode structNode = pComponentMap.getCorrespondingStruct(type);
		// Check if a structure is associated to the map for this direction
		if (structNode == null) {
			// A map with no structure for this direction cannot be regenerated, so it counts as an
			// error, not as "nothing to do".
			return ConnectionSyncStatus.ERRORS;
		}
		List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(getNode(), type);
		// Checked before the deleted-file test, so a deleted structure on an unconnected direction
		// is not reported.
		if (mainConnections.size() == 0) {
			// Component not connected on this direction
			return ConnectionSyncStatus.NONE;
		}
		if (TDMProjectUtils.isDeleted(structNode)) {
			// Structure file has been deleted
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					NLS.bind(Messages.ComponentSynchronizer_componentErr_title, getComponentName()),
					NLS.bind(Messages.MapperComponent_structDeleted_err,
							structNode.getResource().getFullPath().removeFileExtension()));
			return ConnectionSyncStatus.ERRORS;
		}

		boolean multiConnectionStruct = pComponentMap.supportMultipleConnections(type);
		// Single-connection maps are judged here from their representation; multi-connection
		// (wrapper) maps are judged by the subclass.
		return !multiConnectionStruct ? getNonwrapperSyncAction(mainConnections, pComponentMap, type, explicitResync)
				: getWrapperSyncAction(pComponentMap.getMap(), type, explicitResync);
	}

	private ConnectionSyncStatus getNonwrapperSyncAction(List<? extends IConnection> mainConnections,
			ComponentMap<M> pComponentMap, ConnectionType type, boolean explicitResync) {
		String correspondingRepName = pComponentMap.getCorrespondingRep(type);
		// Compared case-insensitively; getDefaultSchemaRep() must be non-null here or this throws
		// NullPointerException.
		boolean isSchemaRep = getDefaultSchemaRep().getName().equalsIgnoreCase(correspondingRepName);

		// With an explicit resync, a non-schema representation cannot absorb several connections,
		// so the request is refused with an information dialog.
		if (explicitResync && mainConnections.size() > 1 && !isSchemaRep) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					NLS.bind(Messages.ComponentMapSynchronizer_regen_info_title, getComponentName()),
					NLS.bind(Messages.MapperComponent_oldThMapToMultiOutput_err, type));
			return ConnectionSyncStatus.ERRORS;
		}
		// Only structures using the default schema representation are regenerated; any other
		// representation is left untouched.
		if (!isSchemaRep) {
			return ConnectionSyncStatus.NONE;
		}
		return ConnectionType.IN.equals(type) ? ConnectionSyncStatus.UPDATE_REQUIRED_INPUT
				: ConnectionSyncStatus.UPDATE_REQUIRED_OUTPUT;
	}

	/**
	 * 
	 * Check if the wrapped component supports the corresponding map type (single or multiple, based on its schema types)
	 * 
	 * @param map
	 * @param type
	 * @param explicitResync
	 * @return
	 */
	protected abstract ConnectionSyncStatus getWrapperSyncAction(M map, ConnectionType type, boolean explicitResync);

	/**
	 * Check component problems before proceeding to the synchronization
	 * 
	 * @param pComponentMap
	 * @param connectionTypes
	 * @param explicitResync
	 *            whether the user explicitly required to update the map structures
	 * @return
	 */
	private boolean checkComponentProblems(ComponentMap<M> pComponentMap, ConnectionType[] connectionTypes,
			boolean explicitResync) {
		StringBuffer errMsg = new StringBuffer();
		List<Problem> problems = problemChecker.checkConnections(connectionTypes, pComponentMap, false);
		// Only ERROR-status problems block synchronization; warnings and other statuses are
		// dropped.
		List<Problem> errorsOnly = problems.stream()
				.filter(prob -> Problem.ProblemStatus.ERROR.equals(prob.getStatus())).toList();
		for (Problem problem : errorsOnly) {
			errMsg.append(problem.getDescription() + "\n");
		}

		StringBuffer noColsErrMsg = new StringBuffer();
		for (ConnectionType type : connectionTypes) {
			List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, type);
			for (IConnection connection : mainConnections) {
				// Every main connection without columns adds its own message, e.g. two empty
				// connections give two lines.
				List<IMetadataColumn> columns = connection.getMetadataTable().getListColumns();
				if (columns.isEmpty()) {
					noColsErrMsg.append(NLS.bind(Messages.MapperComponent_noColumns_err, type, connection.getName()));
				}
			}
		}
		// The configure-schema hint is appended once, after all empty-connection messages, and
		// only if there was at least one.
		if (noColsErrMsg.length() > 0) {
			noColsErrMsg.append(NLS.bind(Messages.ComponentSynchronizer_configureSchema_err, componentName));
		}
		errMsg.append(noColsErrMsg);
		if (errMsg.length() == 0) {
			return true;
		}
		// Without an explicit resync, problems only stop the sync; no dialog is shown.
		if (!explicitResync) {
			return false;
		}
		MessageDialog.openError(Display.getDefault().getActiveShell(),
				NLS.bind(Messages.ComponentSynchronizer_componentErr_title, componentName),
				errMsg.toString() + Messages.MapperComponent_structRegen_err);
		return false;
	}

	/**
	 * Proceed with the map structures synchronization
	 * 
	 * @param componentMap
	 * @param pRecordStructCreator
	 * @param connectionSyncStatus
	 * @return
	 */
	protected EnumSet<ConnectionSyncStatus> synchronize(ComponentMap<M> componentMap,
			IRecordStructCreator pRecordStructCreator, Map<ConnectionType, ConnectionSyncStatus> connectionSyncStatus) {
		// Execute a pre synchronization
		if (!preSync(componentMap.getMap())) {
			// If pre-sync is not successful, no synchronization happens
			return EnumSet.of(ConnectionSyncStatus.NONE);
		}
		// Built only from directions that were actually recreated; a newline is inserted between
		// entries, never before the first.
		StringBuffer resultMessage = new StringBuffer();
		// Stays empty when nothing was recreated, so the caller gets an empty set here, not {NONE}
		// as on a pre-sync failure.
		EnumSet<ConnectionSyncStatus> connectionUpdateStatus = EnumSet.noneOf(ConnectionSyncStatus.class);
		for (Entry<ConnectionType, ConnectionSyncStatus> typeSyncStatus : connectionSyncStatus.entrySet()) {
			ConnectionType connectionType = typeSyncStatus.getKey();
			ConnectionSyncStatus syncStatus = typeSyncStatus.getValue();
			// NONE covers unconnected directions, non-schema representations and a declined
			// prompt.
			if (ConnectionSyncStatus.NONE.equals(syncStatus)) {
				continue;
			}
			List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, connectionType);
			boolean updated = recreateStruct(mainConnections, componentMap, connectionType, pRecordStructCreator);
			if (updated) {
				ConnectionSyncStatus updateStatus = ConnectionType.IN.equals(connectionType)
						? ConnectionSyncStatus.UPDATED_INPUT
						: ConnectionSyncStatus.UPDATED_OUTPUT;
				connectionUpdateStatus.add(updateStatus);

				String structPath = componentMap.getCorrespondingStruct(connectionType).getResource()
						.getProjectRelativePath().toString();

				resultMessage.append(resultMessage.length() > 0 ? "\n" : "");
				resultMessage.append(NLS.bind(Messages.MapperComponent_generatedDesc, connectionType, structPath));

				// Connections refresh needs to be triggered
				connectionContext.resynchronize();
			}
		}

		// The summary dialog and postSync run only if at least one structure was recreated.
		if (connectionUpdateStatus.contains(ConnectionSyncStatus.UPDATED_INPUT)
				|| connectionUpdateStatus.contains(ConnectionSyncStatus.UPDATED_OUTPUT)) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.MapperComponent_infoTitle,
					resultMessage.toString());
			// Run a post-synchronization
			postSync(componentMap.getMap());
		}
		return connectionUpdateStatus;
	}

	/**
	 * Execute actions before starting the structures recreations
	 * 
	 * @param map
	 * @return
	 */
	protected abstract boolean preSync(M map);

	/**
	 * Execute actions after a successful map structures recreations
	 * 
	 * @param map
	 */
	protected abstract void postSync(M map);

	/**
	 * Recreates a structure describing the component entire metadata
	 * 
	 * @param mainConnections
	 *            component connections associated to this schema
	 * @param componentMap
	 *            map descriptor
	 * @param connectionType
	 *            schema connection type
	 * @param recordStructCreator
	 * @return true if the struct is updated
	 */
	protected boolean recreateStruct(List<? extends IConnection> mainConnections, ComponentMap<M> componentMap,
			ConnectionType connectionType, IRecordStructCreator recordStructCreator) {
		StructNode structNode = null;
		boolean multiConnectionStruct = componentMap.supportMultipleConnections(connectionType);
		try {
			// Uses only the first main connection; an empty list makes get(0) throw, which the
			// catch below reports as an update error.
			if (!multiConnectionStruct) {
				// Regenerate nonwrapper components only
				structNode = recreateNonwrapperStructure(mainConnections.get(0), componentMap, connectionType,
						recordStructCreator);
			} else {
				structNode = recreateWrapperStructure(mainConnections, componentMap, connectionType, recordStructCreator);
			}
			resetMapStructure(componentMap.getMap(), connectionType, structNode, multiConnectionStruct);
		} catch (Exception e) {
			structNode = null;
			StructNode struct = ConnectionType.IN.equals(connectionType) ? componentMap.getInputStruct()
					: componentMap.getOutputStruct();
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.MapperComponent_updateTitle_err,
					NLS.bind(Messages.MapperComponent_updateMsg_err, connectionType, struct.getName()) + e.getMessage());
		}
		return structNode != null ? true : false;
	}

	private StructNode recreateNonwrapperStructure(IConnection connection, ComponentMap<M> componentMap,
			ConnectionType connectionType, IRecordStructCreator recordStructCreator) throws Exception {
		// The new structure is created in the old structure's folder and reuses the base type of
		// its default representation.
		StructNode structNode = componentMap.getCorrespondingStruct(connectionType);
		return SingleConnectionStructCreator.createSingleConnectionStruct(EditorApi.getEditorApi(), connection,
				StructureCreationUtils.getStructFolderRelativePath(structNode, false, false), project,
				structNode.getDefaultRep().getBaseTypeNode(), false);
	}

	/**
	 * Generate a struct wrapping the structures of all the given connections
	 * 
	 * @param mainConnections
	 * @param componentMap
	 * @param connectionType
	 * @param recordStructCreator
	 * @return
	 * @throws Exception
	 */
	protected StructNode recreateWrapperStructure(List<? extends IConnection> mainConnections,
			ComponentMap<M> componentMap, ConnectionType connectionType, IRecordStructCreator recordStructCreator)
			throws Exception {
		StructNode structNode = ConnectionType.IN.equals(connectionType) ? componentMap.getInputStruct()
				: componentMap.getOutputStruct();
		// The true flag selects the container folder path, unlike the false used for
		// single-connection structures.
		String structContainerPath = StructureCreationUtils.getStructFolderRelativePath(structNode, true, false);
		Collection<Integer> removedConnectionIndices = connectionContext.getRemovedConnectionIndices(connectionType);

		M map = componentMap.getMap();
		// Payload structures cover all connections, including those not used in the job, and carry
		// neither schema nor payload nodes.
		Map<IConnection, StructNode> payloadConnectionStructs = getConnectionStructures(mainConnections, map,
				connectionType, INCLUDE_ALL_CONNECTIONS, !INCLUDE_SCHEMA_NODES, !INCLUDE_PAYLOAD_NODES,
				removedConnectionIndices);
		// Schema structures cover only connections used in the job and include schema nodes; both
		// lookups skip the removed connection indices.
		Map<IConnection, StructNode> schemaConnectionStructs = getConnectionStructures(mainConnections, map,
				connectionType, !INCLUDE_ALL_CONNECTIONS, INCLUDE_SCHEMA_NODES, !INCLUDE_PAYLOAD_NODES,
				removedConnectionIndices);
		StructNode wrapperStruct = MultiConnectionStructCreator.createStructure(EditorApi.getEditorApi(), project,
				structContainerPath, mainConnections, schemaConnectionStructs, payloadConnectionStructs,
				defaultSchemaRep, connectionType, recordStructCreator, isLoopingOnPayloadNode());
		// The container top schema node should not be set as default rep
		wrapperStruct.setDefaultRep(null);
		return wrapperStruct;
	}

	/**
	 * Says if the nodes of a mapping loop on the payload nodes (those representing a single line of payload from the
	 * component) or they loop on the underlying schema nodes (those representing the single fields of the component
	 * schema) for each line of payload from component,
	 * 
	 * @return
	 */
	protected abstract boolean isLoopingOnPayloadNode();

	/**
	 * Return the map typed structures representing the component metadata output
	 * 
	 * @param mainConnections
	 *            component connections associated to this schema
	 * @param map
	 *            map descriptor
	 * @param connectionType
	 *            schema connection type
	 * @param includeAllConnections
	 *            if the results should include all payload connections or only the ones used in the job
	 * @param removedConnectionIndices
	 * @return
	 */
	protected abstract Map<IConnection, StructNode> getConnectionStructures(List<? extends IConnection> mainConnections,
			M map, ConnectionType connectionType, boolean includeAllConnections, boolean includeSchemaNodes,
			boolean includePayloadNodes, Collection<Integer> removedConnectionIndices);

	protected abstract void resetMapStructure(M map, ConnectionType connectionType, StructNode structNode,
			boolean isMultiStruct);
}
