/*
 * Base for the TDM Spark components that sit behind a TDMExternalNodeProvider, reading and writing
 * element parameters on that provider. configure drives an editing session in a fixed order:
 * loadConfiguration, stored preferences, the wizard dialog, then saving preferences and
 * configuration, with subclasses supplying the load and save steps. The map or structure path
 * parameter is resolved to a workspace path, and from that path to the SparkComponentMap or
 * StructNode. Later checks rely on that map: payload mode, multiple sources or results, configured
 * state and resynchronization. Helpers also report connection-schema and merge-path problems and
 * bring map structures in line with the node's connections.
 */
package org.talend.transform.components.spark;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.Problem;
import org.talend.core.model.process.node.IExternalMapEntry;
import org.talend.core.model.process.node.IExternalMapTable;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.utils.ConfigurationWizardDialog;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizard;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.spark.utils.MapUtils;
import org.talend.transform.components.spark.utils.SparkComponentCompatibilityUtils;
import org.talend.transform.components.spark.utils.StructUtils;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.spark.utils.UpdateStructureTool;
import org.talend.transform.components.spark.utils.UpdateStructuresTool;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.dataflow.common.AbstractFileParms;
import org.talend.transform.views.utils.TransformResourceUtil;

public abstract class TDMExternalNode<C extends IConfiguration, P extends AbstractFileParms> implements ITDMExternalNode {

	public static final String PARAMS = "PARAMS";

	/**
	 * Name of the parameter holding the map path; getDefaultMapPath reads it on other nodes, and
	 * getComponentPath reads it when the identifier is MAP.
	 */
	public static final String MAP_PARAM = TDMExternalNodeTypes.MAP.getPropertyName();

	public static final String SHOW_STORAGE_LEVEL = "SHOW_STORAGE_LEVEL";

	public static final String OUTPUT_PATH = "OUTPUT";

	public static final String STRUCTURE_PARAM = TDMExternalNodeTypes.STRUCTURE.getPropertyName();

	public static final String DISABLE_INPUT_AS_PAYLOAD = "DISABLE_INPUT_AS_PAYLOAD";

	public static final String DISABLE_OUTPUT_AS_PAYLOAD = "DISABLE_OUTPUT_AS_PAYLOAD";

	public static final String DIE_ON_ERROR_PARAM = "DIE_ON_ERROR";

	protected static final String RECREATE_MAP_SYNC_CONNECTIONS = "RECREATE_MAP_SYNC_CONNECTIONS";

	public static final String EMPTY = "";

	private static final String JOBS_PATH = "Jobs/";

	private static final String MERGE_RESULT = "MERGE_RESULT";

	private static final String MERGE_PATH = "MERGE_PATH";

	/**
	 * The provider node this object serves; parameter reads, the job and component preference key,
	 * and the node of problems built by error all come from it.
	 */
	protected final TDMExternalNodeProvider externalNode;

	protected P configParams;

	/**
	 * The wizard used to generate the configuration information.
	 */
	protected AbstractConfigWizard<C> configWizard = null;

	public TDMExternalNode(final TDMExternalNodeProvider externalNode) {
		super();

		this.externalNode = externalNode;
	}

	@Override
	public void initialize() {
		// Do nothing
	}

	protected TDMExternalNodeProvider getExternalNode() {
		return this.externalNode;
	}

	/**
	 * Indicates if the representation is the avro one.
	 * 
	 * @param rep representation
	 * 
	 * @return true if the representation is the AVRO one
	 */
	public static boolean isAvroRep(final String rep) {
		// Case-insensitive, so avro or Avro also match; null gives false.
		return "AVRO".equalsIgnoreCase(rep);
	}

	/**
	 * Load a talend external module change
	 * 
	 * @param externalData
	 */
	public void loadFromExternalData(final IExternalData externalData) {

		if (externalData == null) {
			return;
		}

		// Each vars table is matched to the element parameter of the same name, and its single
		// entry's expression becomes that parameter's value.
		final List<? extends IExternalMapTable> tables = externalData.getVarsTables();
		for (IExternalMapTable varTable : tables) {
			String paramName = varTable.getName();
			IElementParameter paramToUpdate = this.externalNode.getElementParameter(paramName);
			// A table with no matching parameter, or with zero or several entries, is skipped, so
			// that parameter keeps its value.
			if (paramToUpdate != null && varTable.returnTableEntries().size() == 1) {
				final IExternalMapEntry tableEntry = (IExternalMapEntry) varTable.returnTableEntries().get(0);
				paramToUpdate.setValue(tableEntry.getExpression());
			}
		}
	}

