/*
 * Builds the output structure and the unflattening map in a workspace project. The output folder
 * and representation are set first, and each is also written as a custom property on the context's
 * unflattener. createOutputStructure translates an Avro schema into files under the Structures
 * folder, loads and saves the resulting struct, then refreshes that folder.
 * populateUnflatteningMap builds a map from the unflattening model, places it in a folder under
 * Maps, fills any missing representations, saves it and opens it. The static helpers resolve
 * folders against the given project or, when it is null, the editor's current project.
 */
package org.talend.transform.unflattener.editor;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.transformmap.TransformMapUtils;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.StructWriterErrorReportImpl;
import com.valtano.transform.rep.avro.AvroSchemaTranslator;
import com.valtano.transform.rep.avro.AvroSchemaTranslatorFactory;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.map.UnflatteningMapException;
import org.talend.transform.unflattener.map.builder.UnflatteningMapBuilder;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflattenerProcess {

    private static final String EMPTY_STR = ""; //$NON-NLS-1$

    private static final String PATH_SEP = "/"; //$NON-NLS-1$

    private static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$

    private static final String REP_JSON = "JSON"; //$NON-NLS-1$

    private static final String STRUCT_FOLDER_NAME = "Structures"; //$NON-NLS-1$

    private static final String MAP_FOLDER_NAME = "Maps"; //$NON-NLS-1$

    private RuntimeEngineInternal runtime;

    private IProject project;

    private TreeActionComposite action;

    /**
     * Path relative to the structure folder, e.g. "a/b". It must be set before getStorePath is
     * called, because getStorePath calls isEmpty on it.
     */
    private String outputFolderPath;

    /**
     * Stays null until setOutputRepresentation is called; it is passed to the translator factory
     * to choose the representation of the structures written.
     */
    private SchemaExternalConstants.Representation outputRepresentation;

    private UnflattenerContext context;

    public UnflattenerProcess(UnflattenerContext context, RuntimeEngineInternal runtime, IProject project, TreeActionComposite action) {
        this.runtime = runtime;
        this.project = project;
        this.action = action;
        this.context = context;
    }

    public void setOutputFolderPath(String outputFolderPath) {
        this.outputFolderPath = outputFolderPath;
        // Uses the context's output structure name as it stands at this call; a later rename does
        // not update the stored path from here.
        context.getUnflattener().updateCustomProp("talend.store.path", getStorePath(context.getOutputStructureName())); //$NON-NLS-1$
    }

    public String getStorePath(String structName) {
        // Folder "a/b" with name "Out" gives "a/b/Out"; an empty folder gives just "Out".
        return (outputFolderPath.isEmpty() ? EMPTY_STR : outputFolderPath + PATH_SEP) + structName;
    }

    public String getMapTargetFolderPath(String mapPath) {
        return getResourceFolderPath(mapPath, MAP_FOLDER_NAME);
    }

    /**
     * Strips a leading "/", then a leading type name, then the last segment. Example:
     * "/Maps/sub/dir/m" becomes "Maps/sub/dir/m", then "/sub/dir/m"; the last "/" is at index 8,
     * so the result is "/sub/dir". "Maps/m" ends as "" because its only separator is at index 0.
     */
    public static String getResourceFolderPath(String resourcePath, String resourceTypeName) {
        String path = resourcePath;
        if (path.startsWith(PATH_SEP)) {
            path = path.substring(PATH_SEP.length());
        }

        if (path.startsWith(resourceTypeName)) { // remove resource type folder from path
            path = path.substring(resourceTypeName.length());
        }

        // to extract path without resource name: extract result of path.substring(0, last index of '/') to a path
        int lastIndexOfSep = path.lastIndexOf(PATH_SEP);
        // An index of 0 means the only separator sits in front of the name, and -1 means there is
        // none; in both cases there is no folder part.
        if (lastIndexOfSep > 0) {
            path = path.substring(0, lastIndexOfSep);
        } else {
            path = EMPTY_STR;
        }

        return path;
    }

    public void setOutputRepresentation(SchemaExternalConstants.Representation representation) {
        outputRepresentation = representation;
        // Stored as the enum constant's name.
        context.getUnflattener().updateCustomProp("talend.default.rep", representation.name()); //$NON-NLS-1$
    }

    public StructNode createOutputStructure(Schema outputSchema, String outputStructureName, ProgressMonitor monitor) {
        // Stays null if the monitor is already canceled.
        StructNode outputStruct = null;

        if (!monitor.isCanceled()) {
            // The output model's size is the expected number of primitives, used only for the
            // "n/size" progress text.
            translateAvroSchema(outputSchema, context.getOutputModel().getSize(), monitor);
        }

        // Checked again because cancellation may happen during translation.
        if (!monitor.isCanceled()) {
            // The store path plus ".xml", e.g. "a/b/Out.xml", relative to the structure folder the
            // translator writes into.
            String outputStructPath = getStorePath(outputStructureName) + XML_EXTENSION;
            outputStruct = createStructure(outputStructPath, monitor);
            refreshStructFolder(project);
        }

        return outputStruct;
    }

    private StructNode createStructure(String outputStructPath, ProgressMonitor monitor) {
        monitor.subTask(Messages.getMessage("unflattener.editor.unflattenerProcess.createStructure")); //$NON-NLS-1$
        // Loads the struct at the path the translator wrote and saves it through the editor's UI
        // save.
        StructNode outputStruct = runtime.findStruct(project, outputStructPath);
        outputStruct.uiSave();
        return outputStruct;
    }

    public TransformMap populateUnflatteningMap(String mapName, String mapPath, StructNode inputStructure, String outputStructName,
            UnflatteningModel unflatteningModel, ProgressMonitor monitor) {
        // The map is created and moved into its folder before it is looked up, given
        // representations and opened.
        TransformMap map = createAndSaveUnflatteningMap(mapName, mapPath, inputStructure, outputStructName, unflatteningModel, monitor);
        updateMapNodeAndFolderInProject(map, monitor);
        return map;
    }

    public TransformMap createAndSaveUnflatteningMap(String mapName, String mapPath, StructNode inputStructure,
            String outputStructName, UnflatteningModel unflatteningModel, ProgressMonitor monitor) {
        TransformMap newMap;

        String outputStructPath = getStorePath(outputStructName) + XML_EXTENSION;
        // Prefixes "Structures" with exactly one separator: "a/Out.xml" and "/a/Out.xml" both
        // become "Structures/a/Out.xml".
        String outputStructFullPath = STRUCT_FOLDER_NAME + (outputStructPath.startsWith(PATH_SEP)
                ? outputStructPath : PATH_SEP + outputStructPath);

        String mapFolderPath = getMapTargetFolderPath(mapPath);

        // Uses one unit of the caller's monitor for building the map.
        newMap = createAndSaveUnflatteningMap(inputStructure, outputStructFullPath, mapFolderPath, unflatteningModel, mapName,
                project, monitor.newChild(1));

        return newMap;
    }

    private TransformMap createAndSaveUnflatteningMap(StructNode inputStructure, String outputStructurePath,
            String targetFolderPath, UnflatteningModel unflatModel, String mapName, IProject project, ProgressMonitor monitor)
            throws UnflatteningMapException {
        UnflatteningMapBuilder mapBuilder = new UnflatteningMapBuilder(unflatModel);
        TransformMap map = TransformMapUtils.createTransformMap(project, inputStructure, outputStructurePath, mapBuilder, mapName, monitor);

        // A blank folder path puts the map directly in Maps; a missing subfolder is created first.
        IFolder targetFolder = getTargetFolder(getMapFolder(project), targetFolderPath);
        try {
            map = TransformMapUtils.setMapPath(map, mapName, targetFolder);
        } catch (CoreException e) {
            // A failure to move the map into its folder surfaces as UnflatteningMapException.
            throw new UnflatteningMapException(e);
        }

        return map;
    }

    private void updateMapNodeAndFolderInProject(final TransformMap map, ProgressMonitor monitor) {
        monitor.subTask(Messages.getMessage("unflattener.editor.unflattenerProcess.savingUnflatteningMap", map.getName())); //$NON-NLS-1$
        // The looked-up node is not used here; setMapRepresentations looks the map up again.
        runtime.findMap(project, map.getMapPath());
        refreshMapFolder(project);
        setMapRepresentations(map, project, true);
        openMap(map.getMapPath(), project);
    }

    public void setMapRepresentations(TransformMap map, IProject project, boolean save) {
        MapNode mapNode = runtime.findMap(project, map.getMapPath());
        // A map the runtime cannot find aborts with an exception that carries the map path.
        if (mapNode == null) {
            throw new UnflattenerEditorException(map.getMapPath());
        }
        boolean needSave = false;
        // Only missing representations are filled: input gets its struct's default representation
        // and output gets the one named "JSON". The node is saved only if something changed and
        // save is true.
        if (mapNode.getInputRep() == null) {
            StructNode inStruct = mapNode.getInputStruct();
            mapNode.setInputRep(inStruct.getDefaultRep());
            needSave = true;
        }
        if (mapNode.getOutputRep() == null) {
            StructNode outStruct = mapNode.getOutputStruct();
            mapNode.setOutputRep(outStruct.getRepByName(REP_JSON));
            needSave = true;
        }
        if (needSave && save) {
            mapNode.uiSave();
        }
    }

    private void translateAvroSchema(Schema outputSchema, long columCount, ProgressMonitor monitor) {
        // A fresh status object collects translation errors; an IOException is rethrown unchecked.
        ExecutionStatusImpl results = new ExecutionStatusImpl(runtime);
        ProgressMonitor subMonitor = monitor.newChild(1);
        TranslateListener listener = new TranslateListener(results, columCount, subMonitor);

        try {
            translate(outputSchema, listener, subMonitor);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void translate(Schema schema, final AvroSchemaTranslator.Listener listener, ProgressMonitor monitor)
            throws IOException {
        monitor.beginTask(Messages.getMessage("unflattener.editor.unflattenerProcess.buildOutputStrcuture"), 1); //$NON-NLS-1$
        // Generated structures are written under the project's Structures folder.
        IContainer parentDir = project.getFolder(STRUCT_FOLDER_NAME);

        AvroSchemaTranslator translator = AvroSchemaTranslatorFactory.create(outputRepresentation, runtime,
                parentDir, action, listener, new Schema[] { schema });
        // The translator takes an Eclipse IProgressMonitor, so the wrapper is adapted.
        translator.translate(monitor.adapt(IProgressMonitor.class));
    }

    /**
     * Reports progress per primitive visited and answers true from its schema hooks only while the
     * monitor is not canceled.
     */
    private class TranslateListener extends StructWriterErrorReportImpl implements AvroSchemaTranslator.Listener {

        private ProgressMonitor monitor;

        private long size;

        private long counter = 0;

        public TranslateListener(ExecutionStatusInternal results, long size, ProgressMonitor monitor) {
            super(results);
            this.size = size;
            this.monitor = monitor;
        }

        @Override
        public boolean aboutToTranslate(Schema schema) {
            return !monitor.isCanceled();
        }

        @Override
        public boolean translated(Schema schema) {
            return !monitor.isCanceled();
        }

        @Override
        public void primitiveVisited(String name) {
            counter++;
            monitor.worked(1);
            // With size 25, the sub-task text changes on the 10th and 20th primitives, e.g. "10/25
            // (name)"; the separator constant doubles as the slash.
            if (counter % 10 == 0) {
                monitor.subTask(counter + PATH_SEP + size + " (" + name + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    public static void openMap(String mapPath) {
        // A null project means the editor's current project.
        openMap(mapPath, null);
    }

    public static void openMap(String mapPath, IProject project) {
        EditorApi api = EditorApi.getEditorApi();
        MapNode mapNode = api.getRuntime().findMap(getProject(project), mapPath);
        // Nothing is opened when the runtime finds no map at that path.
        if (mapNode != null) {
            mapNode.uiOpen();
        }
    }

    public final static void refreshMapFolder() {
        refreshMapFolder(null);
    }

    public final static void refreshMapFolder(IProject project) {
        refreshFolder(project, MAP_FOLDER_NAME);
    }

    public final static void refreshStructFolder(IProject project) {
        refreshFolder(project, STRUCT_FOLDER_NAME);
    }

    public final static void refreshFolder(IProject project, String type) {
        IFolder folder = getFolder(getProject(project), type);
        try {
            // DEPTH_INFINITE re-reads the folder and all its descendants from disk, so files
            // written outside the workspace API show up.
            folder.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            // The refresh failure is rethrown as UnflattenerException.
            throw new UnflattenerException(e);
        }
    }

    private static IFolder getTargetFolder(IFolder mapFolder, String targetFolderPath) throws UnflattenerException {
        // A null or blank path resolves to the Maps folder itself.
        if (targetFolderPath == null || targetFolderPath.trim().isEmpty()) {
            return mapFolder;
        }

        IFolder targetFolder = mapFolder.getFolder(targetFolderPath);
        if (!targetFolder.exists()) {
            try {
                // A missing folder is created and tagged with the runtime's map type node.
                ResourceHelper.createFolder(targetFolder, getMapTypeNode());
            } catch (CoreException e) {
                throw new UnflattenerException(e);
            }
        }

        return targetFolder;
    }

    private static BaseTypeNode getMapTypeNode() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        EditorApi editorApi = tdmEditor.getEditorApi();
        return editorApi.getRuntime().getType(MapNode.TYPE);
    }

    private static IProject getCurrentProject() {
        Editor tdmEditor = Editor.getOrCreateEditor();
        EditorApi editorApi = tdmEditor.getEditorApi();
        return editorApi.getCurrentProject();
    }

    public static IFolder getMapFolder(IProject project) {
        return getFolder(project, MAP_FOLDER_NAME);
    }

    public static IFolder getFolder(IProject project, String type) {
        return getProject(project).getFolder(type);
    }

    /**
     * A null project is how the static overloads fall back to the editor's current project.
     */
    private static IProject getProject(IProject project) {
        if (project == null) {
            return getCurrentProject();
        }
        return project;
    }
}
