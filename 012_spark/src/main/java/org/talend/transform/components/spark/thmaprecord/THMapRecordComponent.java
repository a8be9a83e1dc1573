/*
 * Ties a studio node to a transformation map and keeps the node's parameters in step with that
 * map. Opening the node checks its incoming and outgoing connections. It then builds a new map
 * with input and output structures when the MAP parameter names no existing map, or otherwise
 * syncs changed connections into the existing map. Finally it rewrites PARAMS as a table from
 * output element paths to folder names. The connectionContext records schema changes reported
 * through onSchemaChanged; getProblems reports them and syncConnectionToMap consumes them.
 * loadConfiguration, getAndValidate and handleMapSelection rebuild the parameters from the
 * outgoing connections or from the children of the map's output element.
 */
package org.talend.transform.components.spark.thmaprecord;

import com.valtano.base.BaseNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.Problem;
import org.talend.core.model.properties.ItemState;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNode;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.TDMExternalNodeFactory;
import org.talend.transform.components.spark.TDMExternalNodeTypes;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.thmapfile.OutputNodeFolder;
import org.talend.transform.components.spark.thmaprecord.wizards.THMapRecordWizard;
import org.talend.transform.components.spark.utils.MapUtils;
import org.talend.transform.components.spark.utils.StructUtils;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.dataflow.common.THMapRecordParms;

public class THMapRecordComponent extends TDMExternalNode<IConfiguration, THMapRecordParms> {

	public static final String COMPONENT_NAME = TDMExternalNodeFactory.TH_MAP_RECORD;

	/**
	 * Representation name set as the default on an input structure that this class generates
	 * itself; a structure chosen in the wizard keeps its own default.
	 */
	private static final String DEFAULT_THMAPRECORD_INPUT_REP = "AVRO"; //$NON-NLS-1$

	/**
	 * Read from the MAP parameter on each open and replaced by the default path when a map is
	 * created; syncConnectionToMap passes it on as the map path.
	 */
	private String _mapPath;
    /**
     * True when the path in MAP resolves to no map node; set by both open and loadConfiguration.
     */
    private boolean _isMapCreation;

	/**
	 * Assigned only in initialize, so getProblems, update, onSchemaChanged and open all need
	 * initialize to have run first.
	 */
	private TDMSparkComponentConnectionContext connectionContext;

	public THMapRecordComponent(TDMExternalNodeProvider externalNode) {
		super(externalNode);
	}

