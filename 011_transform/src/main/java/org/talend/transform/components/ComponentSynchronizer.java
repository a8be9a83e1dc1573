package org.talend.transform.components;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.Problem;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.utils.ComponentCompatibilityUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.SingleConnectionStructCreator;
import org.talend.transform.components.utils.StructureCreationUtils;
import org.talend.transform.components.utils.TDMProjectUtils;

/**
 * This is responsible for synchronizing a mapper component to a transformation by recreating or updating 
 * the wrapper structure and its child schemas.
 *
 */
public class ComponentSynchronizer {

    /**
     * The UPDATE_REQUIRED values come from the checks, the UPDATED values are returned by
     * synchronize, and NONE means the side is skipped.
     */
    public enum ConnectionSyncStatus {
        ERRORS, UPDATE_REQUIRED_INPUT, UPDATE_REQUIRED_OUTPUT, UPDATED_INPUT, UPDATED_OUTPUT, NONE;
    }

    /**
     * Whether all connections are included when collecting the connection structures
     **/
    private static final boolean INCLUDE_ALL_CONNECTIONS = true;
    /**
     * Whether schema nodes are included when collecting the connection structures
     */
    private static final boolean INCLUDE_SCHEMA_NODES = true;
    /**
     * Whether payload nodes are included when collecting the connection structures
     **/
    private static final boolean INCLUDE_PAYLOAD_NODES = true;

    /**
     * The component name to be used in the user messages
     */
    private String componentName;

    /** Provides the connection and map details for the component */ 
    private IConnectionContext connectionContext;

    /** Provides the checks for the problems for the connection */
    private IComponentProblemChecker problemChecker;

    /** The component which the transformation is being synchronized to */
    protected INode node;

    /** The map for the component, populated and updated by the synchronizer */
    protected MapNode map;

    /** The default representation for the generated structures */
    private RepTypeNode defaultRep;

    private String resyncElementParameter;

    private MultiConnectionStructCreator.IRecordStructCreator recordStructCreator;

    protected IProject project;

    /**
     * Create the synchronizer with details about the classes used to perform checks and creation of structure for the
     * component .
     * 
     * @param pNode - The node for the component
     * @param pProblemChecker - Used to check the problems with the connection definition or transformation
     * @param pDefaultRep - The default representation for the structure
     * @param pProject - The project in which the structures are created
     * @param pResyncElementParameter - The name of the resync element parameter
     */
    public ComponentSynchronizer(String pComponentName, IConnectionContext pConnectionContext, INode pNode,
            IComponentProblemChecker pProblemChecker, RepTypeNode pDefaultRep, IProject pProject,
            String pResyncElementParameter) {
        super();
        this.componentName = pComponentName;
        this.connectionContext = pConnectionContext;
        this.problemChecker = pProblemChecker;
        this.node = pNode;
        this.defaultRep = pDefaultRep;
        this.project = pProject;
        this.resyncElementParameter = pResyncElementParameter;
    }

    /**
     * Returns NONE for a null map and ERRORS for a deleted map or any failed check. Otherwise it
     * returns the UPDATED_INPUT/UPDATED_OUTPUT values for the sides actually rebuilt, which may be
     * an empty set. The resync flag is cleared only when synchronize runs, so on an error return
     * it stays set.
     */
    public EnumSet<ConnectionSyncStatus> synchronizeConnectionsToMap(Editor editor, MapNode pMap,
            ConnectionType[] connectionTypes, MultiConnectionStructCreator.IRecordStructCreator pRecordStructCreator) {
        if (pMap == null) {
            return EnumSet.of(ConnectionSyncStatus.NONE);
        }
        if (TDMProjectUtils.isDeleted(pMap)) {
            editor.showError(NLS.bind(Messages.ComponentSynchronizer_MapperComponent_mapDeleted_err, pMap.getResource()
                    .getFullPath().removeFileExtension()));
            return EnumSet.of(ConnectionSyncStatus.ERRORS);
        }
        // Both fields must be set before checkIfSyncRequired, because the checks and recreation
        // helpers read map and recordStructCreator.
        this.map = pMap;
        this.recordStructCreator = pRecordStructCreator;
        Map<ConnectionType, ConnectionSyncStatus> connectionSyncStatus = checkIfSyncRequired(editor, connectionTypes);
        if (connectionSyncStatus.containsValue(ConnectionSyncStatus.ERRORS)) {
            return EnumSet.of(ConnectionSyncStatus.ERRORS);
        }
        EnumSet<ConnectionSyncStatus> status = synchronize(editor, connectionSyncStatus);
        // The resync flag is one-shot. It is cleared even when the user declined or nothing was
        // updated.
        ComponentUtils.setElementParameter(node, resyncElementParameter, Boolean.FALSE);
        return status;
    }

