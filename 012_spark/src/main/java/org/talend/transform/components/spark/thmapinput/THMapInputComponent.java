/*
 * Binds a Spark input node to a transformation map named by its MAP parameter, and keeps the
 * node's outgoing connections in line with that map's output structure. open shows the resolved
 * map in the editor, or falls back to configure() when no map resolves. loadConfiguration prepares
 * a THMapInputWizard from the PARAMS string and the outgoing connections, and saveConfiguration
 * writes MAP, PARAMS and SHOW_STORAGE_LEVEL back. The connection context created in initialize is
 * shared by open, getProblems, saveConfiguration, onSchemaChanged and update to record and check
 * outgoing schema changes. The static createMap overloads build a new map from an input structure
 * to a wrapper structure over the outgoing connections, written with its AVRO representation.
 */
package org.talend.transform.components.spark.thmapinput;

import com.valtano.base.BaseNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNode;
import org.talend.transform.components.spark.TDMExternalNodeFactory;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.TDMExternalNodeTypes;
import org.talend.transform.components.spark.codegen.THMapUtil;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.thmapfile.OutputNodeFolder;
import org.talend.transform.components.spark.thmapinput.wizards.THMapInputWizard;
import org.talend.transform.components.spark.thmaprecord.TDMSparkComponentConnectionContext;
import org.talend.transform.components.spark.utils.MapUtils;
import org.talend.transform.components.spark.utils.StructUtils;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THMapInputParms;

/**
 * external data component
 * 
 */
public class THMapInputComponent extends TDMExternalNode<THMapInputConfiguration, THMapInputParms> {

	public static final String COMPONENT_NAME = TDMExternalNodeFactory.TH_MAP_INPUT;

	/** current transformation map */
	private String _mapPath;

	/** coordinator between incoming/outgoing connections between spark component and MapperUI */
	private TDMSparkComponentConnectionContext connectionContext;

	public THMapInputComponent(final TDMExternalNodeProvider externalNode) {
		super(externalNode);

	}

	@Override
	public void initialize() {
		// The context is assigned before the parent initialization runs, so it already exists if
		// that initialization reaches any override here that reads it.
		connectionContext = new TDMSparkComponentConnectionContext(getExternalNode(), false, true);

		super.initialize();
	}

	@Override
    public boolean isConfigurable() {
		return true;
	}

	@Override
    public int open() {
		// Opening from the UI passes option 1, so outgoing synchronization can run;
		// saveConfiguration passes 8 instead, which skips it.
		return open(1);
	}

	@SuppressWarnings("deprecation")
    private int open(final int showOptions) {
		final IElementParameter mapParam = getExternalNode().getElementParameter(THMapInputConfiguration.MAP);
		// The map path is re-read from the MAP parameter on every open, so a path changed by the
		// wizard is picked up.
		_mapPath = (String) mapParam.getValue();

		final Editor editor = Editor.getOrCreateEditor();

		// Set up the mapperFn view on the first map
		
		
		if (_mapPath != null && _mapPath.length() > 0) {
			MapNode mapNode = TDMUtils.getMapNode(_mapPath);
			final TDMExternalNodeProvider externalNode = this.getExternalNode();
			IProject iProject = StudioUtils.getProject(this.getExternalNode());
		
			// synchronize tMap outgoing with tMapInput outgoing connections
			if (8 != showOptions && this.connectionContext.needOutputSynchro()) {
				MapNode finalMapNode = RepRuntimeUtils.getFinalMapNode(mapNode);

				syncConnectionToStruct(externalNode.getOriginalNode(), editor, iProject, finalMapNode, _mapPath, false,
						true);

				this.connectionContext.validateOutgoingConnections(externalNode.getOriginalNode());
			}

			// A null node means the path did not resolve to a map, and control drops through to
			// configure().
			if (mapNode != null) {
				try {
					// A failure to show the function view is only reported; the map still becomes
					// the editor's main node.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("com.valtano.transform.funcView");
				} catch (final PartInitException e) {
					editor.showError(Messages.THMapInputComponent_mapperFnView_err, e);
				}

				editor.setCurrentMainNode(mapNode, showOptions);
			
				return SWT.OK;
			}
		}

		// Reached for an empty MAP value or an unresolved map, so an unconfigured component opens
		// its configuration flow instead.
		return configure();
	}