	@Override
	public void initialize() {
		// The context is built before the base initialization is delegated to, so it is already
		// set when that call returns.
		connectionContext = new TDMSparkComponentConnectionContext(getExternalNode(), true, true);
		super.initialize();
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public int open() {
		// Passes 1 as showOptions; because only 8 skips the connection sync in the private open,
		// this path always syncs an existing map.
		return open(1);
	}

	/**
	 * Shows one info dialog and returns false at the first problem: no connection on that side at
	 * all, or a connection whose schema has no columns; later connections are then not checked.
	 */
	private boolean isValidConnection(INode iNode,  boolean isIncoming) {
		List<? extends IConnection> connections = isIncoming ? StudioUtils.getIncomingConnections(iNode) : StudioUtils.getOutgoingConnections(iNode);
		if(connections.isEmpty()) {
			Editor.getOrCreateEditor().showInfo(Messages.THMAP_RECORD_GENERATE_STRUCT_ERROR_TITLE, isIncoming ? Messages.THMAP_RECORD_GENERATE_STRUCT_IN_CONNECTION_ERROR_MESSAGE: Messages.THMAP_RECORD_GENERATE_STRUCT_OUT_CONNECTION_ERROR_MESSAGE);
			return false;
		}

		for(IConnection connection : connections) {
			if(connection.getMetadataTable().getListColumns().isEmpty()) {
				Editor.getOrCreateEditor().showInfo(Messages.THMAP_RECORD_GENERATE_STRUCT_ERROR_TITLE, isIncoming ? Messages.THMAP_RECORD_GENERATE_STRUCT_IN_SCHEMA_ERROR_MESSAGE: Messages.THMAP_RECORD_GENERATE_STRUCT_OUT_SCHEMA_ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

    /**
     * Returns SWT.CANCEL when a check fails, the map is locked or the wizard is cancelled;
     * otherwise it returns SWT.OK, even when the view cannot be shown.
     */
    private int open(int showOptions) {
        IElementParameter mapParam = getExternalParameter("MAP");
        _mapPath = (String) mapParam.getValue();

        MapNode map = TDMUtils.getMapNode(_mapPath);
        _isMapCreation = (map == null);

        Editor editor = Editor.getOrCreateEditor();

        TDMExternalNodeProvider externalNode = getExternalNode();
		// The incoming side is checked before the outgoing side, so a node missing both kinds of
		// connection only shows the incoming message.
		boolean isValidInConnection = isValidConnection(externalNode.getOriginalNode(), true);
		if(!isValidInConnection) {
			return SWT.CANCEL;
		}
		boolean isValidOutConnection = isValidConnection(externalNode.getOriginalNode(), false);
		if(!isValidOutConnection) {
			return SWT.CANCEL;
		}

        if (_isMapCreation) {
        	String creationMapPath = getDefaultMapPath();
            // The lock is checked on the default path that the new map will use, not on the old
            // MAP value.
            if (!TDMUtils.checkMapLockStatus(creationMapPath, editor)) {
                return SWT.CANCEL;
            }
            // The structures chosen for the incoming payload connections (none chosen: generated,
            // with AVRO as default representation); null when the wizard was cancelled.
            MapCreationSparkComponentConfiguration structConfig = checkConnections(externalNode, true, false);
            if (structConfig == null) {
            	return SWT.CANCEL;
            }

            // On creation the MAP path is replaced by the default path, which mapParam.setValue
            // below writes back into the MAP parameter.
            _mapPath = getDefaultMapPath();
			map = createMapAndStructures(externalNode, structConfig.getInConnectionStructures(),  _mapPath, editor.getEditorApi(), StudioUtils.getProject(externalNode));
            // Runs after the structures are created, so the context is validated against the
            // connections the new map was built from.
            connectionContext.validate(getExternalNode().getOriginalNode());
        } else if (8 != showOptions) {
            syncConnectionToMap(editor, externalNode.getOriginalNode(), map);
        }
        mapParam.setValue(_mapPath);

        // take all generated output connections and map it with output element name
		HashMap<String, String> elementPaths = new HashMap<String, String>();
		for (IConnection connection : StudioUtils.getOutgoingConnections(externalNode)) {
			elementPaths.put("/" + connection.getName(), connection.getName());
		}

		// generate component parameters
		MapNode finalMapNode = RepRuntimeUtils.getFinalMapNode(map);
		MapElemNode outputElementNode = finalMapNode.getOutputMapElem();
		List<OutputNodeFolder> outputNodeFolders = createOutputElement2Folders(outputElementNode, elementPaths);
		// Rebuilt from scratch on every open, so entries for removed outputs do not survive into
		// PARAMS.
		configParams = new THMapRecordParms();
		for (OutputNodeFolder output : outputNodeFolders) {
			configParams.getConnectionId2ElementPath().put(output.getNodePath(), output.getFolderName());
		}
		getExternalParameter("PARAMS").setValue(configParams.toString());
		// Storage level is shown only when more than one output entry exists: two outputs give
		// true, one gives false.
		getExternalParameter("SHOW_STORAGE_LEVEL").setValue(configParams.getConnectionId2ElementPath().size() > 1);

        // Show map in workspace
        try {
            // The view is opened before the map is set as the main node; a PartInitException is
            // reported through the editor and the method still returns OK.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.valtano.transform.funcView");
            editor.setCurrentMainNode(map, showOptions);
        } catch (PartInitException e) {
            editor.showError(Messages.TDM_BD_COMMON_MAP_SHOW_ERROR, e);
        }
        return SWT.OK;

    }

    /**
     * Without incoming payload connections no wizard is run and no structure is chosen. Otherwise it
     * is what the wizard returns: null when it is cancelled.
     */
    private MapCreationSparkComponentConfiguration checkConnections(TDMExternalNodeProvider externalNode, boolean bIn, boolean bOut) {
    	List<IConnection> inConsWithPayload = StudioUtils.getIncomingWrapConnections(externalNode);
    	// The default is an empty configuration, so null can only come from a cancelled wizard.
    	MapCreationSparkComponentConfiguration config = new MapCreationSparkComponentConfiguration(Collections.emptyList(), Collections.emptyList());
		if(!inConsWithPayload.isEmpty() ) {
			config = THMapRecordWizard.run(inConsWithPayload, Collections.emptyList(), getExternalNode().getComponent().getIcon32());
		}
    	return config;
	}

	private void syncConnectionToMap(Editor edit, INode iNode,  MapNode map) {
		//Sync connections to input and output
		IProject iProject = StudioUtils.getProject(getExternalNode());
		// The input side is synced against the map itself, while the output side is synced against
		// its final map node; each side is revalidated only after its own sync.
		if (connectionContext.needInputSynchro()) {
			syncConnectionToStruct(iNode, edit, iProject, map, _mapPath, true, false);
			connectionContext.validateIncomingConnections(iNode);
		}
		if (connectionContext.needOutputSynchro()) {
			MapNode finalMap = RepRuntimeUtils.getFinalMapNode(map);
			syncConnectionToStruct(iNode, edit, iProject, finalMap, _mapPath, false, false);
			connectionContext.validateOutgoingConnections(iNode);
		}
	}

	@Override
	public List<Problem> getProblems() {
		 // The checks stop at the first structural failure: no map for the path, no item state, or
		 // the item is in the trash. Each of these returns a single error, and only when all pass
		 // are the six schema checks added together.
		 String mapPath = (String) getExternalParameter("MAP").getValue();
	        EditorApi api = EditorApi.getEditorApi();

	        IProject iProject = StudioUtils.getCurrentProject();
	        String stringPath = MapCreationUtils.formatPathToAbsolute(api, iProject, mapPath);
	        // Existence is checked on the absolute form of the path, while the map lookup below
	        // uses the raw MAP value.
	        Path mapP = new Path(stringPath);
	        //check if it's already configured
	        MapNode map = TDMUtils.getMapNode(mapPath);
	        if(map == null) {
	        	 return Collections.singletonList(error(Messages.THMapFileDialog_notConfigured));
	        }
	        //check if it exists
	        ItemState state = StudioUtils.getState(mapP);
	        if (state == null) {
	        	 return Collections.singletonList(error(String.format(Messages.TDM_BD_COMMON_NOT_FOUND, mapPath)));
	        }
	        if (state.isDeleted()) {
	        	return Collections.singletonList(error(String.format(Messages.TDM_BD_COMMON_IN_TRASH, mapPath)));
	        }
		List<Problem> problems = new ArrayList<Problem>();
		if (connectionContext.isSchemaChanged(true)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_IN_SCHEMA_UPDATE, connectionContext.getChangedSchemaNames(true))));
		}
		if (connectionContext.isSchemaAdded(true)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_IN_SCHEMA_ADDED, connectionContext.getAddedSchemaNames(true))));
		}
		if (connectionContext.isSchemaRemoved(true)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_IN_SCHEMA_REMOVED, connectionContext.getRemovedSchemaNames(true))));
		}
		if (connectionContext.isSchemaChanged(false)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_OUT_SCHEMA_UPDATE, connectionContext.getChangedSchemaNames(false))));
		}

		if (connectionContext.isSchemaAdded(false)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_OUT_SCHEMA_ADDED, connectionContext.getAddedSchemaNames(false))));
		}
		if (connectionContext.isSchemaRemoved(false)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_OUT_SCHEMA_REMOVED, connectionContext.getRemovedSchemaNames(false))));
		}
		// Returns null rather than an empty list when nothing is wrong.
		return problems.isEmpty() ? null : problems;
	}

	@Override
	protected boolean  loadConfiguration() {
		IElementParameter externalConfigureParameter = getExternalParameter("PARAMS");
		IElementParameter externalTransformParameter = getExternalParameter("MAP");
		String externalConfig = (String) externalConfigureParameter.getValue();
		boolean isEmptyExternalParameter = externalConfig == null || externalConfig.trim().isEmpty();
		// PARAMS is parsed here, but its connection table is then overwritten from the outgoing
		// connections below.
		configParams =  isEmptyExternalParameter? new THMapRecordParms() : THMapRecordParms.fromString(externalConfig);
		List<? extends IConnection> oConnections  = StudioUtils.getOutgoingConnections(getExternalNode());
		// On this early return, as on the empty-schema return below, _isMapCreation is left
		// unchanged.
		if (oConnections.isEmpty()) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.THMapInput_creation_dialog_title,
                    Messages.THMapInput_creation_dialog_message);
            return false;
        }

		for(IConnection connection : oConnections) {
			if(connection.getMetadataTable().getListColumns().isEmpty()) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.THMapInput_creation_dialog_title,
						String.format(Messages.THMapInput_creation_dialog_message2, connection.getName()));
				return false;
			}
		}


		HashMap<String, String> path2folderMap = new HashMap<String, String>();
        for (IConnection connection :oConnections) {
            // Same "/" plus name form as in open, so a connection named out1 maps "/out1" to
            // "out1".
            path2folderMap.put("/" + connection.getName(), connection.getName());
         }
         configParams.setConnectionId2ElementPath(path2folderMap);


		this._isMapCreation = TDMUtils.getMapNode((String)externalTransformParameter.getValue()) == null;
		return true;
	}

	@Override
	public THMapRecordParms getAndValidate(String paramsStr) {
		// Blank input gives empty parameters without looking up the map.
		if (paramsStr == null || paramsStr.trim().isEmpty()){
			return new THMapRecordParms();
		}
		return updateParams(paramsStr);

	}

	private THMapRecordParms updateParams(String paramsStr) {
		// Entries parsed from the string are cleared by updateOutputParams, so the returned table
		// depends only on the current map's output element.
		THMapRecordParms params = THMapRecordParms.fromString(paramsStr);
		 MapNode map = TDMUtils.getMapNode((String)getExternalParameter("MAP").getValue());
		 MapNode finalMapNode = map == null ? null : RepRuntimeUtils.getFinalMapNode(map);
		 updateOutputParams(params, finalMapNode);
		return params;
	}


	private void updateOutputParams(THMapRecordParms params, MapNode mapNode) {
        // Cleared first so that a missing map, or one without an output element, leaves an empty
        // table.
        params.getConnectionId2ElementPath().clear();
        if ((mapNode == null) || (mapNode.getOutputMapElem() == null)) {
            return;
        }
        MapElemNode outNode = mapNode.getOutputMapElem();
        for (int i = 0; i < outNode.getChildCount(); i++) {
            BaseNode child = outNode.getChildAt(i);
            // Keyed by the child's name, with its path to root as the value; only direct children
            // of the output element are listed.
            params.getConnectionId2ElementPath().put(child.getName(), child.getPathToRoot());
        }
    }

	@Override
	public TDMExternalNodeTypes getComponentIdentifier() {
		return TDMExternalNodeTypes.MAP;
	}

	/**
	 * A map was just set on the node (dropped on it or picked in its MAP field): the outputs of
	 * that map become the node's parameters, as when the map is opened.
	 */
	public void handleMapSelection() {
		// A fresh parameter object is built rather than the stored configParams being edited, so
		// no stale entry survives.
		THMapRecordParms params = new THMapRecordParms();
		MapNode map = TDMUtils.getMapNode((String) getExternalParameter("MAP").getValue());
		updateOutputParams(params, map == null ? null : RepRuntimeUtils.getFinalMapNode(map));
		configParams = params;
		getExternalParameter("PARAMS").setValue(params.toString());
		getExternalParameter("SHOW_STORAGE_LEVEL").setValue(params.getConnectionId2ElementPath().size() > 1);
	}

    private IElementParameter getExternalParameter(String paraName) {
        // Callers call getValue on the result directly, so each name passed must exist on the
        // node.
        return getExternalNode().getElementParameter(paraName);
    }

	@Override
	protected void saveConfiguration() {
		// do nothing
	}

	@Override
	protected int getSkiplines() {
		return 0;
	}

	@Override
	public List<IElementParameter> getUnmodifiableParameters() {
		// Only the MAP parameter is reported as unmodifiable.
		List<IElementParameter> result = new ArrayList<>();
		IElementParameter mapParam = getExternalNode().getElementParameter("MAP");
		result.add(mapParam);
		return result;

	}

	/**
	 * create correspondence map two output elements and talend connections
	 * @param outputElement
	 * @param connectionName2DefaultFolderMap
	 */
	private List<OutputNodeFolder> createOutputElement2Folders(MapElemNode outputElement,
			Map<String, String> connectionName2DefaultFolderMap) {
		List<OutputNodeFolder> list = new ArrayList<OutputNodeFolder>();
		// One folder entry is made per runtime element under the output element, in the returned
		// map's iteration order.
		Map<RuntimeElemNode, RepRuntime> mapElementNodes = RepRuntimeUtils.getSubRepRuntimes(outputElement);
		for (Map.Entry<RuntimeElemNode, RepRuntime> nodeEntry : mapElementNodes.entrySet()) {
			String nodePath = nodeEntry.getKey().getPathToRoot();
			String folder = connectionName2DefaultFolderMap.get(nodePath);
			// When no connection matches the element's path, the element's own name serves as its
			// folder.
			if (folder == null) {
				folder = nodeEntry.getKey().getName();
			}
			list.add(new OutputNodeFolder(nodeEntry.getKey().getPathToRoot(), folder));
		}
		return list;
	}

	@Override
	public void onSchemaChanged(IODataComponent dataComponent, String connectionToApply, boolean incoming) {
		// The change is recorded in the context before the base handling runs, so getProblems and
		// the next sync can see it.
		if(incoming) {
			connectionContext.incomingSchemaChanged(dataComponent, connectionToApply);
		} else {
			connectionContext.outgoingSchemaChanged(dataComponent, connectionToApply);
		}
		super.onSchemaChanged(dataComponent, connectionToApply, incoming);
	}

	@Override
	public void update(Node element) {
		// Validity is checked only when the context flags that it is needed.
		if (connectionContext.needToCheckValidity()) {
			connectionContext.checkValidity(element);
		}

	}

	 public MapNode createMapAndStructures(INode originalNode, Map<IConnection, StructNode> inConnectionStructs, String mapPath, EditorApi api, IProject iProject) {
		 List<? extends IConnection> iConnections  = StudioUtils.getIncomingConnections(originalNode);
		 // The checks in open only require at least one incoming connection; this method needs
		 // exactly one and throws IllegalArgumentException otherwise.
		 if(iConnections.size() != 1){
			 throw new IllegalArgumentException("There must be one and only one incoming connection");
		 }
		 //input creation
		 StructNode iStructure = getCorrespondingStructure(inConnectionStructs, iConnections, 0);
		 if(iStructure == null) {
			 // No chosen structure for the connection, so a collection structure is generated from
			 // it and given the AVRO default representation.
			 iStructure = StructUtils.createCollectionStruct(api,iProject, mapPath, originalNode, iConnections.get(0), true);
			 iStructure.setDefaultRep(iStructure.getRepByName(DEFAULT_THMAPRECORD_INPUT_REP));
		 }


	    	List<? extends IConnection> oConnections  = StudioUtils.getOutgoingConnections(originalNode);
	    	// A single wrapper structure covers all outgoing connections, and the map's output
	    	// uses its AVRO representation.
	    	StructNode oStructure = StructUtils.createWrapperStruct(api, iProject, mapPath, originalNode, oConnections, false);
	    	return MapUtils.createMap(api, iProject, mapPath, iStructure, iStructure.getDefaultRep(), oStructure, oStructure.getRepByName("AVRO"));
	    }

	private StructNode getCorrespondingStructure(Map<IConnection, StructNode> connectionStructures,
			List<? extends IConnection> iConnections, int index) {
		// Returns null for a null or empty table, and also when the connection has no entry, so in
		// every such case the caller generates the structure.
		if(connectionStructures != null && !connectionStructures.isEmpty()) {
			IConnection connection = iConnections.get(index);
			 return connectionStructures.get(connection);
		 }
		return null;
	}
}