	public abstract P getAndValidate(String inputMetadataName);

	protected abstract int getSkiplines();

	/**
	 * Returns SWT.OK only when loading succeeds and the dialog returns 0; any other outcome
	 * returns SWT.CANCEL before preferences or configuration are saved, so a cancelled dialog
	 * leaves stored data as it was.
	 */
	@Override
	public final int configure() {
		// Load config (map/structure) data.
		// Either it creates the config model it, or simply update model from other source
		boolean isLoadOk = this.loadConfiguration();
		if (!isLoadOk) {
			return SWT.CANCEL;
		}

		// configWizard is dereferenced here, so loadConfiguration must have assigned it whenever
		// it returns true; stored preferences are applied before the dialog opens so the wizard
		// starts with them.
		loadPreferences(configWizard.getConfiguration());

		int result = doConfiguration();
		if (result != 0) {
			return SWT.CANCEL;
		}

		// Reached only after the dialog returned 0; preferences are stored first, then the
		// configuration is written back.
		savePreferences(configWizard.getConfiguration());

		// Write back to config (map/structure)
		this.saveConfiguration();

		return SWT.OK;
	}

	protected abstract boolean loadConfiguration();

	/**
	 * Opens a ConfigurationWizardDialog on configWizard and hands back its return code, which
	 * configure reads as accepted for 0 and cancelled otherwise.
	 */
	private final int doConfiguration() {

		ConfigurationWizardDialog<C> wizardDialog = new ConfigurationWizardDialog<C>(configWizard);

		return wizardDialog.open();
	}

	protected abstract void saveConfiguration();

	/**
	 * Copies the wizard configuration into the file parameters: skip lines and test file path
	 * always, then only the fields the signature type uses. Other fields keep whatever params
	 * already held, and an unlisted type copies nothing more. For example START_WITH sets the
	 * start text and its regex flag but leaves separator and lengths alone.
	 */
	protected final void updateParams(final P params, final C config) {

		params.setSkiplines(getSkiplines());
		params.setTestFilePath(config.getTestSignatureFilePath());

		switch (config.getSignatureType()) {
		case START_WITH:
			params.setStartWith(config.getStartWith());
			params.setRegexStart(config.isRegexStart());
			break;
		case START_END:
			params.setStartWith(config.getStartWith());
			params.setRegexStart(config.isRegexStart());
			params.setEndWith(config.getEndWith());
			params.setRegexEnd(config.isRegexEnd());
			break;
		case SEPARATOR:
			params.setSeparator(config.getSeparator());
			break;
		case FIXED_LENGTH:
			params.setMinRecLen(config.getMinSize());
			params.setMaxRecLen(config.getMaxSize());
			params.setFooterLen(config.getFooterSize());
			break;
		// FIELDS and VARIABLE_BLOCKED are the only types that also set the input record root.
		case FIELDS:
			String signatureFieldSize = config.getSignatureFieldSize();
			params.setSignature(config.getSignature());
			params.setMinRecLen(config.getMinSize());
			params.setMaxRecLen(config.getMaxSize());
			params.setFooterLen(config.getFooterSize());
			params.setSignatureFieldSize(signatureFieldSize);
			params.setInputRecordRoot(config.getInputRecord());
			break;
		case VARIABLE_BLOCKED:
			params.setMinRecLen(config.getMinSize());
			params.setMaxRecLen(config.getMaxSize());
			params.setMaxBlkSize(config.getMaxBlkSize());
			params.setInputRecordRoot(config.getInputRecord());
			break;
		default:
			break;
		}

	}

	/**
	 * Preferences are keyed by process name plus element name, so two components in the same job
	 * keep separate settings.
	 */
	protected void loadPreferences(final C config) {
		String jobName = externalNode.getProcess().getName();
		String componentName = externalNode.getElementName();
		ConfigurationPreferences.getInstance().loadJobPreferences(jobName, componentName, config);
	}

	/**
	 * Writes under the same job and component key that loadPreferences reads.
	 */
	protected void savePreferences(final C config) {
		String jobName = externalNode.getProcess().getName();
		String componentName = externalNode.getElementName();
		ConfigurationPreferences.getInstance().saveJobPreferences(jobName, componentName, config);
	}