    /**
     * Check if regeneration or update can be done for the specified connectionTypes.
     */
    private Map<ConnectionType, ConnectionSyncStatus> checkIfSyncRequired(Editor editor,
            ConnectionType[] connectionTypes) {
        Map<ConnectionType, ConnectionSyncStatus> connectionTypeStatus = new HashMap<ConnectionType, ConnectionSyncStatus>();
        // This defaults to false when the parameter is absent.
        boolean explicitResync = ComponentUtils.getElementParameterBooleanValue(node, resyncElementParameter, false);

        for (ConnectionType type : connectionTypes) {
            ConnectionSyncStatus result = checkUpdateErrors(editor, type, explicitResync);
            connectionTypeStatus.put(type, result);
            // Checking stops at the first error. Later types get no entry, which is harmless
            // because the caller returns ERRORS straight away.
            if (ConnectionSyncStatus.ERRORS.equals(result)) {
                return connectionTypeStatus;
            }
        }
        if (!explicitResync
                && (connectionTypeStatus.containsValue(ConnectionSyncStatus.UPDATE_REQUIRED_INPUT) || connectionTypeStatus
                        .containsValue(ConnectionSyncStatus.UPDATE_REQUIRED_OUTPUT))) {
            // This path is never an explicit resync, so explicitResync is false here. Any problem
            // found turns every status into ERRORS without showing the problem dialog.
            if (!checkIfCanContinueRegeneration(connectionTypes, explicitResync)) {
                connectionTypeStatus.replaceAll((k, v) -> v = ConnectionSyncStatus.ERRORS);
                return connectionTypeStatus;
            }
            // This must run on the UI thread, because Display.getCurrent() returns null on any
            // other thread.
            MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(),
                    Messages.ComponentSynchronizer_sync_title, null,
                    NLS.bind(Messages.ComponentSynchronizer_synchronize_question, node.getUniqueName(), componentName),
                    MessageDialog.WARNING, new String[] { Messages.ComponentSynchronizer_sync_btn,
                            Messages.ComponentSynchronizer_close_btn }, 0);
            // Any result other than the sync button at index 0, including closing the dialog,
            // marks every type NONE, so synchronize skips them all.
            if (dialog.open() != 0) {
                connectionTypeStatus.replaceAll((k, v) -> v = ConnectionSyncStatus.NONE);
            }
            return connectionTypeStatus;
        }
        return connectionTypeStatus;
    }

    /**
     * Regenerate the wrapper structure for the connection types passed.
     */
    private EnumSet<ConnectionSyncStatus> synchronize(Editor editor,
            Map<ConnectionType, ConnectionSyncStatus> connectionSyncStatus) {
        // The user confirms before the open map editor is closed below; declining aborts the whole
        // sync with NONE.
        if (editor.isEditorOpenedAndDirty(map.getResource())) {
            if (!editor.showQuestion(Messages.MapperComponent_regeneration_title,
                    Messages.MapperComponent_regeneration_warning)) {
                return EnumSet.of(ConnectionSyncStatus.NONE);
            }
        }

        // Close the editor if open
        if (editor.isOpen(map)) {
            editor.closeMainNode(map, false);
        }

        StringBuffer resultMessage = new StringBuffer();
        EnumSet<ConnectionSyncStatus> connectionUpdateStatus = EnumSet.noneOf(ConnectionSyncStatus.class);
        // HashMap iteration order is unspecified, so the input and output sides can be processed,
        // and reported, in either order.
        for (Map.Entry<ConnectionType, ConnectionSyncStatus> typeSyncStatus : connectionSyncStatus.entrySet()) {
            ConnectionType type = typeSyncStatus.getKey();
            ConnectionSyncStatus syncStatus = typeSyncStatus.getValue();
            // NONE comes either from the user declining the dialog or from a payload-selected
            // single schema; neither is regenerated.
            if (ConnectionSyncStatus.NONE.equals(syncStatus)) {
                continue;
            }

            MapElemNode rootMapElemNode = ComponentUtils.getCorrespondingMapElem(type, map);
            boolean multiConnectionStruct = MapCreationUtils.supportsMultiConnections(rootMapElemNode)
                    || ComponentCompatibilityUtils
                            .isOldWrappedSingleSchemaConnection(type, rootMapElemNode.getMapNode());
            List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, type);
            boolean updated = checkAndRecreateStruct(editor, mainConnections, rootMapElemNode, type, multiConnectionStruct);
            if (updated) {
                ConnectionSyncStatus updateStatus = ConnectionType.IN.equals(type) ? ConnectionSyncStatus.UPDATED_INPUT
                        : ConnectionSyncStatus.UPDATED_OUTPUT;
                connectionUpdateStatus.add(updateStatus);
                String structPath = rootMapElemNode.getStructNode().getResource().getProjectRelativePath().toString();
                // The newline is only a separator, so the message holds one line per updated side
                // with no trailing newline.
                resultMessage.append(resultMessage.length() > 0 ? "\n" : ""); //$NON-NLS-1$
                resultMessage.append(NLS.bind(Messages.MapperComponent_generatedDesc, type, structPath));
                // The map is saved once after its struct is replaced. It is saved again after the
                // IO expressions are rewritten for a multi-connection struct, so both changes are
                // persisted.
                map.modified(0);
                map.uiSave();
                if (multiConnectionStruct) {
                    MapCreationUtils.setIoExpressions(editor, map, ConnectionType.IN.equals(type),
                            defaultRep.getTypeNumber());
                    map.modified(0);
                    map.uiSave();
                }
                // The connection context is resynchronized after each updated side, not once at
                // the end.
                connectionContext.resynchronize();
            }
        }

        // The summary and forgetMainNode happen only if at least one side was actually rebuilt.
        if (connectionUpdateStatus.contains(ConnectionSyncStatus.UPDATED_INPUT)
                || connectionUpdateStatus.contains(ConnectionSyncStatus.UPDATED_OUTPUT)) {
            editor.showInfo(Messages.MapperComponent_infoTitle, resultMessage.toString());
            // TODO - determine why the forget is required here
            editor.getRuntime().forgetMainNode(map);
        }
        return connectionUpdateStatus;
    }

    /**
     * Check the specified connection type exists for the map and connected component
     */
    private ConnectionSyncStatus checkUpdateErrors(Editor editor, ConnectionType connectionType,
            boolean isExplicitResync) {

        MapNode correspondingMap = ComponentUtils.getCorrespondingMapNode(connectionType, map);
        MapElemNode rootMapElemNode = ComponentUtils.getCorrespondingMapElem(connectionType, correspondingMap);
        if (rootMapElemNode == null) {
            return ConnectionSyncStatus.ERRORS;
        }
        boolean multiConnectionStruct = MapCreationUtils.supportsMultiConnections(rootMapElemNode)
                || ComponentCompatibilityUtils
                    .isOldWrappedSingleSchemaConnection(connectionType, rootMapElemNode.getMapNode());
        List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, connectionType);
        // Having no main connections, or no root map element, is an error with no message to the
        // user.
        if (mainConnections.size() == 0 || rootMapElemNode == null) {
            return ConnectionSyncStatus.ERRORS;
        }

        StructNode structNode = rootMapElemNode.getStructNode();
        if (structNode == null) {
            return ConnectionSyncStatus.ERRORS;
        }
        // If the payload root was deleted then it is an error
        else if (TDMProjectUtils.isDeleted(structNode)) {
            editor.showError(NLS.bind(Messages.MapperComponent_structDeleted_err, structNode.getResource().getFullPath()
                    .removeFileExtension()));
            return ConnectionSyncStatus.ERRORS;
        }
        // A single-schema map whose root the user pointed at a payload structure is left untouched
        // (NONE). An explicit resync with more than one connection cannot fit that single schema,
        // so it is reported as an error instead.
        if (!multiConnectionStruct
                && problemChecker.isPayloadStructureSelected(rootMapElemNode, connectionType)) {
            if (isExplicitResync && mainConnections.size() > 1) {
                editor.showInfo(
                        Messages.ComponentSynchronizer_regeneration_info,
                        NLS.bind(Messages.MapperComponent_oldThMapToMultiOutput_err,
                                connectionType));
                return ConnectionSyncStatus.ERRORS;
            }
            return ConnectionSyncStatus.NONE;
        }
        // A multi-connection struct is only rebuilt when it is a generated wrapper, an old wrapped
        // single schema, or an explicit resync forces it. Otherwise the result is ERRORS, and the
        // user is told only on an explicit resync.
        if (multiConnectionStruct && !canRegenerateMulticonnectionStruct(rootMapElemNode, connectionType)) {
            if (isExplicitResync) {
                editor.showInfo(
                        Messages.ComponentSynchronizer_regeneration_info,
                        NLS.bind(Messages.ComponentSynchronizer_no_regeneration_msg, connectionType,
                                componentName));
            }
            return ConnectionSyncStatus.ERRORS;
        }
        return ConnectionType.IN.equals(connectionType) ? ConnectionSyncStatus.UPDATE_REQUIRED_INPUT
                : ConnectionSyncStatus.UPDATE_REQUIRED_OUTPUT;
    }

    private boolean canRegenerateMulticonnectionStruct(MapElemNode rootMapElemNode, ConnectionType connectionType) {

        // This rereads the same resync parameter, so an explicit resync always allows
        // regeneration.
        boolean explicitResync = ComponentUtils.getElementParameterBooleanValue(node, resyncElementParameter, false);
        if (explicitResync
                || (MapCreationUtils.isGeneratedWrapperStructure(rootMapElemNode, connectionType, defaultRep.getName()) || ComponentCompatibilityUtils
                        .isOldWrappedSingleSchemaConnection(connectionType, rootMapElemNode.getMapNode()))) {
            return true;
        }
        return false;
    }

    /**
     * Recreate and update the struct provided, providing an error message if it fails.
     * 
     * @param editor - editor from which the resynchronization was performed
     * @param connections - the model of the connections for which the struct provided will be recreated
     * @param rootMapElemNode - The root node of the struct to be recreated
     * @param type - the connection type
     */
    private boolean checkAndRecreateStruct(Editor editor, List<? extends IConnection> connections,
            MapElemNode rootMapElemNode, ConnectionType type, boolean multiConnectionStruct) {
        // Any exception from recreation is shown to the user and reported as not updated, so one
        // failing side does not stop the other.
        StructNode struct = null;
        try {
            struct = recreateStruct(connections, rootMapElemNode, type, multiConnectionStruct);
        } catch (Exception e) {
            editor.showError(
                    Messages.MapperComponent_updateTitle_err,
                    NLS.bind(Messages.MapperComponent_updateMsg_err, type, rootMapElemNode.getStructNode()
                            .getName())
                            + e.getMessage(), SWT.ICON_ERROR);
        }

        if (struct != null) {
            return true;
        }
        return false;
    }

    /**
     * Check if the regeneration may be done. <code>true</code> is returned only if no problems were found; otherwise,
     * for an explicit resync, an error dialog listing the problems is shown to the user.
     */
    private boolean checkIfCanContinueRegeneration(ConnectionType[] connectionTypes, boolean explicitResync) {
        StringBuffer errMsg = new StringBuffer();

        for (Problem problem : problemChecker.checkConnections(connectionTypes, map, false)) {
            errMsg.append(problem.getDescription() + '\n');
        }

        StringBuffer noColsErrMsg = new StringBuffer();
        for (ConnectionType type : connectionTypes) {
            List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(node, type);
            for (IConnection connection : mainConnections) {
                List<IMetadataColumn> columns = connection.getMetadataTable().getListColumns();
                // A connection with an empty schema cannot produce a structure, so each one adds
                // its own message.
                if (columns.isEmpty()) {
                    noColsErrMsg.append(NLS.bind(Messages.MapperComponent_noColumns_err, type, connection.getName()));
                }
            }
        }
        // The configure-schema hint is appended once, after all the empty-column messages.
        if (noColsErrMsg.length() > 0) {
            noColsErrMsg.append(NLS.bind(Messages.ComponentSynchronizer_configureSchema_err, componentName));
        }
        errMsg.append(noColsErrMsg);

        // Regeneration may continue only when neither the problem checker nor the column check
        // produced any text.
        if (errMsg.length() == 0) {
            return true;
        }
        if (!explicitResync) {
            return false;
        }
        MessageDialog
                .openError(
                        Display.getDefault().getActiveShell(),
                        NLS.bind(Messages.ComponentSynchronizer_componentErr_title, componentName),
                        errMsg.toString() + Messages.MapperComponent_structRegen_err);
        return false;
    }

    /**
     * Create the struct - it can either be the wrapper struct for multiple connections with schema, or single schema
     * struct when wrapper struct is not required.
     */
    protected StructNode recreateStruct(List<? extends IConnection> mainConnections, MapElemNode rootMapElemNode,
            ConnectionType connectionType, boolean multiConnectionStruct) throws Exception {
               
        if (!multiConnectionStruct) {
            StructNode structNode = rootMapElemNode.getStructNode();
            // Only the first connection is used. The list is never empty here, because
            // checkUpdateErrors returns ERRORS for an empty list.
            return SingleConnectionStructCreator.createSingleConnectionStruct(EditorApi.getEditorApi(), mainConnections.get(0),
                    StructureCreationUtils.getStructFolderRelativePath(structNode, false, false), project,
                    structNode.getDefaultRep().getBaseTypeNode(), false);
        }
        return recreateWrapperStructure(mainConnections, rootMapElemNode, connectionType);
    }

    protected StructNode recreateWrapperStructure(List<? extends IConnection> mainConnections,
            MapElemNode rootMapElemNode, ConnectionType connectionType) throws Exception {
        StructNode previousStruct = rootMapElemNode.getStructNode();
        String structContainerPath = StructureCreationUtils.getStructFolderRelativePath(previousStruct, true, false);
        Collection<Integer> removedConnectionIndices = connectionContext.getRemovedConnectionIndices(connectionType);
        // The existing payload-only and schema-only structures are collected separately.
        // Connections at removed indices are skipped, so the new wrapper can reuse what is still
        // valid.
        Map<IConnection, StructNode> payloadConnectionStructs = MultiConnectionStructCreator.getConnectionStructures(
                rootMapElemNode, mainConnections, INCLUDE_PAYLOAD_NODES, !INCLUDE_SCHEMA_NODES, !INCLUDE_ALL_CONNECTIONS,
                removedConnectionIndices);
        Map<IConnection, StructNode> schemaConnectionStructs = MultiConnectionStructCreator.getConnectionStructures(
                rootMapElemNode, mainConnections, !INCLUDE_PAYLOAD_NODES, INCLUDE_SCHEMA_NODES, !INCLUDE_ALL_CONNECTIONS,
                removedConnectionIndices);

        StructNode wrapperStruct = MultiConnectionStructCreator.createStructure(EditorApi.getEditorApi(), project,
                structContainerPath, mainConnections, schemaConnectionStructs, payloadConnectionStructs, defaultRep,
                connectionType, recordStructCreator);
        // The representation is cleared on the new wrapper and on the matching side of the map:
        // input for IN, output for OUT.
        wrapperStruct.setDefaultRep(null);
        if (ConnectionType.IN.equals(connectionType)) {
            map.setInputRep(null);
        } else {
            map.setOutputRep(null);
        }

        // The map is only rewired when the wrapper lands at a different identifying path. If the
        // path is the same, the map already references it.
        if (!previousStruct.getIdentifyingPath().equals(wrapperStruct.getIdentifyingPath())) {
            MapCreationUtils.resetStructure(rootMapElemNode.getMapNode(), wrapperStruct, connectionType);
        }

        return wrapperStruct;
    }

}
