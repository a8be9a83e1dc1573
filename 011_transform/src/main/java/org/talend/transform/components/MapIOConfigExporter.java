/*
 * Finds map definitions and exports, for each, generated XQuery code, input and output configs, an
 * optional next-map config, a run config of value sets and database properties. Each map's files
 * go into "__tdm/<project>/Maps/<map path>/". The project-wide entry resolves the project
 * location, walks its "Maps" folder recursively and turns each ".xml" file into a map path
 * relative to that folder, without the extension. The node-based entry reads the HMAP_PATH
 * parameter instead. For each map, the runtime is bound to the shared execution context first.
 * That context is then used for code generation and is read afterwards for the value sets, so the
 * order of steps in exportMapConfigurationFiles matters.
 */
package org.talend.transform.components;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.ioconfig.MapIOConfigProvider;
import com.valtano.transform.ioconfig.StreamingConfig;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.CommonsPlugin;
import org.talend.core.model.process.INode;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.config.XQueryRunConfig;
import org.talend.transform.runtime.api.MapRuntime;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.views.utils.TransformResourceUtil;

public class MapIOConfigExporter extends IOConfigExporterBase {

    private static final Logger LOG = LoggerFactory.getLogger(MapIOConfigExporter.class);

    public void exportAllMapConfigurationFiles(ExportFileResource efr, String projectName) throws IOException {
        IProject project = getIProject(projectName);
        exportAllMapConfigurationFiles(efr, project.getLocationURI().toURL(), projectName);
    }

    protected void exportAllMapConfigurationFiles(ExportFileResource efr, URL projectUrl, String projectName) throws IOException {
        File input = null;

        try {
            String uri = projectUrl.toString();
            input = new File(new URI(uri));
        } catch (Exception e) {
            Util.impossible("Problem with URL: " + projectUrl, e);
        }

        File mapsFolder = new File(input, "Maps"); //$NON-NLS-1$
        exportAllMapConfigurationFiles(efr, mapsFolder, mapsFolder, projectName);
    }

    /**
     * Unreadable entries are skipped, and directories are recursed into. mapsFolder stays the
     * fixed root so that every relative path is measured from "Maps".
     */
    protected void exportAllMapConfigurationFiles(ExportFileResource efr, File fileOrFolder, File mapsFolder, String projectName) throws IOException {
        if (!fileOrFolder.canRead()) {
            return;
        }

        if (fileOrFolder.isDirectory()) {
            for (File file : fileOrFolder.listFiles()) {
                exportAllMapConfigurationFiles(efr, file, mapsFolder, projectName);
            }

            return;
        }

        // For example ".../Maps/a/b.xml" is exported as map path "a/b".
        if (isValidXmlFile(fileOrFolder)) {
            IPath relativePath = getRelativeMapPath(fileOrFolder, mapsFolder);

            exportMapConfigurationFiles(efr, relativePath.toPortableString(), projectName);
        }
    }

    /**
     * An INode takes HMAP_PATH from its external node. A NodeType scans its parameter list. Any
     * other object, or a missing path, exports nothing.
     */
    protected void exportMapConfigurationFiles(ExportFileResource efr, Object node, String projectName) throws IOException {
        String mapPath = null;

        if (node instanceof INode) {
            mapPath = (String) ((INode) node).getExternalNode().getElementParameter(
                    "HMAP_PATH").getValue(); //$NON-NLS-1$
        } else if (node instanceof NodeType) {
            mapPath = getMapPath((NodeType) node);
        }

        if (mapPath != null) {
            exportMapConfigurationFiles(efr, mapPath, projectName);
        }
    }

