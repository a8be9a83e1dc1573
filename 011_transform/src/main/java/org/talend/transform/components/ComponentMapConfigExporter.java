/*
 * Exports configuration files for a map, choosing between a DSQL exporter and a standard map
 * exporter by inspecting the map at the given path. Both exporters write through the same resource
 * exporter passed to the constructor. When an export fails, or the standard exporter reports a
 * status, that status is kept so getLastExportStatus can return it after the call.
 */
package org.talend.transform.components;

import com.valtano.transform.EditorApi;
import com.valtano.transform.ioconfig.ProjectDatabasePropertiesProvider;
import com.valtano.transform.ioconfig.StandardMapConfigExporter;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.util.NLS;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.config.DsqlMapConfigExporter;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.views.utils.TransformResourceUtil;

public class ComponentMapConfigExporter {

    private final StandardMapConfigExporter _standardMapConfigExporter;
    private final DsqlMapConfigExporter _dsqlConfigExporter;

    /**
     * Status of the latest recorded failure or reported export; null until one is recorded, and a
     * later successful DSQL export leaves it unchanged.
     */
    private ExecutionStatusInternal _lastExportStatus;

    public ComponentMapConfigExporter(ComponentIOConfigResourceExporter _resourceExporter) {
        _standardMapConfigExporter = new StandardMapConfigExporter(_resourceExporter);
        _dsqlConfigExporter = new DsqlMapConfigExporter(_resourceExporter, new ProjectDatabasePropertiesProvider());
    }

    /**
     * True only when the path resolves to a workspace file that CommonDsqlMapUtils recognises as a
     * DSQL map; a path with no file gives false.
     */
    private static boolean canExportDsqlMapConfigurationFiles(String mapPath) {
        IFile file = TransformResourceUtil.getMapIFile(mapPath);
        if (file != null && CommonDsqlMapUtils.isDsqlMap(file)) {
            return true;
        }
        return false;
    }

    /**
     * False when no map node can be loaded for the path; otherwise the standard exporter's static
     * check decides whether in/out configs can be exported.
     */
    private static boolean canExportStandardMapConfigurationFiles(String mapPath) throws IOException {
        MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);
        if (mapNode == null) {
            return false;
        }
        return StandardMapConfigExporter.canExportInOutConfigs(mapNode);
    }

    /**
     * Never returns false: a map that neither exporter can handle raises an IOException naming the
     * path instead. DSQL is checked first, so a DSQL map is never loaded as a standard map node
     * here.
     */
    public static boolean canExportMapConfigurationFiles(String mapPath) throws IOException {
        if (canExportDsqlMapConfigurationFiles(mapPath)) {
            return true;
        }
        if (canExportStandardMapConfigurationFiles(mapPath)) {
            return true;
        }
        throw new IOException(
                NLS.bind(Messages.TransformClasspathAdjuster_unable_to_generate_configuration, mapPath));
    }

    public void exportMapConfigurationFiles(String mapPath, String projectName, boolean exportRelated) throws Exception {
        // DSQL is tried first; the standard branch asks the exporter instance, not the static
        // check used by canExportMapConfigurationFiles.
        if (canExportDsqlMapConfigurationFiles(mapPath)) {
            exportDsqlMapConfiguration(mapPath, projectName, exportRelated);
        } else {
            if (_standardMapConfigExporter.canExportMapConfigurationFiles(mapPath)) {
                exportStandardMapConfiguration(mapPath, projectName, exportRelated);
            } else {
                throw new Exception(NLS.bind(Messages.ComponentMapConfigExporter_missing_exporter_error, mapPath));
            }
        }
    }

    private void exportStandardMapConfiguration(String mapPath, String projectName, boolean exportRelated) throws IOException {
        try {
            _standardMapConfigExporter.exportMapConfigurationFiles(mapPath, projectName, exportRelated);
        } catch (Exception e) {
            // The failure status is stored before rethrowing, but the finally block replaces it if
            // the standard exporter has a status of its own.
            _lastExportStatus = createStatus(e, mapPath);
            throw e;
        } finally {
            // This also runs on success, so a status reported by a successful export replaces any
            // earlier one.
            ExecutionStatusInternal exportStatus = _standardMapConfigExporter.getExportStatus();
            if (exportStatus != null) {
                _lastExportStatus = exportStatus;
            }
        }
    }

    public void exportDsqlMapConfiguration(String mapPath, String projectName, boolean exportRelated) throws Exception {
        try {
            DSQLMap dsqlMap = ComponentDSQLMapUtils.findDsqlMap(mapPath);
            // The destination is the map path made relative to the project's maps folder, with "/"
            // as the separator.
            String destinationPath = TransformResourceUtil.makePathRelativeToMapsFolder(projectName, mapPath,
                    ComponentConstants.SEPARATOR);
            _dsqlConfigExporter.generateMapConfigurationFiles(dsqlMap, destinationPath, projectName, exportRelated);
        } catch (Exception e) {
            _lastExportStatus = createStatus(e, mapPath);
            throw e;
        }
    }

    public ExecutionStatusInternal getLastExportStatus() {
        return _lastExportStatus;
    }

    /**
     * Wraps the exception in a new execution status from the editor runtime, holding one item
     * whose description carries the map path.
     */
    private static ExecutionStatusInternal createStatus(Exception e, String mapPath) {
        RuntimeEngineInternal runtime = EditorApi.getEditorApi().getRuntime();
        ExecutionStatusInternal status = (ExecutionStatusInternal) runtime.createExecutionStatus();
        StatusItem statusItem = status.addItem(64, 5000, e);
        statusItem.addDescription(Messages.ComponentMapConfigExporter_mapPathStatusDesc, mapPath);
        return status;
    }

}
