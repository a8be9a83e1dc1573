/*
 * Turns the context's flattened model into a FlatteningMap and stores it as an XML file below the
 * project's Maps folder. createFlatteningMap only builds the map in memory from the input and
 * output structures. createAndSaveFlatteningMap and populateFlatteningMap both build the map,
 * write the file through saveFlatteningMap, give a MapNode its structures through setStructures
 * and refresh the Maps folder. createAndSaveFlatteningMap also makes the MapNode from the saved
 * file's path, so saving must come first, and it opens the node later on the UI thread.
 */
package org.talend.transform.flattener.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.map.FlatteningMap;
import org.talend.transform.flattener.map.builder.FlatteningMapBuilder;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Flattener that produces a transform map (an XML map of the host): the flattened model becomes
 * the loops and values of a map from the input structure to the flat output structure, saved in
 * the Maps folder and opened in the editor.
 */
public class XmlMapFlattener extends Flattener<FlatteningMap> {

    public XmlMapFlattener(FlattenerContext context, RuntimeEngineInternal runtime, IProject project,
            TreeActionComposite action) {
        super(context, runtime, project, action);
    }

    @Override
    public FlatteningMap createAndSaveFlatteningMap(String mapName, String mapPath, ProgressMonitor monitor) {
        // Building gets a child monitor of one unit.
        FlatteningMap map = createFlatteningMap(mapName, monitor.newChild(1));
        IFile file = saveFlatteningMap(map, mapPath);
        // The node is made from the workspace full path of the file just written, which is why the
        // save must come before it.
        final MapNode mapNode = (MapNode) runtime.createMainNode(runtime.getType(MapNode.TYPE),
                file.getFullPath().toString());
        setStructures(mapNode);
        FlatteningMapUtils.refreshMapFolder(project);
        // asyncExec queues the open on the UI thread and returns at once, so the map is returned
        // before the editor opens.
        if (Display.getDefault() != null) {
            Display.getDefault().asyncExec(() -> mapNode.uiOpen());
        }
        return map;
    }

    @Override
    public FlatteningMap createFlatteningMap(String mapName, ProgressMonitor monitor) {
        StructNode inputStructure = context.getInputStructure();
        FlatteningMapBuilder builder = new FlatteningMapBuilder();
        builder.setMapName(mapName);
        builder.setBuilderPolicy(new FlatteningMapBuilderPolicyImpl(inputStructure));
        builder.setInputMapElemProvider(new StructInputMapElemProvider(inputStructure));
        builder.setInputStructurePath(inputStructure.getIdentifyingPath());
        // A structure without a root element leaves the builder's input root name unset.
        if (inputStructure.getRootElem() != null) {
            builder.setInputRootName(inputStructure.getRootElem().getName());
        }
        StructNode outputStructure = getOutputStructure();
        // When no output structure is found, the output structure path is left unset.
        if (outputStructure != null) {
            builder.setOutputStructurePath(outputStructure.getIdentifyingPath());
        }
        // Any representation other than MAP is named "CSV".
        builder.setOutputRepName(outputRepresentation == SchemaExternalConstants.Representation.MAP ? "Map" : "CSV"); //$NON-NLS-1$ //$NON-NLS-2$
        FlatteningMap map = builder.build(context.getFlattenedModel(), monitor);
        // saveFlatteningMap builds the file name from map.getName(), so the name set here decides
        // the file written.
        map.setName(mapName);
        return map;
    }

    /**
     * Builds the map named after the map node made for it, saves it in the folder of the Maps
     * folder and gives the node its structures.
     */
    public FlatteningMap populateFlatteningMap(BaseMainNode mapNode, String targetFolderPath, ProgressMonitor monitor) {
        // Unlike createAndSaveFlatteningMap, the node exists already and is not opened; a node
        // that is not a MapNode gets no structures.
        FlatteningMap map = createFlatteningMap(mapNode.getName(), monitor.newChild(1));
        saveFlatteningMap(map, targetFolderPath);
        if (mapNode instanceof MapNode) {
            setStructures((MapNode) mapNode);
        }
        FlatteningMapUtils.refreshMapFolder(project);
        return map;
    }

    /**
     * Prefers the structure held by the context, else looks it up in the project by the store path
     * of the output structure name plus the XML extension; callers check the result for null.
     */
    private StructNode getOutputStructure() {
        if (context.getOutputStructure() != null) {
            return context.getOutputStructure();
        }
        return runtime.findStruct(project, getStorePath(context.getOutputStructureName()) + XML_EXTENSION);
    }

    /**
     * Writes the map in its folder below the Maps folder ("" for the Maps folder itself).
     */
    private IFile saveFlatteningMap(FlatteningMap map, String targetFolderPath) {
        IFolder folder = FlatteningMapUtils.getTargetFolder(FlatteningMapUtils.getMapFolder(project), targetFolderPath);
        IFile file = folder.getFile(map.getName() + XML_EXTENSION);
        byte[] content = map.toXmlAsString().getBytes(StandardCharsets.UTF_8);
        try {
            // An existing file is overwritten without keeping history, so saving a map under a
            // used name replaces the old map.
            if (file.exists()) {
                file.setContents(new ByteArrayInputStream(content), true, false, null);
            } else {
                file.create(new ByteArrayInputStream(content), true, null);
            }
        } catch (CoreException e) {
            // The method declares no checked exception, so the CoreException is wrapped in
            // FlatteningMapException.
            throw new FlatteningMapException(e);
        }
        // The first segment of the project-relative path is dropped: for a/b/order.xml the stored
        // map path is b/order.xml.
        map.setMapPath(file.getProjectRelativePath().removeFirstSegments(1).toString());
        return file;
    }

    /**
     * uiSave runs only after both structures are set; the output structure is resolved again by
     * getOutputStructure rather than taken from the build.
     */
    private void setStructures(MapNode mapNode) {
        mapNode.setInputStruct(context.getInputStructure());
        mapNode.setOutputStruct(getOutputStructure());
        mapNode.uiSave();
    }
}
