package org.talend.transform.components.maps;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IProject;
import org.talend.transform.components.ComponentMapProvider;
import org.talend.transform.components.utils.MapCreationUtils;

public class StandardMapCreator implements ComponentMapCreator {

    @Override
    public ComponentStandardMap createMap(IProject iProject, String mapPath, StructNode iStructure, RepNode iRep,
            boolean inputStructGenerated, StructNode oStructure, RepNode oRep, boolean outputStructGenerated) {
        EditorApi api = EditorApi.getEditorApi();
        // The map path is made absolute and its extension removed before the map is created.
        MapNode map = api.createMap(
                BaseTypeNode.removeExtensionStatic(MapCreationUtils.formatPathToAbsolute(api, iProject, mapPath)));

        // Add the structures. The input struct does not need to be "main" it just
        // needs to be an input structure so stay as is.
        map.addStructToMap(iStructure, true);
        map.addStructToMap(oStructure, false);

        // Set the rep. When generating the structure from the transformation settings
        // we don't have a rep so need to get the default one
        RepNode inputRep = !inputStructGenerated ? iRep : iStructure.getDefaultRep();
        map.setInputRep(inputRep);
        if (inputStructGenerated) {
            // IO expressions are set only on a generated side. The caller's rep name is passed, or
            // null when no rep was given.
            MapCreationUtils.setIoExpressions(map.getInputMapElem(), true, iRep != null ? iRep.getName() : null);
        }

        RepNode outputRep = !outputStructGenerated ? oRep : oStructure.getDefaultRep();
        map.setOutputRep(outputRep);
        if (outputStructGenerated) {
            MapCreationUtils.setIoExpressions(map.getOutputMapElem(), false, oRep != null ? oRep.getName() : null);
        }

        // Saving comes last, after both reps and any IO expressions are set.
        map.modified(0);
        map.uiSave();
        return ComponentMapProvider.getInstance().getComponentStandardMap(map);
    }

}
