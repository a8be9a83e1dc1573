/*
 * Collects the transformation projects that a job's map components depend on, and adds each one as
 * a zip under the __tdm/ folder of an export resource. exportDependencies walks the process nodes.
 * For each active tHMap, cMap, tHMapIn or tHMapOut node, getRefProjectNames reads the HMAP_PATH
 * value and asks MapperComponent for the dependent project names, joined by commas. processNode
 * then exports each name that is not yet in exportedProjects and not already under __tdm/. tRunJob
 * nodes recurse into the child job once per path through visitedJobs, joblet nodes are expanded
 * into their inner nodes, and exportProject prefers a bundled data plugin over a workspace project
 * of the same name.
 */
package org.talend.transform.components;

import com.valtano.base.AppRuntime;
import com.valtano.base.DataPlugin;
import com.valtano.transform.EditorApi;
import com.valtano.transform.runtime.ProjectExporter;
import com.valtano.util.FileUtils;
import com.valtano.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.EList;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.CommonsPlugin;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.runtime.repository.build.IBuildExportDependenciesProvider;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.runprocess.ItemCacheManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.utils.ComponentUtils;

public class ExportDependencyProvider implements IBuildExportDependenciesProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ExportDependencyProvider.class);

    /**
     * Bundle symbolic names of the standard data plugins that are registered with the runtime in
     * headless mode; a name with no installed bundle is skipped.
     */
    private static final String[] DATA_PLUGINS =
            { "org.talend.transform.standard.x12.hipaa.4010", "org.talend.transform.standard.x12.hipaa.4010.examples",
              "org.talend.transform.standard.x12.hipaa.5010", "org.talend.transform.standard.x12.hipaa.5010.examples",
              "org.talend.transform.standard.hl7v2.1", "org.talend.transform.standard.hl7v2.2",
              "org.talend.transform.standard.hl7v2.3", "org.talend.transform.standard.hl7v2.3.1",
              "org.talend.transform.standard.hl7v2.4", "org.talend.transform.standard.hl7v2.5",
              "org.talend.transform.standard.hl7v2.5.1", "org.talend.transform.standard.hl7v2.6",
              "org.talend.transform.standard.hl7v2.7", "org.talend.transform.standard.hl7v2.7.1",
              "org.talend.transform.standard.hl7v2.8", "org.talend.transform.standard.hl7v2.8.1" };

    /**
     * Extension given to a jar-packaged data plugin when it is copied to the temp directory, so it
     * is stored as <projectName>.zip.
     */
    private static final String RESOURCE_EXTENSION = ".zip"; //$NON-NLS-1$

    // The components to search for
    private static final String[] TRANSFORM_COMPONENTS = { "tHMap", "cMap", "tHMapIn", "tHMapOut" }; //$NON-NLS-1$

    // The parameters to look at in components to determine whether there are
    // transform requirements
    private static final String[] TRANSFORM_PARAMETERS = { "HMAP_PATH" }; //$NON-NLS-1$

    /**
     * Fetched when the instance is built; it supplies the runtime used to look up data plugins and
     * to report export errors.
     */
    protected EditorApi _editorApi = EditorApi.getEditorApi();

    protected ProjectExporter _projectExporter;

    private TDMResourceUtils _tdmResourceUtils;

    /**
     * In headless mode the data plugins are registered before any export runs, so the
     * getDataPlugin lookup in exportProject can find them.
     */
    public ExportDependencyProvider() {
        // In headless mode, switch off the runtime-only flag and make sure the
        // standard data plugins are loaded
        if (CommonsPlugin.isHeadless()) {

            AppRuntime appRuntime = _editorApi.getRuntime();
            appRuntime.setRuntimeOnly(false);
            checkAddDataPlugins(appRuntime);
        }
        _projectExporter = new ProjectExporter();
        _tdmResourceUtils = new TDMResourceUtils();
    }

    // Makes sure all the standard data projects have been added
    protected void checkAddDataPlugins(AppRuntime runtime) {
        for (String dataPluginSymbolicName : DATA_PLUGINS) {
            checkAddDataPlugin(runtime, dataPluginSymbolicName);
        }
    }

    /**
     * Platform.getBundle returns null for a bundle that is not installed, so missing standard
     * plugins are ignored without error.
     */
    protected void checkAddDataPlugin(AppRuntime runtime, String dataPluginSymbolicName) {
        Bundle bundle = Platform.getBundle(dataPluginSymbolicName);
        if (bundle != null) {
            // The bundle is available, import it if not already present.
            checkAddDataPlugin(bundle, runtime);
        }

    }

    /**
     * Starts the bundle, then adds the plugin to the workspace only when no project with its name
     * exists yet, so repeated calls don't add it twice. Failures are logged as warnings rather
     * than thrown, so one broken plugin does not stop the rest of the DATA_PLUGINS loop.
     */
    protected void checkAddDataPlugin(Bundle bundle, AppRuntime runtime) {
        // Computed before the try so that the project name is available to the warning logged in
        // the second catch.
        String dataProjectName = runtime.getProjectNameFromBundle(bundle);
        try {
            bundle.start();
            IProject dataProject = runtime.findProject(dataProjectName);
            if (dataProject == null) {
                // Add plugin to workspace
                runtime.addDataPlugin(bundle.getSymbolicName(), null, false);
            }
        } catch (BundleException e) {
            LOG.warn("checkAddDataPlugin: Bundle: " + bundle.getSymbolicName() + " failed to start", e);
        } catch (CoreException | IOException e) {
            LOG.warn("checkAddDataPlugin: Project: " + dataProjectName + " failed to load", e);
        }
    }

    protected boolean isOSGIExport(int options) {
        if ((options & 2) > 0)
            return true;
        else
            return false;
    }

    /**
     * Every zip goes under the same __tdm/ relative path; processNode later queries
     * __tdm/<projectName> to see whether a project is already present.
     */
    protected void addResource(ExportFileResource efr, String projectName, URL zipUrl) {
        try {
            // Store the URL with %20 decoded back to spaces
            efr.addResource("__tdm/", new URL(zipUrl.toString().replace("%20", " ")));
        } catch (MalformedURLException e) {
            // A malformed URL is passed to Util.impossible instead of being thrown to the caller.
            Util.impossible(e);
        }
    }

    /**
     * Exports a data plugin - really just adds the file(s) to the temporary zip.
     *
     * @param efr The ExportFileResource that receives the project
     * @param plugin the data plugin to export
     */
    protected void exportDataProject(ExportFileResource efr, DataPlugin plugin) throws IOException {
        // Turns the bundle location into a plain URL. An "initial@reference:file:" prefix is
        // replaced by the osgi.install.area property, so "initial@reference:file:plugins/p.jar"
        // with install area "file:/app/" becomes "file:/app/plugins/p.jar".
        String urlStr = plugin._url.replace("initial@reference:file:", System.getProperty("osgi.install.area"));

        // Strips a remaining "reference:" prefix, e.g. "reference:file:/a/p/" becomes
        // "file:/a/p/".
        urlStr = urlStr.replace("reference:", "");

        // Spaces are encoded so that new URL and the later new URI accept the string; addResource
        // decodes %20 back to spaces on the zip branch.
        urlStr = urlStr.replace(" ", "%20");

        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            Util.impossible(NLS.bind(Messages.ExportDependencyProvider_invalidPluginUrl_err, plugin), e);
        }

        // A location ending in .jar or .jar/ is copied whole; any other location is treated as a
        // project directory and zipped by ProjectExporter.
        if (urlStr.endsWith(".jar") || urlStr.endsWith(".jar/")) {

            // Copy the jar into the temp area under the project name
            File tempDir = TDMResourceUtils.getTempDir();
            // For example, a plugin whose project name is Sample ends up as Sample.zip in the temp
            // directory.
            File newJarFile = new File(tempDir, plugin._projectName + RESOURCE_EXTENSION);
            try {
                String uri = url.toString();
                // Opaque URIs (such as "jar:") are read as a stream, others
                // are copied as files

                if (new URI(uri).isOpaque()) {
                    // An opaque URI has no hierarchical path that new File(URI) can accept, so its
                    // content is streamed instead.
                    FileUtils.copyFile(url.openStream(), newJarFile);
                } else {
                    File jarFile = new File(new URI(uri));
                    FileUtils.copyFile(jarFile, newJarFile);
                }
            } catch (URISyntaxException e) {
                Util.impossible(NLS.bind(Messages.ExportDependencyProvider_invalidJarUrl_err, url), e);
            }

            // Returns right after adding the copied jar so that it is not also zipped by
            // ProjectExporter.
            efr.addResource("__tdm/", newJarFile.toURI().toURL());
            return;
        }

        // This is not a jar - add the project directly as if we were exporting
        URL zipUrl = _projectExporter.createZipFile(url, plugin._projectName, null, true, true);
        // Goes through addResource, which decodes %20 in the zip URL before storing it.
        addResource(efr, plugin._projectName, zipUrl);
    }

    /**
     * Uses MAPS_AND_DEPENDENCIES; the three-argument overload still replaces it with EXPORT_ALL
     * when optimization is disabled in ComponentUtils.
     */
    public void exportProject(ExportFileResource efr, String projectName) throws IOException {
        exportProject(efr, projectName, getDefaultOptimizationOption());
    }

    /**
     * Export a data or runtime project and add to the ExportFileResource.
     *
     * @param efr The ExportFileResource that receives the project
     * @param projectName the name of the project
     * @see com.valtano.transform.runtime.ProjectExporter
     * @throws IOException
     */
    public void exportProject(ExportFileResource efr, String projectName,
            ProjectExporter.OptimizationOptions optimizationOption) throws IOException {
        // Data plugins take precedence: when the runtime knows a data plugin by this name, it is
        // exported as shipped and optimizationOption is not used.
        DataPlugin plugin = _editorApi.getRuntime().getDataPlugin(projectName);

        // If a DataPlugin was found, export it
        if (plugin != null) {
            exportDataProject(efr, plugin);
            return;
        }

        // Not a data project, it's a runtime project in the workspace
        String[] originalProjectName = new String[1];
        // getProject returns a second result through the one-element array; originalProjectName[0]
        // is then passed on to createZipFile.
        IProject project = _tdmResourceUtils.getProject(projectName, originalProjectName);
        // When ComponentUtils disables export optimization, EXPORT_ALL overrides the caller's
        // option.
        URL zipUrl = _projectExporter.createZipFile(project, projectName, originalProjectName[0], false,
                ComponentUtils.isOptimizationOfProjectExportDisabled() ? ProjectExporter.OptimizationOptions.EXPORT_ALL
                        : optimizationOption);
        addResource(efr, projectName, zipUrl);
    }

    /**
     * Exports every project named in the comma-separated projects string for one node, but only if
     * the node is active. Activation comes from the ACTIVATE parameter, stored as a string on a
     * NodeType and as a Boolean on an INode; a node without that parameter counts as active.
     */
    protected void processNode(ExportFileResource exportFileResource, Object node, Set<String> exportedProjects,
            String projects, ProjectExporter.OptimizationOptions optimizationOptions) {
        ElementParameterType param = null;
        boolean isActive = true;
        if (node instanceof NodeType) {
            EList<?> params = ((NodeType) node).getElementParameter();
            int len = params.size();
            for (int i = 0; i < len; i++) {
                param = (ElementParameterType) params.get(i);
                if (EParameterName.ACTIVATE.getName().equals(param.getName())) {
                    // Boolean.valueOf yields true only for "true", ignoring case; any other value,
                    // or null, makes the node inactive.
                    isActive = Boolean.valueOf(param.getValue());
                    break;
                }
            }
        } else if (node instanceof INode) {
            IElementParameter activateParam = ((INode) node).getElementParameter(EParameterName.ACTIVATE.getName());
            if (activateParam != null) {
                isActive = (Boolean) activateParam.getValue();
            }
        }
        if (!isActive) {
            return;
        }
        // A limit of 0 drops trailing empty strings, so "A,,B," gives ["A", "", "B"]; the empty
        // middle entry is skipped by the length check below.
        String[] projectNamesArray = projects.split(",", 0);
        for (String projectName : projectNamesArray) {

            // exportedProjects is shared across all nodes and recursively visited jobs, so each
            // project is exported at most once per run.
            if (projectName.length() == 0 || exportedProjects.contains(projectName)) {
                continue;
            }
            try {
                // Make sure the resource has not already been added
                Set<URL> res = exportFileResource.getResourcesByRelativePath("__tdm/" + projectName);
                // Also checks the export resource itself, which catches projects added by earlier
                // calls that used a different set. The name is recorded only after exportProject
                // succeeds.
                if (res == null || res.size() <= 0) {
                    exportProject(exportFileResource, projectName, optimizationOptions);
                    exportedProjects.add(projectName);
                }
            } catch (IOException e) {
                // An IOException for one project is shown as an error, and the loop goes on with
                // the next name.
                _editorApi.getRuntime().showError(NLS.bind(Messages.ExportDependencyProvider_exportProject_err1, projectName),
                        e);
            }
        }
    }

    @Override
    public void exportDependencies(ExportFileResource exportFileResource, Item item) {

    }

    /**
     * Export the dependencies of a process.
     *
     * Exports any runtime only transformation projects used by an HMap component.
     *
     * @param item the Item being tested for dependencies
     * @param exportedProjects A set of projects that have already been exported
     */

    @Override
    public void exportDependencies(ExportFileResource exportFileResource, Item item, Set<String> exportedProjects,
            Set<String> visitedJobs) {
        // Passes option 1 to the full overload, which hands it on to
        // MapperComponent.getDependentProjects. processRunJobNode calls this overload, so child
        // jobs use these defaults rather than the parent's options.
        exportDependencies(exportFileResource, item, exportedProjects, visitedJobs, 1,
                ComponentUtils.isOptimizationOfProjectExportDisabled() ? ProjectExporter.OptimizationOptions.EXPORT_ALL
                        : getDefaultOptimizationOption());
    }

    private static ProjectExporter.OptimizationOptions getDefaultOptimizationOption() {
        return ProjectExporter.OptimizationOptions.MAPS_AND_DEPENDENCIES;
    }

    /**
     * Any Item that is not a ProcessItem is ignored.
     */
    public void exportDependencies(ExportFileResource exportFileResource, Item item, Set<String> exportedProjects,
            Set<String> visitedJobs, int options, ProjectExporter.OptimizationOptions optimizationOption) {

        ProcessItem processItem = null;
        ProcessType processType = null;

        if (!(item instanceof ProcessItem)) {
            return;
        }
        NodeType node = null;

        processItem = (ProcessItem) item;
        processType = processItem.getProcess();
        EList<?> nodes = processType.getNode();
        for (int i = 0, len = nodes.size(); i < len; i++) {
            node = (NodeType) nodes.get(i);
            boolean isJoblet = false;
            boolean isActive = true;

            // The scan stops at the first ACTIVATE=false. A FAMILY=Joblets seen earlier is
            // recorded, but the node is skipped anyway.
            for (Object elem : node.getElementParameter()) {
                ElementParameterType elemType = (ElementParameterType) elem;
                // Compared as a string: only the exact value "false" skips the node here, while
                // processNode applies its own Boolean.valueOf check again.
                if (elemType.getName().equals("ACTIVATE") && elemType.getValue().equals("false")) {//$NON-NLS-1$ //$NON-NLS-2$
                    // This node is not turned on, skip it
                    isActive = false;
                    break;
                } else if (elemType.getName().equals("FAMILY") && elemType.getValue().equals("Joblets")) {//$NON-NLS-1$ //$NON-NLS-2$
                    isJoblet = true;
                }
            }
            if (!isActive)
                continue;

            boolean isFromReference = isFromReference(processItem);

            // Check the current node
            if (isTransformComponent(node.getComponentName())) {
                // For a node without an HMAP_PATH parameter, getRefProjectNames returns an empty
                // buffer; processNode then finds no names to export.
                String projectNames = getRefProjectNames(node, processItem, isFromReference, options).toString();
                processNode(exportFileResource, node, exportedProjects, projectNames, optimizationOption);
            }

            if (node.getComponentName().equals("tRunJob")) { //$NON-NLS-1$
                // The child job shares the exportedProjects and visitedJobs sets, so projects
                // already exported by the parent are not exported again.
                processRunJobNode(node, exportFileResource, exportedProjects, visitedJobs);
            }

            // Check any transform components in joblets
            if (isJoblet) {
                // A joblet node carries no map path itself, so the transform components inside the
                // joblet are searched instead.
                processJobletNode(node, exportFileResource, processItem, isFromReference, exportedProjects, optimizationOption);
            }
        }
    }

    protected void processJobletNode(NodeType node, ExportFileResource exportFileResource, ProcessItem processItem,
            boolean isFromReference, Set<String> exportedProjects, ProjectExporter.OptimizationOptions optimizationOption) {
        // The joblet is resolved to its DI-category component, and that component's process
        // supplies the inner nodes. An unknown component, or one without a process, is skipped.
        IComponent component = ComponentsFactoryProvider.getInstance().get(node.getComponentName(), "DI"); //$NON-NLS-1$
        if (component == null || component.getProcess() == null) {
            return;
        }

        for (INode inode : component.getProcess().getGraphicalNodes()) {

            boolean isActive = true;
            IElementParameter elePara = inode.getElementParameter(EParameterName.ACTIVATE.getName());
            if (elePara != null) {
                isActive = (Boolean) elePara.getValue();
            }
            if (!isActive || !isTransformComponent(inode.getComponent().getName())) {
                continue;
            }

            // Once a joblet is found to come from another project, the reassigned parameter stays
            // true for the joblet's later nodes.
            if (!isFromReference) {
                // Check whether the joblet lives in another project
                JobletProcessItem jobletItem = ItemCacheManager.getJobletProcessItem(component.getProcess().getId());
                isFromReference = isFromReference(jobletItem);
            }
            // Uses the three-argument overload, so the dependency option is 1 whatever options the
            // parent scan used.
            String projectNames = getRefProjectNames(inode, processItem, isFromReference).toString();
            processNode(exportFileResource, inode, exportedProjects, projectNames, optimizationOption);
        }
    }

    /**
     * Takes the child job path from the first PROCESS:PROCESS_TYPE_PROCESS parameter that has a
     * non-empty value; without one, nothing happens.
     */
    protected void processRunJobNode(NodeType node, ExportFileResource exportFileResource, Set<String> exportedProjects,
            Set<String> visitedJob) {
        String path = null;
        for (Object elem : node.getElementParameter()) {
            ElementParameterType elemType = (ElementParameterType) elem;
            if (elemType.getName().equals("PROCESS:PROCESS_TYPE_PROCESS")) {//$NON-NLS-1$
                Object value = elemType.getValue();
                if (value != null && !"".equals(value)) { //$NON-NLS-1$
                    path = value.toString();
                    break;
                }
            }
        }
        if (path == null) {
            return;
        }

        String processItemPath = path.toString();
        ProcessItem processItem = ItemCacheManager.getProcessItem(processItemPath);
        // The path is recorded before recursing, so a job that calls itself, directly or through
        // other jobs, is scanned only once.
        if (processItem != null && !visitedJob.contains(processItemPath)) {
            try {
                visitedJob.add(processItemPath);
                exportDependencies(exportFileResource, processItem, exportedProjects, visitedJob);
            } catch (Exception e) {
                // Any exception from the child job is shown as an error instead of stopping the
                // parent's node loop.
                _editorApi.getRuntime().showError(Messages.ExportDependencyProvider_exportProject_err2, e);
            }
        }
    }

    /**
     * Uses option 1, the same default as the four-argument exportDependencies.
     */
    protected StringBuffer getRefProjectNames(Object node, ProcessItem processItem, boolean isFromReference) {
        return getRefProjectNames(node, processItem, isFromReference, 1);
    }

    /**
     * Reads the map path from the first transform parameter with its quotes removed, so a stored
     * "\"maps/Order\"" becomes maps/Order. The result is empty when there is no such parameter;
     * otherwise the dependent project names are comma-joined, e.g. {A, B} gives "A,B".
     */
    protected StringBuffer getRefProjectNames(Object node, Item item, boolean isFromReference, int option) {
        StringBuffer sb = new StringBuffer();
        // Find the path of the runtime map
        String path = null;
        if (node instanceof NodeType) {
            for (Object obj : ((NodeType) node).getElementParameter()) {
                // For a saved NodeType the parameters are scanned in stored order; for an INode
                // each name in TRANSFORM_PARAMETERS is looked up directly.
                if (obj instanceof ElementParameterType && isTransformParameter(((ElementParameterType) obj).getName())) {
                    path = ((ElementParameterType) obj).getValue();
                    path = TalendTextUtils.removeQuotes(path);
                    break;
                }
            }
        } else if (node instanceof INode) {
            for (String paramName : TRANSFORM_PARAMETERS) {
                IElementParameter elePara = ((INode) node).getElementParameter(paramName);
                if (elePara != null) {
                    path = (String) elePara.getValue();
                    path = TalendTextUtils.removeQuotes(path);
                    break;
                }
            }
        }
        if (path == null) {
            return sb;
        }

        Set<String> projects = MapperComponent.getDependentProjects(path, item, option);
        int i = 0;
        for (String project : projects) {
            // The counter puts a comma before every name except the first.
            if (i++ > 0)
                sb.append(",");
            sb.append(project);
        }
        return sb;
    }

    /**
     * True when the item's resource project name differs, ignoring case, from the current
     * project's technical label.
     */
    protected boolean isFromReference(Item item) {
        Boolean isFromReference = false;

        IProject comProject = ProjectManager.getInstance().getResourceProject(item);
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        if (!comProject.getName().equalsIgnoreCase(currentProject.getTechnicalLabel())) {
            isFromReference = true;
        }
        return isFromReference;
    }

    /**
     * Exact, case-sensitive match against TRANSFORM_COMPONENTS; a null name matches nothing.
     */
    protected boolean isTransformComponent(String name) {
        for (String transformComponentName : TRANSFORM_COMPONENTS) {
            if (transformComponentName.equals(name)) {
                return true;
            }
        }
        return false;

    }

    protected boolean isTransformParameter(String name) {
        for (String transformParameterName : TRANSFORM_PARAMETERS) {
            if (transformParameterName.equals(name)) {
                return true;
            }
        }
        return false;
    }

}
