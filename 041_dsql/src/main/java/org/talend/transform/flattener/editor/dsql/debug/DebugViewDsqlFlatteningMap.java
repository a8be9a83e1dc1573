/*
 * Holds the DSQL variant of the debug view's flattening pipeline. createFlattener sets up a
 * DsqlFlattener named after the input structure and version, and buildMap uses it to create, save
 * and keep a map. The delegating methods return null or do nothing until initialize has created
 * the flattener. hasBuiltMap, mapAsString and getMapPath read the last built map. Output folder
 * paths come from the input structure's path, with the project and Structures prefixes stripped.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import com.valtano.base.TreeActionComposite;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.flattener.editor.Flattener;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.flattener.editor.FlatteningMapUtils;
import org.talend.transform.flattener.editor.dsql.DsqlFlattener;
import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * class to build and hold a DSQL flattening map.
 */
public class DebugViewDsqlFlatteningMap extends DebugViewFlatteningMap<DSQLMap> {

    /**
     * The separator looked for in identifying paths, and stripped once from the start of folder
     * paths.
     */
    private static final String PATH_SEP = "/";
    /**
     * The folder prefix removed from output folder paths after the project name.
     */
    private static final String STRUCT_FOLDER_NAME = "Structures";

    // DSQL map
    private DSQLMap dsqlMap = null;

    @Override
    public boolean hasBuiltMap() {
        // Becomes true once buildMap has stored a map, and stays true because nothing here resets
        // the map.
        if(dsqlMap != null) {
            return true;
        }
        return false;
    }

    @Override
    public String mapAsString() {
        // Returns an empty string before any build; after a build it returns the map's JSON text.
        return dsqlMap == null ? "" : dsqlMap.toJson().toString();
    }

    @Override
    public void buildMap(final int version, final EditorApi editorApi, final ProgressMonitor monitor) {
        // Nothing is built until initialize has created the flattener.
        if(flattener == null) {
            return;
        }
        final String inputStructPath = inputStructure.getIdentifyingPath();
        final String targetFolderPath = FlatteningMapUtils.getMapTargetFolderPath(inputStructPath);
        // The map is named after the output structure name that createFlattener put on the
        // context. Each call replaces the previously kept map.
        dsqlMap = flattener.createAndSaveFlatteningMap(flattenerContext.getOutputStructureName(), targetFolderPath, monitor);
    }

    private static String getFSMName(final StructNode inputStructure) {
        if(inputStructure != null) {
            final String inputStructName = inputStructure.getName();
            // For example, an input structure named Orders gives Flattened_Orders; a null
            // structure gives null.
            return "Flattened_" + inputStructName;
        }
        return null;
    }

    @Override
    protected Flattener<DSQLMap> createFlattener(final StructNode inputStructure, final FlattenerContext flattenerContext, final int version) {
        final Editor tdmEditor = Editor.getOrCreateEditor();
        final EditorApi editorApi = tdmEditor.getEditorApi();
        // For example, Orders at version 3 gives Flattened_Orders_3.
        final String outputStructName = getFSMName(inputStructure) + "_" + version;

        final String selectedStructPath = inputStructure.getFullIdentifyingPath();
        final int index = selectedStructPath.lastIndexOf(PATH_SEP);
        // The path must contain "/", or substring(0, -1) throws. For /Proj/Structures/Orders the
        // folder is /Proj/Structures.
        final String folderPath = selectedStructPath.substring(0, index);

        final RuntimeEngineInternal runtime = tdmEditor.getRuntimeEngine();

        // The context gets these names before the flattener is built from it; buildMap later reads
        // the output structure name back as the map name.
        flattenerContext.setOutputStructureName(outputStructName);
        flattenerContext.setInputStructure(inputStructure);

        final Flattener<DSQLMap> flattener = new DsqlFlattener(flattenerContext, runtime,
                editorApi.getCurrentProject(), new TreeActionComposite("", runtime.getEditor()));

        // For example, /Proj/Structures becomes "" and /Proj/Structures/Sub becomes "/Sub" for
        // project Proj.
        flattener.setOutputFolderPath(getOutputFolderPath(folderPath, editorApi.getCurrentProject().getName()));

        // CSV is only the starting value; setOutputRepresentation on the base class can change it
        // before a build.
        flattener.setOutputRepresentation(SchemaExternalConstants.Representation.CSV);

        flattener.setFlattenedModelName(outputStructName);
        final String flattenedOutputName = outputStructName + "_out";
        // For example, Flattened_Orders_3 gives Flattened_Orders_3_out.
        flattener.setFlattenedOutputName(flattenedOutputName);
        return flattener;
    }

    @Override
    public FlattenedModel buildFlattenedModel(final Schema inputSchema, final FlatteningModel flatteningModel, final ProgressMonitor monitor) {
        // Returns null until initialize has created the flattener.
        return flattener == null ? null : flattener.buildFlattenedModel(inputSchema, flatteningModel, monitor);
    }

    @Override
    protected StructNode createOutputStructure(final FlattenedModel flattenedModel, final ProgressMonitor monitor) {
        // Returns null until initialize has created the flattener.
        return flattener == null ? null : flattener.createOutputStructure(flattenedModel, monitor);
    }

    @Override
    protected String getMapPath() {
        // Returns the map's name, not a file location, or null before buildMap.
        return dsqlMap == null ? null : dsqlMap.getName();
    }

    /**
     * Trace for "/Proj/Structures/Sub" and project Proj: "Proj/Structures/Sub", then
     * "/Structures/Sub", then "Structures/Sub", and finally "/Sub". The leading separator left
     * after the last step is kept.
     */
    protected static String getOutputFolderPath(final String folder, final String projectName) {
        String folderPath = folder;
        // Remove the leading "/" if any
        folderPath = removeSepIfNeeded(folderPath);

        // Remove project name if it appears at the beginning of the path
        if (folderPath.startsWith(projectName)) {
            folderPath = folderPath.substring(projectName.length());
        }

        // Remove the leading "/" if any
        folderPath = removeSepIfNeeded(folderPath);

        // Remove Structures folder if it appears at the beginning of the path
        if (folderPath.startsWith(STRUCT_FOLDER_NAME)) {
            folderPath = folderPath.substring(STRUCT_FOLDER_NAME.length());
        }
        return folderPath;
    }

    private static String removeSepIfNeeded(final String path) {
        // Removes at most one leading separator, so "//a" becomes "/a".
        if (path.startsWith(PATH_SEP)) {
            return path.substring(1);
        }
        return path;
    }
}
