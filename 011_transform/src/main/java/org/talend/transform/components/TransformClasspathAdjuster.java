/*
 * Collects the map and structure files used by a job's active transform components, checks that
 * their I/O configuration files can be exported, and later exports them as resource items.
 * initialize builds the exporters around one shared ExportFileResource and must run first.
 * collectInfo walks the job's nodes, descending into joblets and routelets, and fills the
 * per-project export registries. adjustClassPath then exports every registered map and structure
 * and returns the module set unchanged. Checked registries outlive collectInfo, so each map or
 * structure is validated only once until the next initialize; failures surface as
 * IOConfigException.
 */
package org.talend.transform.components;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.ioconfig.StructIOConfigExporter;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.CommonExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.ModuleNeeded;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.runprocess.IClasspathAdjuster;
import org.talend.repository.ProjectManager;
import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.io.config.DeletedRepException;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformClasspathAdjuster implements IClasspathAdjuster {

	private static final Logger LOG = LoggerFactory
			.getLogger(TransformClasspathAdjuster.class);

	private ComponentMapConfigExporter _mapConfigExporter;
	private StructIOConfigExporter _structIOConfigExporter;
	private ExportFileResource _efr;

	/**
	 * Project technical label to map paths to export on the next adjustClassPath; collectInfo
	 * clears it.
	 */
	private Map<String, Set<String>> _tdmMaps = new HashMap<String, Set<String>>();
	/**
	 * Maps already validated; only initialize clears it, so repeated collectInfo calls skip
	 * re-validation.
	 */
	private Map<String, Set<String>> _tdmCheckedMaps = new HashMap<String, Set<String>>();

	/**
	 * Structure entries are stored as "path;inRep;outRep" strings built by getRegisteredValue, so
	 * one structure file may appear once per representation pair.
	 */
	private Map<String, Set<String>> _tdmStructs = new HashMap<String, Set<String>>();
	private Map<String, Set<String>> _tdmCheckedStructs = new HashMap<String, Set<String>>();

	
	/**
	 * Only the first adjustClassPath after initialize passes true to the resource exporter.
	 */
	private boolean _firstConfigExport = true;
	/**
	 * Stays false until some transform component is visited; while false, adjustClassPath does
	 * nothing.
	 */
	private boolean _visitedATdmComponent;
	private IProcess _rootProcess = null;
	/**
	 * Shared by both config exporters: they queue files into it and its export() writes them out.
	 */
	ComponentIOConfigResourceExporter _resourceExporter;

	private TDMResourceUtils _tdmResourceUtils;

	public TransformClasspathAdjuster() {
	}

	/**
	 * Must be called before collectInfo and adjustClassPath, because the exporters used there are
	 * only created here.
	 */
	public void initialize() {
		_efr = new ExportFileResource();
		_tdmResourceUtils = new TDMResourceUtils();
		
		_resourceExporter = new ComponentIOConfigResourceExporter(_efr,_tdmResourceUtils);
		_mapConfigExporter = new ComponentMapConfigExporter(_resourceExporter);
		_structIOConfigExporter = new StructIOConfigExporter(_resourceExporter);
		
		_tdmMaps.clear();
		_tdmCheckedMaps.clear();
		
		_tdmStructs.clear();
		_tdmCheckedStructs.clear();
		
		_firstConfigExport = true;
		_rootProcess = null;
		_visitedATdmComponent = false;
	}

	/**
	 * The needed modules are ignored; the root process is kept because map variable paths are
	 * always resolved against it, even for components found inside joblets.
	 */
	public void collectInfo(IProcess process, Set<ModuleNeeded> neededModules) {
		// Ensure the collections are empty
		_tdmMaps.clear();
		_tdmStructs.clear();
		_rootProcess = process;
		visitTDMComponents(process, process.getGraphicalNodes());
	}

	/**
	 * Joblet and routelet sub-processes are walked through their generating nodes rather than
	 * their graphical nodes.
	 */
	private void visitTDMComponents(IProcess process,
			List<? extends INode> gNodes) {
		for (INode gNode : gNodes) {
			// A node without an ACTIVATE parameter counts as inactive and is skipped, together
			// with its sub-process.
			if (!isActive(gNode)) {
				continue;
			}
			ITransformComponent tdmComponent = ComponentUtils
					.getTransformComponent(gNode);
			if (tdmComponent != null) {
				visitTDMComponent(tdmComponent, process);
			} else if (ComponentUtils.isJobletComponent(gNode)
					|| ComponentUtils.isRouteletComponent(gNode)) {
				IProcess subProcess = gNode.getComponent().getProcess();
				visitTDMComponents(subProcess, subProcess.getGeneratingNodes());
			}
		}
	}

	public Set<ModuleNeeded> adjustClassPath(IProcess process,
			Set<ModuleNeeded> neededModules) {
		if (!_visitedATdmComponent)
			return neededModules;

		// The process must be an IProcess2; a different implementation fails this cast.
		_resourceExporter.setProcess((IProcess2) process, _firstConfigExport);
		_firstConfigExport = false;

		export((IProcess2) process);
		// Don't update the needed modules, instead the config files are
		// exported as resource items
		return neededModules;

	}

	public Set<ModuleNeeded> adjustClassPath(Set<ModuleNeeded> neededModules) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Only one branch is taken, in priority order: map variables, then structure path, then map
	 * path.
	 */
	protected void visitTDMComponent(ITransformComponent tdmComponent,
			IProcess process) {
		_visitedATdmComponent = true;
		if (tdmComponent.isMapVariableDefined()) {
			checkMapVariablePaths(_rootProcess, tdmComponent);
		} else if (tdmComponent.getStructurePath() != null) {	
			String structPath = tdmComponent.getStructurePath();
			checkStructPath(structPath, tdmComponent.getStructureInputRepName(), tdmComponent.getStructureOutputRepName());
		} else if (tdmComponent.getMapPath() != null) {
			String mapPath = tdmComponent.getMapPath();
			checkMapPath(mapPath, tdmComponent);

		}
	}

	private String getName(ITransformComponent tdmComponent) {
		return tdmComponent instanceof AbstractNode ? ((AbstractNode)tdmComponent).getUniqueName() : "?";
	}
	/*
	 * If the map file exists and was not checked yet -> check that its config
	 * files can be exported (and those of its next map) -> register in tdmMaps
	 */
	protected void checkMapPath(String mapPath, ITransformComponent tdmComponent) {
		// A path that does not resolve to an existing file is skipped silently: no validation and
		// no export.
		IFile file = TransformResourceUtil.getMapIFile(mapPath);
		if (file == null || !file.exists()) {
			return;
		}

		String projectName = file.getProject().getName();
		// Registering as checked before following the next map ends chains that loop back: for A
		// -> B -> A, the second visit of A finds it checked and stops.
		if (!isMapAlreadyChecked(mapPath, projectName)) {
			boolean canExportIOConfigs = false;
			try {
				canExportIOConfigs = ComponentMapConfigExporter.canExportMapConfigurationFiles(mapPath);
			} catch (DeletedRepException e) {
				// The component's unique name appears in the message only when it is an
				// AbstractNode; otherwise "?" is used.
				String msg = NLS.bind(Messages.TransformClasspathAdjuster_map_uses_deleted_representation, getName(tdmComponent), mapPath);
				throw new IOConfigException(msg, e);	
				
			} catch (Exception e) {
				String msg = NLS.bind(Messages.TransformClasspathAdjuster_unable_to_generate_configuration, mapPath);
				throw new IOConfigException(msg, e);	
				
			}
			if (!canExportIOConfigs) {
				String msg = NLS.bind(Messages.TransformClasspathAdjuster_unable_to_generate_configuration, mapPath);
				throw new IOConfigException(msg);	
			}
			registerMapAsChecked(mapPath, projectName);
			checkNextMap(mapPath, tdmComponent);
		}
		// Registered for export on every visit, even when validation was skipped because the map
		// was checked earlier.
		registerMap(mapPath, projectName);
	}
	
	private void checkStructPath(String structPath,String inRepName,String outRepName) {
		// Uses the project that owns the path, or the current project if none is found.
		String projectName = getProjectName(structPath);
		// The check key includes both representation names, so the same structure used with
		// different representations is validated separately.
		if (!isStructAlreadyChecked(structPath, inRepName, outRepName, projectName)) {
			boolean canExportIOConfigs = false;
			try {
				StructNode structNode = TransformResourceUtil.getStructureNode(structPath);
				canExportIOConfigs = _structIOConfigExporter.canExportInOutConfigs(structNode, inRepName, outRepName);
			} catch (IOException e) {
				String msg = NLS.bind(Messages.TransformClasspathAdjuster_unable_to_generate_configuration, structPath);
				throw new IOConfigException(msg, e);
			}
			if (!canExportIOConfigs) {
				String msg = NLS.bind(Messages.TransformClasspathAdjuster_unable_to_generate_configuration, structPath);
				throw new IOConfigException(msg);	
			}			
			
			registerStructAsChecked(structPath,inRepName, outRepName,projectName);
		}
		registerStruct(structPath,inRepName, outRepName,projectName);
	}	

	/*
	 * If map has "next map" we should also check it
	 */
	protected void checkNextMap(String mapPath, ITransformComponent tdmComponent) {

		// Without a map node there is no next map to follow.
		MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);
		if (mapNode == null) {
			return;
		}
		MapNode nextMap = mapNode.getNextMap();
		if (nextMap != null) {
			// Recursion goes through checkMapPath, so the next map goes through the same
			// existence, validation and registration steps.
			String nextMapPath = nextMap.getFullIdentifyingPathSansExt();
			checkMapPath(nextMapPath, tdmComponent);
		}
	}

	/*
	 * Get the map variable path from the component, get the map and check the
	 * path
	 */
	protected void checkMapVariablePaths(IProcess process,
			ITransformComponent tdmComponent) {
		List<String> mapVariablePaths = tdmComponent
				.getMapVariablePaths(process);
		for (String mapPath : mapVariablePaths) {
			checkMapPath(mapPath, tdmComponent);
		}
	}

	
	/**
	 * When both paths are set, the map path wins.
	 */
	protected String getMapOrStructurePath(ITransformComponent component) {
		String path = component.getMapPath();
		if (path == null) {
			path = component.getStructurePath();
		}
		return path;
	}

	protected void export(IProcess2 process) {
		// Maps are exported before structures; each path is exported under the project key it was
		// registered with.
		for (Map.Entry<String, Set<String>> entry : _tdmMaps.entrySet()) {
			String projectName = entry.getKey();
			Set<String> mapPaths = entry.getValue();
			for (String mapPath : mapPaths) {
				exportMapConfigurationFiles(mapPath, projectName, process);
			}
		}
		
		for (Map.Entry<String, Set<String>> entry : _tdmStructs.entrySet()) {
			String projectName = entry.getKey();
			Set<String> structPaths = entry.getValue();
			for (String structPath : structPaths) {
				// Reverses getRegisteredValue: "a/b;null;X" splits into ["a/b", "null", "X"] and
				// is exported with in rep null and out rep "X".
				String[] composite = structPath.split(";");
				exportStructConfigurationFiles(composite[0],
						"null".equals(composite[1]) ? null : composite[1],
						"null".equals(composite[2]) ? null : composite[2], projectName, process);
			}
		}		
	}

	protected boolean isActive(INode node) {
		IElementParameter activeParam = node
				.getElementParameter(EParameterName.ACTIVATE.getName());
		// The parameter value is cast to Boolean, so it is expected to hold one.
		if (activeParam == null || !(Boolean) activeParam.getValue()) {
			return false;
		}
		return true;
	}

	/**
	 * A PersistenceException is logged and treated like an unknown project, which falls back to
	 * the current project.
	 */
	protected String getProjectName(String path) {
		try {
			Project project = TransformResourceUtil.getProject(new Path(path));
			if (project != null) {
				return project.getTechnicalLabel();
			}
		} catch (PersistenceException e) {
			LOG.error(e.getMessage(), e);
		}
		return getCurrentProjectName();
	}

	protected Set<String> getProjectNames(String path, IProcess2 process) {
		// Delegates to the mapper component, passing the process's item and a starting value of 0.
		return MapperComponent.getDependentProjects(
				path, 
				process.getProperty().getItem(), 
				0);
	}

	// Register in the checked maps
	protected void registerMapAsChecked(String mapPath, String projectName) {
		registerMap(mapPath, projectName, _tdmCheckedMaps);
	}

	// Register in the maps to export (from components)
	protected void registerMap(String mapPath, String projectName) {
		registerMap(mapPath, projectName, _tdmMaps);
	}

	/**
	 * Creates the per-project set on first use; adding the same path twice leaves one entry.
	 */
	private void registerMap(String mapPath, String projectName, Map<String, Set<String>> maps) {
		Set<String> resources = maps.get(projectName);
		if (resources == null) {
			resources = new HashSet<String>();
			maps.put(projectName, resources);
		}
		resources.add(mapPath);
	}

	protected boolean isMapAlreadyChecked(String mapPath, String projectName) {
		Set<String> resources = _tdmCheckedMaps.get(projectName);
		if (resources != null) {
			return resources.contains(mapPath);
		} else {
			return false;
		}
	}


	protected void registerStructAsChecked(String structPath,String inRepName, String outRepName,String projectName) {
		registerStruct(structPath, inRepName, outRepName,projectName, _tdmCheckedStructs);
	}

	protected void registerStruct(String structPath,String inRepName, String outRepName,String projectName) {
		registerStruct(structPath, inRepName,outRepName, projectName, _tdmStructs);
	}

	private void registerStruct(String structPath, String inRepName, String outRepName, String projectName,Map<String, Set<String>> structs) {
		Set<String> resources = structs.get(projectName);
		if (resources == null) {
			resources = new HashSet<String>();
			structs.put(projectName, resources);
		}
		resources.add(getRegisteredValue(structPath, inRepName, outRepName));
	}

	protected boolean isStructAlreadyChecked(String structPath, String inRepName,String outRepName, String projectName) {
		Set<String> resources = _tdmCheckedStructs.get(projectName);
		if (resources != null) {
			return resources.contains(getRegisteredValue(structPath, inRepName, outRepName));
		} else {
			return false;
		}
	}
	
	/**
	 * A null path or representation becomes the text "null", which export converts back to null
	 * for representations.
	 */
	private String getRegisteredValue(String structPath,String inRepName, String outRepName){
		return new StringBuilder(String.valueOf(structPath)).append(";")
				.append(inRepName).append(";")
				.append(outRepName).toString();
	}

	protected String getCurrentProjectName() {
		Project currentProject = ProjectManager.getInstance()
				.getCurrentProject();
		return currentProject.getTechnicalLabel();
	}

	protected void exportMapConfigurationFiles(String mapPath,
			String projectName, IProcess2 process) throws IOConfigException {
		try {
			// After each map, the shared resource exporter writes out what was queued; the
			// exporter's last status is shown whether the export succeeded or failed.
			_mapConfigExporter.exportMapConfigurationFiles(mapPath, projectName, false);
			_resourceExporter.export();
			showExportStatus(_mapConfigExporter.getLastExportStatus());			
		} catch (Exception e) {
			showExportStatus(_mapConfigExporter.getLastExportStatus());
			String msg = "Error occurred while creating TDM configuration files for map "
					+ mapPath + " in project " + projectName;
			LOG.error(msg, e);
			// Any exception, not only I/O failures, is logged and rethrown as IOConfigException
			// with the map and project named.
			throw new IOConfigException(msg, e);
		}
	}
	
	private void exportStructConfigurationFiles(String structPath, String inRepName,String outRepName,
			String projectName, IProcess2 process) {
		// Only IOException is caught here; other exceptions from loading or exporting the
		// structure propagate unchanged.
		try {		
			StructNode structNode = TransformResourceUtil.getStructureNode(structPath);
			_structIOConfigExporter.exportStructConfigurationFiles(structNode, structPath,inRepName,outRepName, projectName);
			_resourceExporter.export();
			showExportStatus(_structIOConfigExporter.getExportStatus());			
		} catch (IOException e) {
			showExportStatus(_structIOConfigExporter.getExportStatus());
			String msg = "Error occurred while creating TDM configuration files for structure "
					+ structPath + " in project " + projectName;
			LOG.error(msg, e);
			throw new IOConfigException(msg, e);
		}
	}
	

	
	/**
	 * In headless mode, or when the status is not an ExecutionStatusInternal, the status text is
	 * only logged. Statuses whose highest severity is INFO or lower are dropped. Otherwise the
	 * results view shows the status, falling back to logging when no editor is available or the
	 * status is empty.
	 */
	private static void showExportStatus(Object exportStatus) {
		if (exportStatus == null)
			return;
		if (CommonsPlugin.isHeadless()){
			// do nothing
		}
		// only add proper status objects that are problems to editor
		else if (!(exportStatus instanceof ExecutionStatusInternal)) {
			// do nothing
		} else {
			ExecutionStatusInternal status = (ExecutionStatusInternal) exportStatus;
			if (SeverityLevel.INFO.isGreaterOrEqualsTo(status.getHighestSeverityLevel())){		
				return;
			}
			Editor editor = Editor.getOrCreateEditor();
			if (editor != null && !status.isEmpty()) {
				editor.showResultsView(status);
				return;
			}
		}
		CommonExceptionHandler.log(exportStatus.toString());
	}


}
