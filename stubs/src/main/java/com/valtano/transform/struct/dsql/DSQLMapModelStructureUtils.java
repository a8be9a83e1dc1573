// Stand-in for the host's structure to DSQL map bridge: the input and output structures of a DSQL map, found in the host runtime by their paths
package com.valtano.transform.struct.dsql;

import org.eclipse.core.resources.IFile;
import org.talend.transform.dsql.map.model.DSQLMap;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

public class DSQLMapModelStructureUtils {

    public static StructNode getStructure(DSQLMap map, boolean input) {
        String path = input ? map.getInputStructurePath() : map.getOutputStructurePath();
        if (path == null) {
            return null;
        }
        BaseMainNode node = Editor.getOrCreateEditor().getRuntime().findMainNodeFullPath(path, 0);
        return node instanceof StructNode ? (StructNode) node : null;
    }

    public static IFile getStructureFile(DSQLMap map, boolean input) {
        StructNode struct = getStructure(map, input);
        return struct == null ? null : struct.getResource();
    }
}
