// Stand-in for the host's transform map helpers: builds a transform map with a map builder of the project, saves it in a folder of the project and makes it a map of the host runtime
package com.valtano.transform.editor.transformmap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.map.api.builder.MapBuilder;

import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

public class TransformMapUtils {

    /**
     * The structures of the maps built, until they are saved.
     */
    private static final Map<TransformMap, Object[]> STRUCTURES = new WeakHashMap<>();

    /**
     * The map from the input structure to the output structure (its path in the project), named
     * mapName.
     */
    public static TransformMap createTransformMap(IProject project, StructNode inputStructure,
            String outputStructurePath, MapBuilder builder, String mapName, ProgressMonitor monitor) {
        builder.setMapName(mapName);
        builder.setInputStructurePath(inputStructure.getIdentifyingPath());
        builder.setOutputStructurePath(outputStructurePath);
        if (inputStructure.getRootElem() != null) {
            builder.setInputRootName(inputStructure.getRootElem().getName());
        }
        TransformMap map = builder.build(monitor);
        synchronized (STRUCTURES) {
            STRUCTURES.put(map, new Object[] { project, inputStructure, outputStructurePath });
        }
        return map;
    }

    /**
     * Writes the map into the folder ("mapName.xml"), gives it its path in the project's Maps folder
     * and makes it a map of the runtime of its input structure.
     */
    public static TransformMap setMapPath(TransformMap map, String mapName, IFolder folder) throws CoreException {
        IFile file = folder.getFile(mapName + ".xml");
        byte[] content = map.toXmlAsString().getBytes(StandardCharsets.UTF_8);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(content), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(content), true, null);
        }
        map.setMapPath(file.getProjectRelativePath().removeFirstSegments(1).toString());
        Object[] structures;
        synchronized (STRUCTURES) {
            structures = STRUCTURES.get(map);
        }
        StructNode input = structures == null ? null : (StructNode) structures[1];
        if (input != null && input.getRuntime() != null) {
            RuntimeEngineInternal runtime = input.getRuntime();
            MapNode node = (MapNode) runtime.createMainNode(runtime.getType(MapNode.TYPE), file.getFullPath().toString());
            node.setInputStruct(input);
            node.setOutputStruct(runtime.findStructFullPath("/" + ((IProject) structures[0]).getName() + "/"
                    + structures[2]));
        }
        return map;
    }
}
