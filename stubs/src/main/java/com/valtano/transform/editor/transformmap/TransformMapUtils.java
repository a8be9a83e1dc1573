// Stand-in for the host's transform map helpers: builds a transform map with a map builder of the project and saves it in a folder of the project
package com.valtano.transform.editor.transformmap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.map.api.builder.MapBuilder;

import com.valtano.transform.struct.StructNode;

public class TransformMapUtils {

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
        return builder.build(monitor);
    }

    /**
     * Writes the map into the folder ("mapName.xml") and gives it that path in its project.
     */
    public static TransformMap setMapPath(TransformMap map, String mapName, IFolder folder) throws CoreException {
        IFile file = folder.getFile(mapName + ".xml");
        byte[] content = map.toXmlAsString().getBytes(StandardCharsets.UTF_8);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(content), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(content), true, null);
        }
        map.setMapPath(file.getProjectRelativePath().toString());
        return map;
    }
}