	@SuppressWarnings("rawtypes")
	@Override
    public List<Problem> getProblems() {

		final List<Problem> problems = new ArrayList<Problem>();
		final String mapPath = getMapPath();
		boolean isConfigured = mapPath != null && mapPath.length() > 0;
		boolean isDeletedMap = isConfigured
				&& TDMUtils.isDeleted(ResourcesPlugin
						.getWorkspace()
						.getRoot()
						.getFile(new Path(TDMUtils.getMapProjectPath(mapPath))));
		final MapNode mapNode = TDMUtils.getMapNode(mapPath);

		// Messages are chosen in this order: deleted map, then blank path, then map not found. A
		// path of "  " passes the length check above, but if no map resolves, the trimmed check
		// here reports it as not configured.
		if (mapNode == null || isDeletedMap) {
			String msg = null;

			if (isDeletedMap) {
				msg = Messages.THMapInput_mapDeleted;
			} else if (mapPath == null || mapPath.trim().length() == 0) {
				msg = Messages.THMapFileDialog_notConfigured;
			} else {
				msg = String.format(Messages.TDM_BD_COMMON_NOT_FOUND, mapPath);
			}

			problems.add(error(msg));
		}

		// Each kind of outgoing schema change (changed, added, removed) adds its own error that
		// lists the affected schema names.
		if (this.connectionContext.isSchemaChanged(false)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_OUT_SCHEMA_UPDATE, this.connectionContext
					.getChangedSchemaNames(false))));
		}

		if (this.connectionContext.isSchemaAdded(false)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_OUT_SCHEMA_ADDED, this.connectionContext
					.getAddedSchemaNames(false))));
		}

		if (this.connectionContext.isSchemaRemoved(false)) {
			problems.add(error(String.format(Messages.TDM_SPARK_COMPONENT_OUT_SCHEMA_REMOVED, this.connectionContext
					.getRemovedSchemaNames(false))));
		}

		// Callers get null, not an empty list, when nothing is wrong.
		return problems.size() == 0 ? null : problems;
	}

	private String getMapPath() {
		return (String) getExternalNode().getElementParameter(THMapInputConfiguration.MAP).getValue();
	}

	@Override
    protected boolean loadConfiguration() {
		TDMExternalNodeProvider externalNode = getExternalNode();
		// PARAMS holds the serialized THMapInputParms; MAP holds the map path.
		IElementParameter externalConfigureParameter = externalNode.getElementParameter("PARAMS");
		IElementParameter externalTransformParameter = externalNode.getElementParameter(THMapInputConfiguration.MAP);
		String mapPath = (String) externalTransformParameter.getValue();
		boolean isEmptyExternalParameter = externalConfigureParameter.getValue() == null
				|| ((String) externalConfigureParameter.getValue()).trim().isEmpty();
		configParams = null;
		// A null or whitespace-only PARAMS value yields fresh default parameters instead of a
		// parse.
		if (!isEmptyExternalParameter) {
			configParams = THMapInputParms.fromString((String) externalConfigureParameter.getValue());
		} else {
			configParams = new THMapInputParms();
		}
		// The wizard is refused when the node has no outgoing connection, and false is returned
		// after informing the user.
		if (new THMapUtil(getExternalNode()).getOutgoingConnections().size() == 0) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					Messages.THMapInput_creation_dialog_title,
					Messages.THMapInput_creation_dialog_message);
			return false;
		}
		// Every outgoing connection needs at least one column; the first one without columns is
		// named in the message and stops the wizard.
		for (IConnection connection : new THMapUtil(getExternalNode()).getOutgoingConnections()) {
			if (connection.getMetadataTable().getListColumns().isEmpty()) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						Messages.THMapInput_creation_dialog_title,
						String.format(Messages.THMapInput_creation_dialog_message2, connection.getName()));
				return false;
			}
		}
		HashMap<String, String> path2folderMap = new HashMap<String, String>();
		// Each connection is keyed by a slash-prefixed name, for example "row1" gives "/row1"
		// mapped to "row1"; a repeated name leaves a single entry.
		for (IConnection connection : new THMapUtil(getExternalNode()).getOutgoingConnections()) {
			path2folderMap.put("/" + connection.getName(), connection.getName());
		}

		configParams.setConnectionId2ElementPath(path2folderMap);

		// The wizard receives the loaded parameters, the current map path and the default map
		// path.
		configWizard = new THMapInputWizard(getExternalNode(),
				configParams,
				mapPath,
				getDefaultMapPath());

		configWizard.setDefaultPageImageDescriptor(getExternalNode().getComponent().getIcon32());

		return true;
	}

	@SuppressWarnings({
			"rawtypes",
			"unchecked"
	})
	@Override
	protected void saveConfiguration() {
		TDMExternalNodeProvider externalNode = getExternalNode();
		THMapInputConfiguration config = configWizard.getConfiguration();
		IElementParameter externalTransformParameter = externalNode.getElementParameter(THMapInputConfiguration.MAP);
		String oldMapValue = (String) externalTransformParameter.getValue();
		String newMapValue = config.getMap();
		externalTransformParameter.setValue(newMapValue);
		// The map is reopened with option 8 unless the wizard is not creating a map and the old
		// value is non-blank and equal to the new one. For example, old "m1" and new "m1" skip it,
		// while a null old value or a new "m2" reopens.
		if (!((THMapInputWizard)this.configWizard).isMapCreation() && oldMapValue != null && oldMapValue.trim().length() != 0 && oldMapValue.equals(newMapValue)) {
		} else {
			open(8);
		}

		// Earlier parameters are dropped; the two-argument updateParams fills the new ones from
		// the wizard configuration before the folder entries are added.
		this.configParams = new THMapInputParms();

		updateParams(configParams, config);
		for (OutputNodeFolder output: config.getOutputElement2Folders()) {
			// Each output folder adds its node path mapped to its folder name, replacing any entry
			// with the same key.
			configParams.getConnectionId2ElementPath().put(output.getNodePath(), output.getFolderName());
		}
		IElementParameter externalConfigureParameter = externalNode.getElementParameter("PARAMS");
		externalConfigureParameter.setValue(configParams.toString());
		IElementParameter externalShowStoreParameter = externalNode.getElementParameter("SHOW_STORAGE_LEVEL");
		// The storage level option is shown only when the wizard produced more than one output
		// folder.
		externalShowStoreParameter.setValue(config.getOutputElement2Folders().size()>1);

		// Validation runs after MAP and PARAMS hold their new values.
		this.connectionContext.validate(getExternalNode().getOriginalNode());
	}

	@Override
    protected int getSkiplines() {
		MapNode mapNode = TDMUtils.getMapNode(getMapPath());
		// An unresolved map gives zero skip lines.
		return mapNode == null ? 0 : RepRuntimeUtils.getSkipLines(mapNode);
	}

	@Override
	public THMapInputParms getAndValidate(String paramsStr) {
		// A null or blank string gives default parameters without touching the map.
		return paramsStr != null && !paramsStr.trim().isEmpty() ? updateParams(paramsStr) : new THMapInputParms();
	}

	@SuppressWarnings("deprecation")
	private THMapInputParms updateParams(String paramsStr) {
		// Parsing comes first; the skip lines and output paths are then overwritten from the
		// current map, so the stored string never decides them.
		THMapInputParms params = THMapInputParms.fromString(paramsStr);

		MapNode configuredMapNode = TDMUtils.getMapNode(getMapPath());
		params.setSkiplines(getSkiplines());
		MapNode finalMapNode = configuredMapNode == null ? null : RepRuntimeUtils.getFinalMapNode(configuredMapNode);
		updateOutputParams(params, finalMapNode);
		
		return params;
	}

	private void updateOutputParams(THMapInputParms params, MapNode mapNode) {
		// The mapping is cleared before the null checks, so parsed entries are dropped even when
		// there is no map or no output element.
		params.getConnectionId2ElementPath().clear();
		if (mapNode == null || mapNode.getOutputMapElem() == null) {
			return;
		}

		MapElemNode outNode = mapNode.getOutputMapElem();
		// Each direct child of the output element adds its name mapped to its path to the root, so
		// only top-level output elements get an entry.
		for (int i = 0; i < outNode.getChildCount(); i++) {
			BaseNode child = outNode.getChildAt(i);
			params.getConnectionId2ElementPath().put(child.getName(), child.getPathToRoot());
		}
	}
	
	@Override
    public List<IElementParameter> getUnmodifiableParameters() {
		List<IElementParameter> result = new ArrayList<IElementParameter>();
		
		//map parameter is always not modifiable 
		IElementParameter mapParam = getExternalNode().getElementParameter(THMapInputConfiguration.MAP);
		// The returned list holds just the MAP parameter.
		result.add(mapParam);
		
		return result;
	}
	
	/**
	 * Reports outgoing schema changes to the connection context before the default handling.
	 */
	@Override
    public void onSchemaChanged(IODataComponent dataComponent, String connectionToApply, boolean incoming) {
		// Only outgoing changes are recorded in the context; incoming ones go straight to the
		// parent handling.
		if (!incoming) {
			this.connectionContext.outgoingSchemaChanged(dataComponent, connectionToApply);
		}
		super.onSchemaChanged(dataComponent, connectionToApply, incoming);
	}

	/**
	 * Checks the validity of the component's connections when the connection context asks for it.
	 */
	@Override
    public void update(Node element) {
		// The check runs only when the context reports that one is needed.
		if (this.connectionContext.needToCheckValidity())	{
			this.connectionContext.checkValidity(element);
	    }
	}

	@Override
	public TDMExternalNodeTypes getComponentIdentifier() {
		return TDMExternalNodeTypes.MAP;
	}

	/**
	 * The map of a new tHMapInput, as the wizard configured it: the input structure chosen there,
	 * read with the chosen representation (its default one when none was chosen), and a generated
	 * structure over the outgoing connections, written as Avro.
	 */
	public static void createMap(MapCreationSparkComponentConfiguration config, RepNode inputRep, INode originalNode,
			String mapPath) {
		List<? extends IConnection> oConnections = StudioUtils.getOutgoingConnections(originalNode);
		// Without an outgoing connection, no map is created.
		if (oConnections.isEmpty()) {
			return;
		}
		EditorApi api = EditorApi.getEditorApi();
		IProject iProject = StudioUtils.getCurrentProject();
		// The input structure comes from the wizard configuration, not from an incoming
		// connection.
		StructNode iStructure = config.getNoConnectionInStructure();
		StructNode oStructure = StructUtils.createWrapperStruct(api, iProject, mapPath, originalNode, oConnections, false);
		// A null representation falls back to the input structure's default representation; the
		// output always uses the wrapper's AVRO representation.
		MapUtils.createMap(api, iProject, mapPath, iStructure, inputRep != null ? inputRep : iStructure.getDefaultRep(),
				oStructure, oStructure.getRepByName("AVRO"));
	}

	/**
	 * Takes the input representation by name; a null or unknown name falls back to the structure's
	 * default representation.
	 */
	public static void createMap(StructNode iStructure, String inputRep, INode originalNode, String mapPath) {
		THMapUtil mapUtil = new THMapUtil(originalNode);
		// The outgoing connections are counted through THMapUtil, while the wrapper structure is
		// built from the list StudioUtils returns.
		if (mapUtil.getOutgoingConnections().size() == 0) {
			return;
		}
		// create Map programmatically
		EditorApi api = EditorApi.getEditorApi();
		IProject iProject = StudioUtils.getCurrentProject();
		List<? extends IConnection> oConnections = StudioUtils.getOutgoingConnections(originalNode);
		StructNode oStructure = StructUtils.createWrapperStruct(api, iProject, mapPath, originalNode, oConnections, false);
		RepNode iRep = inputRep == null ? null : iStructure.getRepByName(inputRep);
		MapUtils.createMap(api, iProject, mapPath, iStructure, iRep != null ? iRep : iStructure.getDefaultRep(), oStructure,
				oStructure.getRepByName("AVRO"));
	}


}