    /**
     * This is true only when the map resolves and configs can be generated in both directions.
     */
    public boolean canExportMapConfigurationFiles(String mapPath) throws IOException {
        MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);
        if (mapNode != null) {
            return canExportInOutConfigs(mapNode);
        }
        return false;
    }

    protected boolean canExportInOutConfigs(MapNode mapNode) throws IOException {
        if (MapIOConfigProvider.canGenerateIOConfig(mapNode, Direction.INPUT) && MapIOConfigProvider.canGenerateIOConfig(mapNode, Direction.OUTPUT)) {
            return true;
        }
        return false;
    }

    /**
     * The map runtime is set on the execution context before anything else. XQuery code is
     * generated from that context before exportXQueryRunConfig reads value sets from it, so the
     * run config must stay last.
     */
    public void exportMapConfigurationFiles(ExportFileResource efr, String mapPath, String projectName) throws IOException {
        MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);
        if (mapNode != null) {
            RuntimeEngineInternal runtime = EditorApi.getEditorApi().getRuntime();
            MapRuntime mapRuntime = mapNode.getMapRuntime(runtime);
            MapExecutionContextInternal ec = (MapExecutionContextInternal) runtime.getMapExecutionContext();
            ec.setMapRuntime((MapOrStructRuntimeInternal) mapRuntime);
            exportDatabaseProperties(mapNode, efr, projectName);
            exportXQueryCode(mapPath, mapNode, efr, projectName, mapRuntime, ec);
            exportInOutConfigs(mapPath, mapNode, efr, projectName);
            MapNode nextMap = mapNode.getNextMap();
            if (nextMap != null) {
                exportNextMapConfigs(mapPath, nextMap, efr, projectName);
            }
            exportXQueryRunConfig(mapPath, mapNode, efr, projectName, ec);
        }
    }

    protected void exportNextMapConfigs(String mapPath, MapNode nextMap, ExportFileResource efr, String projectName) throws IOException {
        // The next map's path is stored relative to "/<project>/Maps/" when it has that prefix.
        // The file "nextmapprops.json" is written and registered in the current map's folder, not
        // the next map's.
        String nextMapPath = nextMap.getFullIdentifyingPathSansExt();
        String relativeNextMapPath = getRelativePath(projectName, nextMapPath);

        NextMapConfig nextMapConfig = NextMapConfig.newBuilder()
                                .setProjectName(projectName)
                                .setRelativePath(relativeNextMapPath)
                                .build();
        if (nextMapConfig != null) {
            URL jsonURL = createFile(mapPath, nextMapConfig, "nextmapprops", "json"); //$NON-NLS-1$ //$NON-NLS-2$
            efr.addResource(getConfigFilesPath(projectName, mapPath), jsonURL);
        }
    }

    protected void exportInOutConfigs(String mapPath, MapNode mapNode, ExportFileResource efr, String projectName) throws IOException {
        // A single StreamingConfig is passed to both generations, and the output config is
        // produced before the input config.
        StreamingConfig streamingConfig = new StreamingConfig();

        IOConfig outConfig = MapIOConfigProvider.getIOConfig(mapNode, Direction.OUTPUT, streamingConfig);
        exportOutConfig(mapPath, getConfigFilesPath(projectName, mapPath), outConfig, efr);

        IOConfig inConfig = MapIOConfigProvider.getIOConfig(mapNode, Direction.INPUT, streamingConfig);
        exportInConfig(mapPath, getConfigFilesPath(projectName, mapPath), inConfig, efr);
    }

    protected void exportXQueryCode(String mapPath, MapNode mapNode, ExportFileResource efr, String projectName, MapRuntime mapRuntime, MapExecutionContextInternal ec) throws IOException {
        String content = getXQueryCode(mapNode, mapRuntime, ec);
        if (content != null) {
            URL schemaURL = createFile(mapPath, content, "transform", "xquery"); //$NON-NLS-1$ //$NON-NLS-2$
            efr.addResource(getConfigFilesPath(projectName, mapPath), schemaURL);
        }
    }

    protected String getXQueryCode(MapNode mapNode, MapRuntime mapRuntime, MapExecutionContextInternal ec) {

        // The generated code is returned even when problems are reported below, so a warning does
        // not stop the export.
        String xQueryCode = mapRuntime.getRuntimeCodeString(ec, true);

        ExecutionStatusInternal executionStatus = ec.getExecutionStatusInternal();

        // Report anything more severe than informational
        if (executionStatus.getOverallSeverity() > 1) {
            // In a headless run, problems go to the log. Otherwise a results dialog shows the
            // whole execution status.
            if (CommonsPlugin.isHeadless()) {
                logMapIOConfigProblems(executionStatus);
            } else {
                Editor editor = Editor.getOrCreateEditor();
                editor.showResultsDialog(Messages.IOConfigExporter_xQueryProblems, executionStatus);
            }
        }

        return xQueryCode;
    }

    /**
     * Each item is cast to StatusItemImpl to read its code and severity. Severities other than 2,
     * 4 and 64 produce no log line.
     */
    protected void logMapIOConfigProblems(ExecutionStatusInternal executionStatus) {
        List<StatusItem> statusItems = executionStatus.getStatusItems();
        int size = statusItems.size();
        for (int i = 0; i < size; i++) {
            StatusItemImpl statusItem = (StatusItemImpl) statusItems.get(i);

            String msg = StatusItemImpl.codeToString(statusItem.getCode());
            // Severity codes: 2 is a warning, 4 and 64 are errors
            switch (statusItem.getSeverity()) {
            case 2:
                LOG.warn(msg);
                break;
            case 4:
            case 64:
                LOG.error(msg);
                break;
            default:
                break;
            }

        }
    }

    @SuppressWarnings("unchecked")
    protected void exportXQueryRunConfig(String mapPath, MapNode mapNode, ExportFileResource efr, String projectName, MapExecutionContextInternal ec) throws IOException {
        // With no value sets, no "xqueryrunconfig.json" is written.
        if (ec.getValueSets() == null || ec.getValueSets().size() == 0) {
            return;
        }

        // Each value set is a Set of Strings, copied into a List
        List<List<String>> valueSets = new ArrayList<>();

        // Null entries become empty lists, so positions are kept. For example [{a,b}, null]
        // becomes [[a,b], []], with the order inside each list following the set's iteration.
        for (Object o : ec.getValueSets()) {
            List<String> l = new ArrayList<>();
            if (o != null) {
                for (String v : (Set<String>) o) {
                    l.add(v);
                }
            }

            valueSets.add(l);
        }

        XQueryRunConfig xQueryRunConfig = XQueryRunConfig.newBuilder().setValueSets(valueSets).build();

        URL jsonURL = createFile(mapPath, xQueryRunConfig, "xqueryrunconfig", "json"); //$NON-NLS-1$ //$NON-NLS-2$
        efr.addResource(getConfigFilesPath(projectName, mapPath), jsonURL);
    }

    /**
     * The first parameter named HMAP_PATH wins, and null means the node has none.
     */
    protected String getMapPath(NodeType nodeType) {
        EList<ElementParameterType> elementParameters = nodeType.getElementParameter();
        for (int i = 0; i < elementParameters.size(); i++) {
            ElementParameterType elementParameterType = elementParameters.get(i);
            if (elementParameterType.getName().equals("HMAP_PATH")) { //$NON-NLS-1$
                return elementParameterType.getValue();
            }
        }
        return null;
    }

    private String getRelativePath(String projectName, String mapPath) {
        return getRelativePath(projectName, "Maps", mapPath); //$NON-NLS-1$
    }

    private String getConfigFilesPath(String projectName, String mapPath) {
        return getConfigFilesPath(projectName, "Maps", mapPath); //$NON-NLS-1$
    }

    protected boolean isValidXmlFile(File file) {
        // Accepts any file name containing ".xml" after its first character

        if (file.getName().indexOf(".xml") > 0) {
            return true;
        }

        return false;
    }

    /**
     * This uses a string prefix test. Example: "/w/Maps/a/b.xml" under "/w/Maps" drops the folder
     * and one separator character, then cuts at the first ".xml", giving "a/b". A file outside the
     * folder raises an IOException.
     */
    protected IPath getRelativeMapPath(File file, File folder) throws IOException {
        String absFilePath = file.getAbsolutePath();
        String absAncestorPath = folder.getAbsolutePath();

        if (absFilePath.indexOf(absAncestorPath) == 0) {
            String relPath = absFilePath.substring(absAncestorPath.length() + 1);
            int extensionIndex = relPath.indexOf(".xml");
            return new Path(relPath.substring(0, extensionIndex));
        } else {
            throw new IOException(Messages.ExportDependencyProvider_mapPathError);
        }
    }
}