	@Override
	public void onSchemaChanged(final IODataComponent dataComponent, final String connectionToApply, final boolean incoming) {

		// Generic behavior: do nothing
	}

	/**
	 * Does nothing in this base; TDMCheckNodesService reaches it through the provider's current
	 * TDM node on each checkNode.
	 */
	@Override
	public void update(final Node element) {

		// Generic behavior: do nothing
	}

	/**
	 * Builds Jobs/<job name>/<element name>. For example, job J1 and element tHMapFile_1 give
	 * Jobs/J1/tHMapFile_1. That path goes to ComponentUtils.createUniqueMapPath together with a
	 * function that reports the map path another node already holds.
	 */
	protected String getDefaultMapPath() {

		final INode iNode = getExternalNode().getOriginalNode();
		String path = JOBS_PATH + iNode.getProcess().getName() + "/";
		path += iNode.getElementName();
		return ComponentUtils.createUniqueMapPath(iNode, path, new Function<INode, String>() {
			@Override
			public String apply(INode node) {
				// A node that is not itself a provider is tried through its external node; the
				// result is null when neither is a provider or the MAP parameter is absent.
				INode tdmNode = node;
				if (!(tdmNode instanceof TDMExternalNodeProvider)) {
					tdmNode = node.getExternalNode();
				}
				if (tdmNode instanceof TDMExternalNodeProvider) {
					TDMExternalNodeProvider tdmExtNode = (TDMExternalNodeProvider) tdmNode;
					IElementParameter elemParam = tdmExtNode.getElementParameter(MAP_PARAM);
					return elemParam == null ? null : (String) elemParam.getValue();
				}
				return null;
			}
		});
	}

	/**
	 * The parameter read follows getComponentIdentifier, so the same method serves both map and
	 * structure components.
	 */
	protected String getComponentPath() {
		String propertyName = getComponentIdentifier().getPropertyName();
		return (String) getExternalNode().getElementParameter(propertyName).getValue();
	}

	@Override
	public String getMapOrStructureAbsolutePath() {
		String componentPath = getComponentPath();
		// A null or blank value such as "  " means nothing is associated, and callers get null.
		if (componentPath == null || componentPath.trim().length() == 0) {
			return null;
		}
		INode tdmNode = TDMUtils.getTDMNode(getExternalNode());
		// Only MAP and STRUCTURE resolve to a project path; any other identifier falls through to
		// null.
		switch (getComponentIdentifier()) {
		case MAP:
			return TDMUtils.getMapProjectPath(tdmNode, componentPath, false);
		case STRUCTURE:
			return TDMUtils.getStructureProjectPath(tdmNode, componentPath, false);
		default:
			break;
		}
		return null;
	}

	@Override
	public SparkComponentMap<?> getComponentMap() {
		// Looked up by the resolved path, so the result follows edits to the path parameter; the
		// callers in this class treat null as an unconfigured component.
		return (SparkComponentMap<?>) SparkComponentMapProvider.getInstance()
			.getComponentMap(getMapOrStructureAbsolutePath());
	}

	protected StructNode getStructNode() {

		return TransformResourceUtil.getStructureNode(getMapOrStructureAbsolutePath());
	}

	protected boolean isAssociatedResourceDeleted() {

		String componentProjectPath = getMapOrStructureAbsolutePath();
		// With no associated path, the resource counts as not deleted.
		if (componentProjectPath == null) {
			return false;
		}

		IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(componentProjectPath));

		return TDMProjectUtils.isDeleted(ifile);
	}

	/**
	 * For each ConnectionType, collects problem descriptions of ERROR status or above, plus a
	 * message for each main connection without columns. Everything collected is shown in one error
	 * dialog, closed by the configuration hint when isMapCreation is true and the regeneration
	 * hint otherwise. Returns true only when nothing was collected.
	 */
	protected boolean checkConnectionsSchema(final String componentName, final boolean isMapCreation) {

		StringBuffer errorMsg = new StringBuffer();

		for (ConnectionType type : ConnectionType.values()) {
			List<? extends IConnection> mainConnections = ComponentUtils.getMainConnections(getExternalNode(), type);

			TDMExternalNodeProblemChecker.checkComponentConnections(this, type, mainConnections).stream().forEach(
					problem -> {
						errorMsg.append(errorMsg.length() > 0 ? "\n" : "");
						errorMsg.append((problem.getStatus().compareTo(Problem.ProblemStatus.ERROR) >= 0) ? problem.getDescription()
								: "");
					});
			for (IConnection connection : mainConnections) {
				if (connection.getMetadataTable().getListColumns().isEmpty()) {
					errorMsg.append(String.format(Messages.TDMExternalNode_noCols_err, connection.getName(), type));
				}
			}
		}

		if (errorMsg.length() > 0) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					String.format(Messages.TDMExternalNode_spark_errTitle, componentName), errorMsg.toString() + "\n"
							+ (isMapCreation ? String.format(Messages.TDMExternalNode_configMsg, componentName)
									: String.format(Messages.TDMExternalNode_regenerationMsg, componentName)));
		}
		if (errorMsg.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A side maps as payload only when a map exists, the map does not support several connections
	 * on that side, and the matching DISABLE_*_AS_PAYLOAD parameter exists and is not "true".
	 * Example: "false" gives Boolean.valueOf false, which equals FALSE, so the result is true;
	 * "true" or "TRUE" gives false.
	 */
	protected boolean isPayloadMapping(ConnectionType connectionType) {
		SparkComponentMap<?> componentMap = getComponentMap();
		if (componentMap == null) {
			return false;
		}
		if (componentMap.supportMultipleConnections(connectionType)) {
			return false;
		}
		INode node = getExternalNode();
		String payloadParameter = ConnectionType.IN.equals(connectionType) ? DISABLE_INPUT_AS_PAYLOAD
				: DISABLE_OUTPUT_AS_PAYLOAD;
		IElementParameter disablePayloadParam = node.getElementParameter(payloadParameter);
		if (disablePayloadParam != null && (disablePayloadParam.getValue() == null || disablePayloadParam.getValue().toString()
			.isEmpty())) {
			// make sure that the disable option is set correctly, if not correct it anyway
			SparkComponentCompatibilityUtils.loadPayloadSettingFromPreviousVersion(node, disablePayloadParam, connectionType);
		}
		return disablePayloadParam == null ? false
				: Boolean.FALSE.equals(Boolean.valueOf(disablePayloadParam.getValue().toString()));
	}

	/**
	 * This method and requiresMultipleResults both answer false when no map is found, and
	 * otherwise delegate to the map with this node.
	 */
	public boolean requiresMultipleSources() {
		SparkComponentMap<?> componentMap = getComponentMap();
		return componentMap == null ? false : componentMap.requiresMultipleSources(getExternalNode());
	}

	public boolean requiresMultipleResults() {
		SparkComponentMap<?> componentMap = getComponentMap();
		return componentMap == null ? false : componentMap.requiresMultipleResults(getExternalNode());
	}

	/**
	 * True as soon as one outgoing connection uses the REJECT connector; with no connections the
	 * result is false.
	 */
	protected boolean hasRejectConnection() {
		List<? extends IConnection> mainConnections = ComponentUtils.getOutgoingConnections(getExternalNode(), new String[] {});

		for (IConnection mainConnection : mainConnections) {
			if ("REJECT".equals(mainConnection.getConnectorName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds an ERROR when merging is on and the merge target is the output folder or lies inside
	 * it, comparing both values with surrounding quotes removed. Example: folder /out gives prefix
	 * /out/, so /out/all.txt is flagged but /output.txt is not. A folder already ending in / is
	 * used as the prefix unchanged.
	 */
	protected void checkMergeOption(final TDMExternalNodeProvider node, List<Problem> problems) {

		// With MERGE_RESULT false, or falling back to the false default, nothing is checked.
		boolean merge = ComponentUtils.getElementParameterBooleanValue(node, MERGE_RESULT, false);
		if (!merge) {
			return;
		}

		String mergeTargetFilePath = TalendQuoteUtils.removeQuotes((String) ComponentUtils.getElementParameterValue(node,
				MERGE_PATH, null));
		String folder = TalendQuoteUtils.removeQuotes((String) ComponentUtils.getElementParameterValue(node, OUTPUT_PATH,
				null));

		if (mergeTargetFilePath.equals(folder)
				|| mergeTargetFilePath.startsWith(folder.endsWith("/") ? folder : (folder + '/'))) {
			// output folder is the same as or is the parent folder of the merge target file
			problems.add(new Problem(node, NLS.bind(Messages.THMapFileComponent_mergeFileUnderOutputError, mergeTargetFilePath,
					folder), Problem.ProblemStatus.ERROR));
		}
	}

	/**
	 * Configured means only that a component map is found for the current path; the map's content
	 * is not examined.
	 */
	@Override
	public boolean isConfigured() {

		if (getComponentMap() == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a set holding only NONE when no map is found. Otherwise the map resynchronizes
	 * against the node's connections, using the connection context, problem checker, project and a
	 * record structure creator from the editor API.
	 */
	protected EnumSet<ConnectionSyncStatus> synchronize(boolean openMapAfterSync) {
		SparkComponentMap componentMap = getComponentMap();
		if (componentMap == null) {
			return EnumSet.of(ConnectionSyncStatus.NONE);
		} else {
			try {
				// A representation type is fetched by a fixed id from the editor runtime's node
				// type manager and passed as the default representation.
				RepTypeNode defaultRep = (RepTypeNode) (Object) EditorApi.getEditorApi().getRuntime().getNodeTypeManager()
						.getType(179);
				IProject currentProject = StudioUtils.getProject(externalNode);
				EditorApi editorApi = Editor.getOrCreateEditor().getEditorApi();
				EnumSet<ConnectionSyncStatus> syncStatus = componentMap.resynchronize(getComponentName(),
					getConnectionContext(), getExternalNode(), getProblemChecker(), defaultRep, currentProject,
					RECREATE_MAP_SYNC_CONNECTIONS, StructUtils.getRecordStructCreator(editorApi, externalNode));
				// The map editor opens only when the caller asks for it and the sync reported
				// UPDATED_OUTPUT.
				if (openMapAfterSync && syncStatus.contains(ConnectionSyncStatus.UPDATED_OUTPUT)) {
					componentMap.openEditor();
				}
				return syncStatus;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A map is resynchronized with the connections through the connection context, so only a
	 * component that has one can be.
	 */
	protected boolean canResynchronize() {
		return getConnectionContext() != null;
	}

	/**
	 * The name of the component on the node, such as tHMapFile.
	 */
	@Override
	public String getComponentName() {
		return externalNode.getComponent().getName();
	}

	/**
	 * Shorthand for an ERROR-status problem attached to this node.
	 */
	protected Problem error(String description) {
		return new Problem(externalNode, description, Problem.ProblemStatus.ERROR);
	}

	/**
	 * Brings one side of the map in step with the node's connections. Output: the record
	 * structures follow the outgoing connections (UpdateStructuresTool, which rebuilds the wrapper
	 * when their number changed) and the outputs are written as Avro again. Input: each record
	 * structure under the input follows the incoming connection of its name. The input of a map
	 * that reads a file (tHMapInput) has no connections and is left alone.
	 */
	protected void syncConnectionToStruct(INode node, Editor editor, IProject project, MapNode map, String mapPath,
			boolean isIn, boolean isMapInputComponent) {
		// A null map is a no-op for both sides.
		if (map == null) {
			return;
		}
		if (!isIn) {
			UpdateStructuresTool updateTool = new UpdateStructuresTool(editor, project, map, node);
			// Each update tool rewrites only when needUpdate reports a difference, so unchanged
			// structures stay as they are.
			if (updateTool.needUpdate()) {
				updateTool.update();
			}
			// Runs whether or not the structures were rebuilt.
			MapUtils.synchronizeMap(map, false);
		} else if (!isMapInputComponent) {
			for (Object child : map.getInputMapElem().getChildren()) {
				StructNode recordStruct = ((MapElemNode) child).getInheritsFrom();
				// Only children inheriting a structure whose name ends in
				// RECORD_STRUCT_NAME_SUFFIX are synchronized; all others are skipped.
				if (recordStruct == null || !recordStruct.getName().endsWith(StructUtils.RECORD_STRUCT_NAME_SUFFIX)) {
					continue;
				}
				// The connection name is the structure name with the suffix cut off, so orders
				// followed by the suffix gives orders. A name with no matching incoming connection
				// leaves that structure unchanged.
				String connectionName = recordStruct.getName().substring(0,
						recordStruct.getName().length() - StructUtils.RECORD_STRUCT_NAME_SUFFIX.length());
				IConnection connection = ComponentUtils.findConnectionInList(ComponentUtils.getIncomingConnections(node),
						connectionName);
				if (connection != null) {
					UpdateStructureTool updateTool = new UpdateStructureTool(editor, project, recordStruct, connection);
					if (updateTool.needUpdate()) {
						updateTool.update();
					}
				}
			}
		}
	}
}
